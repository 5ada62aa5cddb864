/*
 * Screens that navigation can target, from SPLASH_SCREEN to SELECT_DEVICE, with NONE as the empty
 * choice.
 */
package com.lordanor.efi.Core.Enums;

public enum Pages {
    NONE,
    SPLASH_SCREEN,
    REGISTER,
    APPROVAL_CONDITION,
    LANGUAGE,
    SETTINGS,
    MAIN,
    CHOOSE_CONTACTS,
    SELECT_DEVICE
}
