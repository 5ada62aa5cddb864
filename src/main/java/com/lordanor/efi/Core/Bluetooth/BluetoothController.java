/*
 * Returns true only when a Bluetooth adapter exists and is switched on; a missing adapter and a
 * disabled one both give false.
 */
package com.lordanor.efi.Core.Bluetooth;

import android.bluetooth.BluetoothAdapter;

public class BluetoothController {
    public boolean CheckBluetooth(){
        // Android returns null when the hardware has no Bluetooth.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
           return false;
        } else if (mBluetoothAdapter.isEnabled()) {
            return true;
        } else  {
            return false;
        }
    }
}
