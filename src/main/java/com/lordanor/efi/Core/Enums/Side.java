/*
 * LEFT or RIGHT, or NONE for neither; taken by GoToNext(Pages, Side) in CommonEventsInFragment.
 */
package com.lordanor.efi.Core.Enums;

public enum Side {
    LEFT,
    RIGHT,
    NONE
}
