/*
 * Status values for BT: connection lifecycle states plus NONE, ERROR, STATE_RECONNECT and ALARM.
 */
package com.lordanor.efi.Core.Enums;

public enum  BTStatus {
    NONE,
    STATE_CONNECTING,
    ERROR,
    STATE_DISCONNECTED,
    STATE_DISCONNECTING,
    STATE_CONNECTED,
    STATE_RECONNECT,
    ALARM
}
