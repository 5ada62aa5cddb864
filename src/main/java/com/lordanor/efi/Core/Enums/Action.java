/*
 * Names four actions: NONE, enabling or disabling divert, and a regular call.
 */
package com.lordanor.efi.Core.Enums;

public enum Action {
    NONE,
    ENABLE_DIVERT,
    DISABLE_DIVERT,
    REGULAR_CALL
}
