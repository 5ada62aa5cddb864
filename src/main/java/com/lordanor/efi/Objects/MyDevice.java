/*
 * Describes one Bluetooth device by its name, an electricity value and an empty flag, built either
 * from a device object or from an open GATT connection.
 */
package com.lordanor.efi.Objects;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

public class MyDevice {
    public String name;
    /**
     * Starts at -1 until other code sets it.
     */
    public int electricity = -1;
    public boolean empty = true;
    @NonNull
    public BluetoothDevice device;
    @Nullable
    public BluetoothGatt bluetoothGatt;

    public MyDevice(@NonNull BluetoothDevice device) {
        this.device = device;
        name = device.getName();
    }

    public MyDevice(@Nullable BluetoothGatt bluetoothGatt) {
        if (bluetoothGatt == null) {
            // A null connection is logged rather than thrown, so device, name and bluetoothGatt
            // all stay null.
            Log.e("MyDevice", "MyDevice: ", new NullPointerException("bluetoothGatt is Null"));
            return;
        }
        this.bluetoothGatt = bluetoothGatt;
        device = bluetoothGatt.getDevice();
        name = device.getName();
    }
}
