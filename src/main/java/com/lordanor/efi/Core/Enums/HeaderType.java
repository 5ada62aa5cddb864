/*
 * Two header variants, REGULAR and BEFORE_REGULAR, as bare constants.
 */
package com.lordanor.efi.Core.Enums;

public enum  HeaderType {
    REGULAR,
    BEFORE_REGULAR
}
