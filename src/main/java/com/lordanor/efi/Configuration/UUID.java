/*
 * Holds the service and characteristic UUIDs that BLE and BLETool look up on a connected device.
 */
package com.lordanor.efi.Configuration;

public class UUID {
    public final static String SERVICE_UUID="0000fee9-0000-1000-8000-00805f9b34fb";
    public final static String CHARACTERISTIC_UUID="d44bc439-abfd-45a2-b575-925416129601";
}
