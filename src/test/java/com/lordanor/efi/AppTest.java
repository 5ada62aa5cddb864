/*
 * Base class for the Robolectric tests: before each test a new ApiServer is started and the app
 * pointed at it through Settings.HOST, permissions are granted, Bluetooth and GPS turned on, and
 * the Contacts provider registered; after each test the rows are cleared and the server stopped.
 * Subclasses set state with store, registered and contacts, start MainActivity with start or a
 * to-page helper, and drive the seat connection, the scan and the alarm by calling the app's
 * shadowed Bluetooth callbacks directly. The view helpers walk the window's view tree depth first
 * to find and tap views, while idle and await advance the paused main looper so that posted and
 * delayed work runs.
 */
package com.lordanor.efi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Contactables;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordanor.efi.Activities.MainActivity;
import com.lordanor.efi.Configuration.Settings;
import com.lordanor.efi.Core.Components.CheckBox.CheckboxWithText;
import com.lordanor.efi.Core.Components.CustomEditText;
import com.lordanor.efi.Core.Components.Header.Header;
import com.lordanor.efi.Core.Components.Panel.CPanel;
import com.lordanor.efi.Core.Utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import server.ApiServer;

/**
 * Plays the host around the app: the server stand-in on 127.0.0.1, the permissions, the radio and
 * location, and the views a user looks at and taps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    static {
        // Retrofit hands its answers to the main thread only on Android's own VM, as on a phone.
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected ApiServer server;
    protected Context app;
    protected MainActivity activity;

    @Before
    public void hostUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Built with 0 and then asked for getPort, so the host URL uses whatever port the server
        // ended up on.
        server = new ApiServer(0);
        // RetrofitClient builds a new client whenever the base URL differs from the last, so each
        // test's new port takes effect even though the client is static.
        Settings.HOST = "http://127.0.0.1:" + server.getPort();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both radios start on, so start can go on to scanning; job11 turns them off to see the
        // app ask for Bluetooth.
        radio(true, true);
        // Registered under the contacts authority so the app's queries on the contacts URIs reach
        // Contacts below.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Every media source the app opens counts as one sound and is given a 600000 ms duration,
        // so no sound ends during a test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds++;
            return new ShadowMediaPlayer.MediaInfo(600000, 0);
        });
    }

    @After
    public void hostDown() {
        // rows is static, so without this the next test would see these contacts.
        Contacts.rows.clear();
        server.stop();
    }

    protected void radio(boolean bluetooth, boolean gps) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
    }

    /**
     * Writes into a preferences file named after the key itself, and commit writes at once, before
     * the app reads it.
     */
    protected void store(String key, String value) {
        app.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Reads the same file; a key never written reads as an empty string, which the tests also use
     * to check that a value was cleared.
     */
    protected String stored(String key) {
        return app.getSharedPreferences(key, Context.MODE_PRIVATE).getString(key, "");
    }

    /** A registered user, as the server knows it. */
    protected void registered() {
        // The id is both known to the server and stored under Settings.UID, so the app starts as a
        // registered user.
        server.users.put("1", new HashMap<>());
        store(Settings.UID, "1");
    }

    /** The address book: a contacts provider holding one phone row for each name and number given. */
    protected void contacts(String... namesAndNumbers) {
        // Arguments come as name and number pairs, and the contact id is the pair's index in the
        // array: three pairs give ids 0, 2 and 4, each one contact with one mobile number.
        for (int i = 0; i < namesAndNumbers.length; i += 2) {
            Contacts.rows.add(new Object[]{Phone.CONTENT_ITEM_TYPE, (long) i, namesAndNumbers[i], namesAndNumbers[i + 1], Phone.TYPE_MOBILE});
        }
    }

    public static class Contacts extends ContentProvider {
        static final List<Object[]> rows = new ArrayList<>();
        /** The cursor handed out last, so a test can see that the app closed it. */
        static Cursor last;
        /**
         * Every row built in contacts follows this order: mimetype, contact id, display name,
         * number, type.
         */
        static final String[] columns = {Contactables.MIMETYPE, Contactables.CONTACT_ID, Contactables.DISPLAY_NAME, Contactables.DATA, Contactables.TYPE};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Any other URI gets null, so only Contactables queries see the rows.
            if (!uri.toString().startsWith(Contactables.CONTENT_URI.toString())) return null;
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : rows) cursor.addRow(row);
            return last = cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The seat sensor: answers the GATT connection that the main page opened to the stored address. */
    protected static final String SEAT = "00:11:22:33:44:55";
    protected BluetoothGatt gatt;
    protected BluetoothGattCallback seat;
    protected BluetoothGattCharacteristic characteristic;

    protected void seatConnects() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SEAT);
        // The main page must already have opened a GATT connection to SEAT; get(0) takes the first
        // one.
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The characteristic and its service carry the UUIDs from Configuration.UUID, with notify
        // set and one writable descriptor, so the app can find them during service discovery.
        characteristic = new BluetoothGattCharacteristic(UUID.fromString(com.lordanor.efi.Configuration.UUID.CHARACTERISTIC_UUID),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(com.lordanor.efi.Configuration.UUID.SERVICE_UUID),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic);
        // Added before the connected callback fires, so service discovery that the app starts in
        // answer to it finds this service.
        shadowOf(gatt).addDiscoverableService(service);
        seat = shadowOf(gatt).getGattCallback();
        // Calls the app's own callback as if the link came up, then idles so the work the app
        // posts in answer runs.
        seat.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle(100);
    }

    /** The seat sends a packet; a valid one is 2, 0 x6, the seat byte, 0, then the code's checksum. */
    protected void seatSends(byte... packet) {
        // setValue followed by onCharacteristicChanged is how a notification's bytes reach the
        // app's callback.
        characteristic.setValue(packet);
        seat.onCharacteristicChanged(gatt, characteristic);
        idle(100);
    }

    protected static byte[] packet(int seatState) {
        // Only the seat byte at index 7 changes; every other byte, the last one included, is the
        // same for each state.
        return new byte[]{2, 0, 0, 0, 0, 0, 0, (byte) seatState, 0, (byte) 139};
    }

    /** The colour in the middle of the seat picture: red for live_baby, green for no_baby. */
    protected int seatColor() {
        // The first ImageView in the page whose drawable is a bitmap is taken to be the seat
        // picture.
        ImageView image = find(page().getView(), ImageView.class, v -> v.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The centre pixel, as an ARGB int to compare with LIVE_BABY and NO_BABY.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    protected static final int LIVE_BABY = 0xFFE53935, NO_BABY = 0xFF43A047;

    protected MainActivity start() {
        // setup runs create, start and resume and makes the activity visible; 3000 ms of looper
        // time then covers the splash delay that job1 waits through before the first page.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(3000);
        return activity;
    }

    /** Registered and paired: the app opens on the seat monitor. */
    protected void onMain() {
        registered();
        store(Settings.BT_ADDRESS, SEAT);
        start();
    }

    /** Language and terms taken: the registration page shows. */
    protected void toRegistration() {
        start();
        // The first text20 tap leaves the language page; the checkbox's image then accepts the
        // terms, and a second text20 tap goes on to registration.
        tap(screen(), text(R.string.text20));
        idle(1000);
        find(find(screen(), CheckboxWithText.class, v -> true), ImageView.class, v -> true).performClick();
        tap(page().getView(), text(R.string.text20));
        idle(1000);
    }

    /** Types into the page's fields, in their order. */
    protected void fill(String... values) {
        // The search is depth first over the page's view, which gives the order Init added the
        // fields: name, email, phone, country, city.
        List<CustomEditText> fields = all(page().getView(), CustomEditText.class, v -> true);
        for (int i = 0; i < values.length; i++) fields.get(i).SetText(values[i]);
    }

    /** Registered, not paired: the contacts page opened from the side panel. */
    protected void toContacts() {
        registered();
        start();
        // text21 is the panel entry that opens the contacts page.
        openPanelItem(text(R.string.text21));
        idle(1500);
    }

    protected void openPanelItem(String item) {
        // The panel opens from the first ImageView inside the Header that has a click listener.
        find(find(screen(), Header.class, v -> true), ImageView.class, View::hasOnClickListeners).performClick();
        idle(500);
        // tap climbs from the matching text to its first parent with a listener, so the entry's
        // row is the view clicked.
        tap(find(screen(), CPanel.class, v -> true), item);
        idle(1000);
    }

    /** Waits for the app's LE scan to start and returns its callback. */
    protected ScanCallback scanning() throws InterruptedException {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // await keeps running the looper until the app has registered a scan callback with the
        // scanner.
        await(() -> !shadowOf(scanner).getScanCallbacks().isEmpty());
        return shadowOf(scanner).getScanCallbacks().iterator().next();
    }

    /** The scan hears a device advertising the 16-bit service UUIDs given, in their order. */
    protected void hears(ScanCallback scan, String address, String name, int... services) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        // One advertising structure: a length byte counting the type and the UUIDs, type 3, then
        // each UUID low byte first. For SEAT_SERVICE alone the bytes are 3, 3, 0xE9, 0xFE.
        byte[] record = new byte[2 + 2 * services.length];
        record[0] = (byte) (1 + 2 * services.length);
        record[1] = 3;
        for (int i = 0; i < services.length; i++) {
            record[2 + 2 * i] = (byte) services[i];
            record[3 + 2 * i] = (byte) (services[i] >> 8);
        }
        // RSSI -50 and timestamp 0 are fixed; the result goes straight to the app's callback as
        // the scanner would send it.
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0));
    }

    protected static final int SEAT_SERVICE = 0xFEE9, HEART_RATE = 0x180D;

    /** How many alarm sounds were loaded. */
    protected int sounds;

    /** The seat reports a child, then the connection drops: the alarm goes off. */
    protected void alarm() {
        seatConnects();
        seatSends(packet(1));
        seat.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle(500);
    }

    protected void typeCode(String code) {
        // The first edit text in the dialog now showing takes the code, and its text43 button
        // confirms it.
        find(dialog(), CustomEditText.class, v -> true).SetText(code);
        tap(dialog(), text(R.string.text43));
        idle(500);
    }

    protected void idle(long ms) {
        // The paused main looper runs nothing on its own; idleFor moves its clock forward and runs
        // every task due by then, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for work off the main thread (the network, the scanner), running the main looper. */
    protected void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 25 ms real sleep and 100 ms of looper time: about 5 s of wall time
        // and 20 s of looper time before the test fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(100);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    protected Fragment page() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Each page replaces the one before, so the last fragment in the list is the page shown;
        // null before any page is added.
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    protected String text(int id) {
        // Uses the same locale lookup as the app, so expected texts follow the language a test has
        // stored.
        return Utils.getLocaleStringResource(id);
    }

    protected View screen() {
        return activity.getWindow().getDecorView();
    }

    protected View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // null unless the latest dialog is still showing, so a dismissed dialog is never searched.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> List<T> all(View root, Class<T> type, Predicate<T> test) {
        List<T> found = new ArrayList<>();
        // The root is checked before its children, which are visited in child index order, so find
        // returns the first match in that order.
        if (type.isInstance(root) && test.test((T) root)) found.add((T) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type, test));
            }
        }
        return found;
    }

    protected static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        List<T> found = all(root, type, test);
        return found.isEmpty() ? null : found.get(0);
    }

    protected static TextView findText(View root, String text) {
        return find(root, TextView.class, v -> text.equals(v.getText().toString()));
    }

    /** Taps the view showing the text, or the nearest parent of it that takes taps. */
    protected static void tap(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no view shows " + text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }
}
