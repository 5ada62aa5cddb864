package com.lordanor.efi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;

import com.lordanor.efi.Configuration.Settings;
import com.lordanor.efi.Core.App;
import com.lordanor.efi.Core.Components.CustomEditText;
import com.lordanor.efi.Core.Components.Header.Header;
import com.lordanor.efi.Core.Components.Row.BluetoothRow;
import com.lordanor.efi.Core.Components.Row.ContactRow;
import com.lordanor.efi.Core.Enums.BTStatus;
import com.lordanor.efi.Core.Fragments.Welcome.LanguageFragment;
import com.lordanor.efi.Core.Fragments.Welcome.MainScreenFragment;
import com.lordanor.efi.Core.Fragments.Welcome.RegisterFragment;
import com.lordanor.efi.Core.Fragments.Welcome.SelectDevicesFragment;
import com.lordanor.efi.Core.Utils.SP;
import com.lordanor.efi.Core.Utils.Utils;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules that the jobs rest on, each case a different path. */
public class RulesTest extends AppTest {

    @Test
    public void packetsFailingLengthHeaderOrChecksumAreIgnored() {
        onMain();
        seatConnects();
        byte[] good = packet(1);
        seatSends(Arrays.copyOf(good, 9));
        seatSends(Arrays.copyOf(good, 11));
        byte[] header = good.clone();
        header[0] = 3;
        seatSends(header);
        byte[] checksum = good.clone();
        checksum[9] = 0;
        seatSends(checksum);
        assertEquals(NO_BABY, seatColor());

        seatSends(good);
        assertEquals(LIVE_BABY, seatColor());
        seatSends(packet(0));
        assertEquals(NO_BABY, seatColor());
    }

    @Test
    public void aFailedConnectionShowsTheErrorAndAlarmsOnlyWithAChild() {
        onMain();
        seatConnects();
        seat.onConnectionStateChange(gatt, BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
        idle(500);
        assertNotNull(findText(find(screen(), Header.class, v -> true), text(R.string.text33)));
        assertNull(dialog());

        seatSends(packet(1));
        seat.onConnectionStateChange(gatt, BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
        idle(500);
        assertNotNull(findText(dialog(), text(R.string.text41)));
    }

    @Test
    public void theScanListsEachSeatOnceAndOnlyWhenItsServiceComesFirst() throws Exception {
        registered();
        start();
        ScanCallback scan = scanning();
        hears(scan, SEAT, "Seat", SEAT_SERVICE);
        hears(scan, SEAT, "Seat", SEAT_SERVICE);
        hears(scan, "AA:BB:CC:DD:EE:FF", "Monitor", HEART_RATE, SEAT_SERVICE);
        idle(500);
        assertEquals(1, all(screen(), BluetoothRow.class, v -> true).size());
    }

    @Test
    public void theStartPageFollowsTheStoredUserAndSeat() {
        registered();
        start();
        assertTrue(page() instanceof SelectDevicesFragment);
        activity.finish();

        store(Settings.BT_ADDRESS, SEAT);
        start();
        assertTrue(page() instanceof MainScreenFragment);
    }

    @Test
    public void aRegisteredUserSkipsTheTermsAfterTheLanguagePage() {
        onMain();
        openPanelItem(text(R.string.text09));
        assertTrue(page() instanceof LanguageFragment);
        tap(page().getView(), text(R.string.text20));
        idle(1000);
        assertTrue(page() instanceof MainScreenFragment);
    }

    @Test
    public void eachLanguageSetsTheDirectionAndTheStrings() {
        start();
        int width = Utils.GetWidth();
        assertEquals("Continue", text(R.string.text20));
        String[][] languages = {{Settings.IW, "המשך"}, {Settings.EN, "Continue"}, {Settings.RU, "Продолжить"}, {Settings.AR, "متابعة"}};
        for (String[] language : languages) {
            SP.PutString(Settings.LAN_KEY, language[0]);
            App.getApplication().UpdateLanguage();
            boolean rtl = language[0].equals(Settings.IW) || language[0].equals(Settings.AR);
            assertEquals(rtl ? 100f : width - 120f, Utils.getPosition(100f, 20), 0f);
            assertEquals(rtl ? 30f : 50f, Utils.getPosition(100, 30f, 20), 0f);
            assertEquals(language[1], text(R.string.text20));
        }
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void noMoreThanSixContactsAndTheSearchFiltersByName() {
        contacts("Avi", "1", "Bella", "2", "Carmel", "3", "Dan", "4", "Eden", "5", "Gal", "6", "Hila", "7");
        toContacts();
        List<ContactRow> rows = all(screen(), ContactRow.class, v -> true);
        for (ContactRow row : rows) row.performClick();
        assertNotNull(findText(screen(), "6/6"));
        assertFalse(rows.get(6).Data.GetIsAdded());
        rows.get(0).performClick();
        assertNotNull(findText(screen(), "5/6"));

        CustomEditText search = find(screen(), CustomEditText.class, v -> true);
        search.SetText("av");
        idle(500);
        assertEquals(1, all(screen(), ContactRow.class, v -> true).size());
        search.SetText("");
        idle(500);
        assertEquals(7, all(screen(), ContactRow.class, v -> true).size());
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void savedContactsComeBackAddedAndAShorterChoiceReplacesThem() {
        contacts("Avi", "1", "Bella", "2", "Carmel", "3");
        registered();
        start();
        SP.saveArray(new ArrayList<>(Arrays.asList("1", "2", "3")));
        openPanelItem(text(R.string.text21));
        idle(1500);
        assertNotNull(findText(screen(), "3/6"));
        List<ContactRow> rows = all(screen(), ContactRow.class, v -> true);
        assertTrue(rows.get(1).Data.GetIsAdded());

        rows.get(1).performClick();
        tap(page().getView(), text(R.string.text20));
        assertEquals(Arrays.asList("1", "3"), SP.loadArray());
    }

    @Test
    public void registrationNeedsEveryFieldAndReportsAFailedCall() throws Exception {
        toRegistration();
        fill("Dana Levi", "", "0501234567", "Israel", "Haifa");
        tap(page().getView(), text(R.string.text20));
        idle(500);
        CustomEditText email = all(page().getView(), CustomEditText.class, v -> true).get(1);
        assertEquals(Color.RED, ((ColorDrawable) email.BottomLine.getBackground()).getColor());

        server.stop();
        fill("Dana Levi", "dana@example.com");
        tap(page().getView(), text(R.string.text20));
        await(() -> dialog() != null && findText(dialog(), text(R.string.text19)) != null);
        assertTrue(server.users.isEmpty());
        assertEquals("", stored(Settings.UID));
        assertTrue(page() instanceof RegisterFragment);
    }

    @Test
    public void aWrongCodeClearsTheFieldAndTheRightOneStopsTheAlarmAndTheSms() throws Exception {
        onMain();
        SP.saveArray(new ArrayList<>(Arrays.asList("0501111111")));
        alarm();
        typeCode("123");
        CustomEditText input = find(dialog(), CustomEditText.class, v -> true);
        assertEquals("", input.toString());
        assertEquals(Color.RED, ((ColorDrawable) input.BottomLine.getBackground()).getColor());

        typeCode(Settings.CODE);
        assertNotNull(findText(dialog(), text(R.string.text45)));
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        await(() -> server.pushes.size() == 1);
        idle(31000);
        Thread.sleep(500);
        assertTrue(server.sms.isEmpty());
    }

    @Test
    public void anAlarmRingsOnlyWhileTheMainPageShows() {
        registered();
        start();
        this.activity.BtStatus(BTStatus.ALARM);
        idle(500);
        assertNull(dialog());

        store(Settings.BT_ADDRESS, SEAT);
        start();
        this.activity.BtStatus(BTStatus.ALARM);
        idle(500);
        assertNotNull(findText(dialog(), text(R.string.text41)));
    }
}
