/*
 * Events handled for fragments. The GoToNext overloads pick the next page by default, by Pages, or
 * by Pages and Side. The other members refresh the header language, report or query BT and
 * location, and ask for them to be enabled. The two queries return a boxed Boolean, which may be
 * null.
 */
package com.lordanor.efi.Core.Fragments.Welcome;

import com.lordanor.efi.Core.Enums.BTStatus;
import com.lordanor.efi.Core.Enums.Pages;
import com.lordanor.efi.Core.Enums.Side;

public interface CommonEventsInFragment {
    void GoToNext();
    void UpdateHeaderLanguage ();
    void GoToNext(Pages nextPage);
    void GoToNext(Pages nextPage, Side side);
    void BtStatus(BTStatus status);
    Boolean GetBTState();
    Boolean GetLocationStatus();
    void EnableBluetooth();
    void EnableLocation();
}
