/*
 * Connects to a BLE device over GATT, checks that it exposes the configured service and
 * characteristic, and turns on notifications for that characteristic. Incoming 10-byte packets are
 * checked by header and checksum, and a valid packet's seat byte is reported through BleEvents.
 * Control runs connectBLE, then onConnectionStateChange, which starts service discovery on
 * connect, then onServicesDiscovered, which enables notifications, then onCharacteristicChanged
 * for each packet. The last seat state is kept so that connection failures and disconnects can
 * also raise ALARM. The callbacks run on a Bluetooth binder thread, so listeners are called off
 * the main thread.
 */
package com.lordanor.efi.Core.Bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.lordanor.efi.Core.App;
import com.lordanor.efi.Core.Enums.BTStatus;

import java.util.Arrays;
import java.util.UUID;

public class BLE {

	/**
	 * Last seat byte from a valid packet; a value of 1 makes the failure and disconnect branches
	 * also report ALARM.
	 */
	private int SeatState = 0;
	private BleEvents Listener;
	public BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set when the connection starts, so disConnect() also stops a connection still pending.
	 */
	BluetoothGatt bluetoothGatt;
	private BluetoothDevice device;
	private Context context;
	private final BluetoothGattCallback mGattCallback = new CallBack();

	public BLE(Context ctx, BleEvents ev) {
		Listener = ev;
		device = App.getApplication().getDevice();
		context = ctx;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public interface BleEvents {
		void UpdateSeat(int state);

		void BtStatus(BTStatus status);
	}

	public void connectBLE(BluetoothDevice bluetoothDevice) {
		// With autoConnect true, Android waits for the device to become available instead of
		// failing at once; the connection uses App's current activity as its context.
		bluetoothGatt = mBluetoothAdapter.getRemoteDevice(bluetoothDevice.getAddress()).connectGatt(App.getApplication().getActivity(), true, mGattCallback);//连接到已配对设备
	}

	/**
	 * Notify takes precedence over indicate; either way the standard Client Characteristic
	 * Configuration descriptor (0x2902) is written, so that the remote side starts sending.
	 */
	private void autoEnableNotification(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
		if (bluetoothGatt == null) {// 判断连接

			return;
		}
		if ((bluetoothGattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {// 判断是否支持通知
			bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);// 设置代理
			BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));// 向远程设备投递消息(通知/指示)
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);// 开启远程设备通知
			bluetoothGatt.writeDescriptor(descriptor);
		} else if ((bluetoothGattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {// 判断是否支持指示

			bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);// 设置代理
			BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));// 向远程设备投递消息(通知/指示)
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);// 开启远程设备指示
			bluetoothGatt.writeDescriptor(descriptor);
		}

		// Runs even when neither property is set, in which case no descriptor is written.
		bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);// 设置代理
		Log.i("we", "autoEnableNotification");
	}

	public void disConnect() {
		if (mBluetoothAdapter == null || bluetoothGatt == null) {
			return;
		}
		bluetoothGatt.disconnect();//断开连接
	}

	public void disConnect(BluetoothGatt gatt) {
		if (gatt == null) {
			return;
		}
		gatt.close();//断开连接
	}

	/**
	 * Computes an 8-bit checksum over bytes 0 to 8 only: each byte is XORed into the accumulator,
	 * then in eight rounds the accumulator is shifted right and XORed with 0x8c when the new low
	 * bit is set. For example, a first byte of 2 leaves the accumulator at 0x1c. Callers must pass
	 * at least 9 bytes; isDataOk guarantees 10.
	 */
	private static int get_crc8(byte[] data) {
		int crc_poly = 0x8c;
		int crc = 0;
		for (int i = 0; i < 9; i++) {
			crc = (data[i] ^ crc) & 0xff;
			for (byte j = 0; j < 8; j++) { // 8 bits per byte
				crc >>= 1;
				if ((crc & 1) != 0) {
					crc ^= crc_poly;
				}
			}
		}
		return crc;
	}

	class CallBack extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			// A failed status closes this GATT, reports ERROR, and adds ALARM if the last seat
			// state was 1.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				disConnect(gatt);//断开连接
				Log.e("err", "connect_failed");
				Listener.BtStatus(BTStatus.ERROR);
				if (SeatState == 1) {
					Listener.BtStatus(BTStatus.ALARM);
				}
			} else if (newState == BluetoothProfile.STATE_CONNECTED) {//连接成功
				Log.e("err", "connected");
				Listener.BtStatus(BTStatus.STATE_CONNECTED);
				// Continues the chain; its result arrives in onServicesDiscovered.
				gatt.discoverServices(); //查找服务
			} else if (status == 8) {//断开连接
				Log.e("ee", "errrr");
				if (SeatState == 1) {
					Listener.BtStatus(BTStatus.ALARM);
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED || status == BluetoothGatt.GATT_SUCCESS) {
				// Closes the callback's GATT and also disconnects the stored one, if any.
				disConnect(gatt);//断开连接
				disConnect();
				Listener.BtStatus(BTStatus.STATE_DISCONNECTED);
				if (SeatState == 1) {
					Listener.BtStatus(BTStatus.ALARM);
				}
			} else {
				Listener.BtStatus(BTStatus.STATE_CONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);
			if (BLETool.isDeviceOk(gatt)) {//查看是否包含自定义UUID的serveice和characteristic
				bluetoothGatt = gatt;
				autoEnableNotification(gatt, gatt.getService(UUID.fromString(com.lordanor.efi.Configuration.UUID.SERVICE_UUID)).getCharacteristic(UUID.fromString(com.lordanor.efi.Configuration.UUID.CHARACTERISTIC_UUID)));
			} else {
				disConnect(gatt);//断开连接
				Listener.BtStatus(BTStatus.ERROR);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);
			Log.i("tag", "onCharacteristicChanged: " + Arrays.toString(characteristic.getValue()));
			// A packet is used only if it is 10 bytes long, starts with 2, and byte 9 equals the
			// checksum of bytes 0 to 8.
			if (BLETool.isDataOk(characteristic.getValue())) {
				// get_crc8 returns 0..255, so the checksum byte is compared unsigned
				if (characteristic.getValue()[0] == 2 && (get_crc8(characteristic.getValue()) == (characteristic.getValue()[9] & 0xff))) {
					// Byte 7 is the seat state; Java bytes are signed, so values above 127 arrive
					// negative.
					SeatState = characteristic.getValue()[7];
					Listener.UpdateSeat(SeatState);
					// Re-checks for the service on every valid packet and closes the connection if
					// it is gone.
					if (!BLETool.isDeviceOk(gatt)) {
						disConnect(gatt);//断开连接
					}
				}
			}
		}
	}

}
