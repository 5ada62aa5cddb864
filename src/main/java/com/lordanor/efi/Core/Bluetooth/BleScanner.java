/*
 * Runs an LE scan and collects devices whose first advertised service UUID matches the configured
 * service. Each time a new address appears, the whole growing list is passed to the listener. The
 * constructor gets the adapter through the activity tracked by App, so an activity must be current
 * and the device must have Bluetooth. ScanBluetoothDevices starts both classic discovery and the
 * LE scan, while StopScanning stops only the LE scan.
 */
package com.lordanor.efi.Core.Bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lordanor.efi.Configuration.UUID;
import com.lordanor.efi.Core.App;

import java.util.ArrayList;
import java.util.List;

public class BleScanner {


    BleScannerEvents Listener;
    BluetoothManager btManager;
    BluetoothAdapter btAdapter;
    BluetoothLeScanner btScanner;
    /**
     * The same list instance is passed to the listener every time, and it keeps devices across
     * repeated scans on one scanner.
     */
    ArrayList<BluetoothDevice> devicesDiscovered = new ArrayList<>();

    public interface BleScannerEvents {
        void UpdateList(ArrayList<BluetoothDevice> res);
    }

    public BleScanner(BleScannerEvents listener) {
        Listener = listener;
        btManager = (BluetoothManager) App.getApplication().GetActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        btAdapter = btManager.getAdapter();
        btScanner = btAdapter.getBluetoothLeScanner();
    }

    public void ScanBluetoothDevices() {
        btAdapter.startDiscovery();
        // AsyncTask.execute uses the serial executor, so a later StopScanning runs after this
        // start.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                btScanner.startScan(leScanCallback);
            }
        });
    }

    private ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            try {
                // Throws when the scan record has no service UUID list, and the catch then skips
                // that result. Only the first UUID is compared, so a device that lists the service
                // second is ignored.
                String serviceUuid = result.getScanRecord().getServiceUuids().get(0).getUuid().toString();
                if (serviceUuid.equals(UUID.SERVICE_UUID)) {
                    Log.e("ss", "Index: " + "" + ", Device Name: " + result.getDevice().getName() + " rssi: " + result.getRssi() + "\n");
                    // True means the address is new, so a device reported repeatedly is added and
                    // announced only once.
                    if (IsNewDevice(result.getDevice())) {
                        devicesDiscovered.add(result.getDevice());
                        Listener.UpdateList(devicesDiscovered);
                    }
                }
            } catch (Exception e) {
                Log.e("E", e.getMessage());
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            Log.e("asd", "onBatchScanResults: " + results);

        }
    };

    public void StopScanning() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                btScanner.stopScan(leScanCallback);
            }
        });
    }

    // Returns true when the device is not yet in the discovered list
    private boolean IsNewDevice(BluetoothDevice dev) {
        // Linear search by MAC address; the cost grows with the number of devices found.
        boolean canBeAdd = true;
        for (BluetoothDevice item : devicesDiscovered) {
            if (item.getAddress().equals(dev.getAddress())) {
                canBeAdd = false;
                break;
            }
        }
        return canBeAdd;
    }

}
