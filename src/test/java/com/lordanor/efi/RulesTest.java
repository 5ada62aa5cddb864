package com.lordanor.efi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.lordanor.efi.Activities.MainActivity;
import com.lordanor.efi.Configuration.Settings;
import com.lordanor.efi.Core.App;
import com.lordanor.efi.Core.Components.CheckBox.CheckboxWithText;
import com.lordanor.efi.Core.Components.CustomEditText;
import com.lordanor.efi.Core.Components.Header.Header;
import com.lordanor.efi.Core.Components.Row.BluetoothRow;
import com.lordanor.efi.Core.Components.Row.ContactRow;
import com.lordanor.efi.Core.Components.Toggle.CToggle;
import com.lordanor.efi.Core.Enums.BTStatus;
import com.lordanor.efi.Core.Fragments.Welcome.ApprovalFragment;
import com.lordanor.efi.Core.Fragments.Welcome.LanguageFragment;
import com.lordanor.efi.Core.Fragments.Welcome.MainScreenFragment;
import com.lordanor.efi.Core.Fragments.Welcome.RegisterFragment;
import com.lordanor.efi.Core.Fragments.Welcome.SelectContactsFragment;
import com.lordanor.efi.Core.Fragments.Welcome.SelectDevicesFragment;
import com.lordanor.efi.Core.Utils.SP;
import com.lordanor.efi.Core.Utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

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

    @Test
    public void theAppFollowsTheNewestActivity() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        App.getApplication().EnableLoader();
        App.getApplication().DisableLoader();
        first.pause().stop().destroy();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        App.getApplication().EnableLoader();
        assertSame(second.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());

        ActivityController<MainActivity> third = Robolectric.buildActivity(MainActivity.class).setup();
        second.pause().stop().destroy();
        assertSame(third.get(), App.getApplication().getActivity());
    }

    @Test
    public void aNewToggleTurnsBluetoothOffOnItsFirstTap() {
        start();
        new CToggle(activity, 100, 50).performClick();
        idle(500);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    /** The system puts back the page shown, built through its empty constructor. */
    private void rebuilt(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(page().getId(), fragment).commitNow();
        idle(1000);
    }

    @Test
    public void onboardingPagesRebuiltByTheSystemStillGoOn() {
        start();
        rebuilt(new LanguageFragment());
        tap(page().getView(), text(R.string.text20));
        idle(1000);
        assertTrue(page() instanceof ApprovalFragment);

        rebuilt(new ApprovalFragment());
        find(find(page().getView(), CheckboxWithText.class, v -> true), ImageView.class, v -> true).performClick();
        tap(page().getView(), text(R.string.text20));
        idle(1000);
        assertTrue(page() instanceof RegisterFragment);
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void contactAndDevicePagesRebuiltByTheSystemStillGoOn() {
        contacts("Avi", "1");
        radio(false, false);
        toContacts();
        rebuilt(new SelectContactsFragment());
        tap(page().getView(), text(R.string.text20));
        idle(1000);
        assertTrue(page() instanceof SelectDevicesFragment);

        while (shadowOf(activity).getNextStartedActivity() != null) ;
        rebuilt(new SelectDevicesFragment());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** The user denies what the page asked for in the system's dialog; the page does not ask again at once. */
    private void denies() {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        Intent dialog = null;
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction())) dialog = started;
        }
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", denied));
        idle(500);
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void aDeniedPermissionIsNotAskedForAgainAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        onMain();
        denies();

        openPanelItem(text(R.string.text21));
        idle(1500);
        denies();
        assertNull(dialog());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        store(Settings.BT_ADDRESS, "");
        start();
        assertTrue(page() instanceof SelectDevicesFragment);
        denies();
    }

    @Test
    public void closingTheAppAsTheMainPageShowsBuildsNothingMore() {
        registered();
        store(Settings.BT_ADDRESS, SEAT);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        for (int i = 0; i < 10000 && !(page() instanceof MainScreenFragment && page().getView().getWidth() > 0); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        controller.pause().stop().destroy();
        idle(500);
    }

    @Test
    public void aSeatWithoutTheServiceShowsTheError() {
        onMain();
        BluetoothGatt link = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SEAT)).getBluetoothGatts().get(0);
        shadowOf(link).addDiscoverableService(new BluetoothGattService(UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY));
        shadowOf(link).getGattCallback().onConnectionStateChange(link, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle(500);
        assertNotNull(findText(find(screen(), Header.class, v -> true), text(R.string.text33)));
    }

    @Test
    public void forgettingASeatBeforeItsServicesAreFoundEndsTheLink() {
        onMain();
        BluetoothGatt link = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SEAT)).getBluetoothGatts().get(0);
        link.connect();
        idle(500);
        find(screen(), BluetoothRow.class, v -> true).performClick();
        idle(500);
        tap(dialog(), text(R.string.text39));
        idle(1000);
        assertFalse(shadowOf(link).isConnected());
    }

    @Test
    public void theSeatDroppingAfterTheMainPageIsLeftChangesNothing() {
        onMain();
        seatConnects();
        openPanelItem(text(R.string.text09));
        seat.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle(500);
        assertTrue(page() instanceof LanguageFragment);
    }
}
