/*
 * Callback through which a listener is asked to change to the web page given by a string.
 */
package com.lordanor.efi.Core.Components.Interfaces;

public interface BottomEvents {
    void ChangeWebPage(String page);
}
