/*
 * Declares two readiness callbacks, one for location and one for Bluetooth.
 */
package com.lordanor.efi.Core;

public interface BtInteraction {
    void LocationReady();
    void BtReady();
}
