/*
 * Runs the app's main jobs end to end on top of AppTest: each test sets up the stored values,
 * server data, contacts or radios it needs, starts MainActivity, taps views by their localized
 * text and moves the main looper on, then checks what was stored, what the server received and
 * which page is shown. Answers from the server come back off the main thread, so the tests that
 * wait on them poll with await; the others idle for fixed spans of looper time.
 */
package com.lordanor.efi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.widget.ImageView;

import com.google.firebase.messaging.RemoteMessage;
import com.lordanor.efi.Activities.MainActivity;
import com.lordanor.efi.Configuration.Settings;
import com.lordanor.efi.Core.App;
import com.lordanor.efi.Core.Components.CheckBox.CheckboxWithText;
import com.lordanor.efi.Core.Components.CheckBoxList.CCheckBox;
import com.lordanor.efi.Core.Components.Header.Header;
import com.lordanor.efi.Core.Components.Row.BluetoothRow;
import com.lordanor.efi.Core.Components.Row.ContactRow;
import com.lordanor.efi.Core.Components.Splash.Splash;
import com.lordanor.efi.Core.Components.Toggle.CToggle;
import com.lordanor.efi.Core.Firebase.MyFirebaseMessagingService;
import com.lordanor.efi.Core.Fragments.Welcome.ApprovalFragment;
import com.lordanor.efi.Core.Fragments.Welcome.LanguageFragment;
import com.lordanor.efi.Core.Fragments.Welcome.MainScreenFragment;
import com.lordanor.efi.Core.Fragments.Welcome.RegisterFragment;
import com.lordanor.efi.Core.Fragments.Welcome.SelectContactsFragment;
import com.lordanor.efi.Core.Fragments.Welcome.SelectDevicesFragment;
import com.lordanor.efi.Core.Utils.SP;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One test for each job of the app, driven through App and MainActivity as a user would. */
public class JobsTest extends AppTest {

    @Test
    public void job1_startShowsTheSplashThenTheFirstPage() {
        // No active network, so the start shows the text51 dialog above the splash.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Built directly rather than with start, so the splash can be checked after 100 ms, before
        // the 3000 ms that start idles.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        assertNotNull(findText(dialog(), text(R.string.text51)));
        Splash splash = find(screen(), Splash.class, v -> true);
        assertNotNull(findText(splash, "V-1.0"));
        assertNotNull(findText(splash, text(R.string.text01)));

        idle(3000);
        assertTrue(page() instanceof LanguageFragment);
        assertNotNull(find(screen(), Header.class, v -> true));
    }

    @Test
    public void job2_theLanguagePickedIsStoredAndUsed() {
        start();
        // CCheckBox titles are the Settings language values; clicking the RU one picks it before
        // text20 goes on.
        find(screen(), CCheckBox.class, v -> v.GetTitle().equals(Settings.RU)).performClick();
        tap(screen(), text(R.string.text20));
        idle(1000);

        assertEquals(Settings.RU, stored(Settings.LAN_KEY));
        // text follows the stored language, so text20 now reads in Russian, and the app no longer
        // reports right-to-left.
        assertEquals("Продолжить", text(R.string.text20));
        assertFalse(App.getApplication().GetIsRtl());
        assertNotNull(findText(find(screen(), Header.class, v -> true), "Язык"));
        assertTrue(page() instanceof ApprovalFragment);
    }

    @Test
    public void job3_termsGoOnOnlyWhileChecked() {
        start();
        tap(screen(), text(R.string.text20));
        idle(1000);
        // With the terms not checked, text20 keeps the page on ApprovalFragment and turns text07
        // red.
        tap(page().getView(), text(R.string.text20));
        idle(1000);
        assertTrue(page() instanceof ApprovalFragment);
        assertEquals(Color.RED, findText(screen(), text(R.string.text07)).getCurrentTextColor());

        CheckboxWithText box = find(screen(), CheckboxWithText.class, v -> true);
        find(box, ImageView.class, v -> true).performClick();
        tap(page().getView(), text(R.string.text20));
        idle(1000);
        assertTrue(page() instanceof RegisterFragment);
    }

    @Test
    public void job4_registrationStoresTheUserIdTheServerGives() throws Exception {
        toRegistration();
        // Values go to name, email, phone, country and city, the order in which Init added the
        // fields.
        fill("Dana Levi", "dana@example.com", "0501234567", "Israel", "Haifa");
        tap(page().getView(), text(R.string.text20));
        // The answer is handed to the main looper from another thread, so await polls until an id
        // has been stored.
        await(() -> !stored(Settings.UID).isEmpty());
        idle(1000);

        // The stored id must be a key the server created, and its record holds what Register sent,
        // the Firebase token included.
        Map<String, String> user = server.users.get(stored(Settings.UID));
        assertEquals("dana@example.com", user.get("Email"));
        assertEquals("Dana Levi", user.get("FullName"));
        assertEquals("0501234567", user.get("Phone"));
        assertEquals("1", user.get("IsPermissionGranted"));
        assertFalse(user.get("Token").isEmpty());
        assertTrue(page() instanceof SelectContactsFragment);
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void job5_contactsPickedAreSaved() {
        contacts("Avi", "0501111111", "Bella", "0502222222", "Carmel", "0503333333");
        toContacts();
        List<ContactRow> rows = all(screen(), ContactRow.class, v -> true);
        assertEquals(3, rows.size());
        rows.get(0).performClick();
        rows.get(2).performClick();
        // Rows 0 and 2 are clicked, so the counter shows two picked.
        assertNotNull(findText(screen(), "2/6"));

        tap(page().getView(), text(R.string.text20));
        idle(1000);
        // Only the picked numbers are saved, in row order.
        assertEquals(Arrays.asList("0501111111", "0503333333"), SP.loadArray());
        assertTrue(page() instanceof SelectDevicesFragment);
        // The cursor that Contacts handed out must have been closed once the page read it.
        assertTrue(Contacts.last.isClosed());
    }

    @Test
    public void job6_aSeatFoundByTheScanIsStoredOnTap() throws Exception {
        registered();
        start();
        // One device advertising SEAT_SERVICE; it shows as the single BluetoothRow.
        hears(scanning(), SEAT, "Seat", SEAT_SERVICE);
        idle(500);

        List<BluetoothRow> rows = all(screen(), BluetoothRow.class, v -> true);
        assertEquals(1, rows.size());
        rows.get(0).performClick();
        idle(1000);
        // Tapping the row stores both the address and the name the scan reported.
        assertEquals(SEAT, stored(Settings.BT_ADDRESS));
        assertEquals("Seat", stored(Settings.BT_NAME));
        assertTrue(page() instanceof MainScreenFragment);
    }

    @Test
    public void job7_theSeatMonitorShowsTheConnectionAndTheChild() {
        onMain();
        // The connection alone shows text24 in both the header and the row and paints the seat
        // green; packet(1) then paints it red.
        seatConnects();
        String connected = text(R.string.text24);
        assertNotNull(findText(find(screen(), Header.class, v -> true), connected));
        assertNotNull(findText(find(screen(), BluetoothRow.class, v -> true), connected));
        assertEquals(NO_BABY, seatColor());

        seatSends(packet(1));
        assertEquals(LIVE_BABY, seatColor());
    }

    @Test
    public void job8_theAlarmRingsPushesAtOnceThenSendsSms() throws Exception {
        onMain();
        // Two numbers to alert; each should get one SMS.
        SP.saveArray(new ArrayList<>(Arrays.asList("0501111111", "0502222222")));
        alarm();

        assertNotNull(findText(dialog(), text(R.string.text41)));
        assertTrue(sounds > 0);
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // The push goes out at once for the stored user id, while no SMS has been sent yet.
        await(() -> server.pushes.size() == 1);
        assertEquals(stored(Settings.UID), server.pushes.get(0)[0]);
        assertTrue(server.sms.isEmpty());

        // Only after 31 s of looper time are both SMS expected, the second to the second saved
        // number with text50 as the text.
        idle(31000);
        await(() -> server.sms.size() == 2);
        assertEquals("0502222222", server.sms.get(1)[1]);
        assertEquals(text(R.string.text50), server.sms.get(1)[2]);

        // Typing Settings.CODE and confirming stops the alarm; OK on the text45 dialog then
        // finishes the activity.
        typeCode(Settings.CODE);
        assertNotNull(findText(dialog(), text(R.string.text45)));
        tap(dialog(), "OK");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void job9_aForgottenSeatIsClearedAndTheDevicePageShows() {
        onMain();
        // Tapping the paired row on the main page asks with text38, and text39 confirms forgetting
        // the seat.
        find(screen(), BluetoothRow.class, v -> true).performClick();
        idle(500);
        assertNotNull(findText(dialog(), text(R.string.text38)));
        tap(dialog(), text(R.string.text39));
        idle(1000);

        // Both values are cleared to empty strings, and the device page shows again.
        assertEquals("", stored(Settings.BT_ADDRESS));
        assertEquals("", stored(Settings.BT_NAME));
        assertTrue(page() instanceof SelectDevicesFragment);
    }

    @Test
    public void job10_theSidePanelOpensTheLanguagePage() {
        onMain();
        openPanelItem(text(R.string.text09));
        assertTrue(page() instanceof LanguageFragment);
    }

    @Test
    public void job11_theHeaderToggleAndTheRadioBroadcastsDriveBluetooth() throws Exception {
        registered();
        radio(false, false);
        start();
        // Bluetooth is off at start, so the app asks the system to turn it on.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());

        radio(true, false);
        // The state broadcast says Bluetooth is on while GPS is still off, which brings up the
        // text49 dialog.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle(500);
        assertNotNull(findText(dialog(), text(R.string.text49)));

        radio(true, true);
        // With GPS on and the providers change sent, the scan must start; scanning fails the test
        // if it never does.
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        scanning();

        // The Header's CToggle turns the adapter off.
        find(screen(), CToggle.class, v -> true).performClick();
        idle(500);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void job12_backAsksBeforeLeaving() {
        start();
        activity.onBackPressed();
        idle(500);
        // text40 cancels and leaves the activity running; the second back shows text48, and text39
        // confirms leaving.
        tap(dialog(), text(R.string.text40));
        idle(500);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        idle(500);
        assertNotNull(findText(dialog(), text(R.string.text48)));
        tap(dialog(), text(R.string.text39));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void job13_aPushPostsANotificationThatOpensTheApp() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Seat alarm");
        data.put("text", "Check the car");
        // The service is created and handed a message with only data keys, as Firebase would
        // deliver it.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification, with its title and text taken from the message's data keys.
        assertEquals(1, posted.size());
        assertEquals("Seat alarm", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Check the car", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Its content intent opens MainActivity and carries the text under the Url extra.
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("Check the car", opens.getStringExtra("Url"));
    }
}
