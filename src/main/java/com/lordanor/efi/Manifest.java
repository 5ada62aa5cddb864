/*
 * Declares the custom permission name used for C2D messages.
 */
package com.lordanor.efi;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lordanor.efi.permission.C2D_MESSAGE";
    }
}
