/*
 * Static checks used by BLE: whether a GATT connection exposes the configured service and
 * characteristic, and whether a notification payload has the expected length. Both return false
 * rather than throw for the cases they test.
 */
package com.lordanor.efi.Core.Bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

public class BLETool {

	/**
	 * 检查设备是否包含指定的服务和特征
	 */
	public static boolean isDeviceOk(BluetoothGatt mBluetoothGatt) {
		// Android returns null here when services are not yet discovered or the service is absent;
		// BLE calls this only after discovery.
		BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(com.lordanor.efi.Configuration.UUID.SERVICE_UUID));
		if (service == null) {
			return false;
		}
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(com.lordanor.efi.Configuration.UUID.CHARACTERISTIC_UUID));
		if (characteristic == null) {
			return false;
		}
		return true;
	}

	/**
	 * 判断收来的数据包是否正常： 长度：10
	 */
	public static boolean isDataOk(byte[] data) {
		// Checks only the length; the header byte and checksum are checked by BLE.
		if (data.length == 10) {
			return true;
		} else {
			Log.w("BLETool", "isDataOk: false" + Arrays.toString(data));
			return false;
		}
	}

}
