/*
 * Application singleton that tracks the current activity through lifecycle callbacks, so other
 * classes can show loaders and dialogs and request Bluetooth without holding a Context themselves.
 * The constructor publishes the instance before onCreate, and onCreate registers the callbacks,
 * subscribes to a messaging topic and builds NotificationUtils. Each activity creation re-reads
 * the stored language through SP and recomputes the RTL flag. It also holds the BluetoothDevice
 * that BLE reads when it is constructed, so setDevice must run before a BLE is built.
 */
package com.lordanor.efi.Core;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;

import com.lordanor.efi.Configuration.Settings;
import com.lordanor.efi.Core.Components.CAlert.CAlert;
import com.lordanor.efi.Core.Components.CAlert.CLoader;
import com.lordanor.efi.Core.Notification.NotificationUtils;
import com.lordanor.efi.Core.Utils.SP;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;

public class App extends Application implements Application.ActivityLifecycleCallbacks {


    /**
     * Set in the constructor, so getApplication returns null only before the Application object
     * exists.
     */
    private static App s_instance;

    private BluetoothDevice device;
    private String SelectedLanguage = "";
    /**
     * Starts true and keeps its previous value when the stored language matches none of the four
     * names.
     */
    private boolean IsRtl = true;
    /**
     * Set on every create and resume, and cleared when that same activity is destroyed; the next
     * create or resume sets it again.
     */
    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public static App getApplication() {
        return s_instance;
    }


    public App() {
        s_instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        FirebaseMessaging.getInstance().subscribeToTopic("EFITest");
        NotificationUtils notificationUtils = new NotificationUtils(this);

    }

    /**
     * Built on the first EnableLoader against the activity current at that moment, reused by later
     * calls, and built again when another activity has become current.
     */
    private CLoader Loader;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        this.activity = activity;
        UpdateLanguage();
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    /**
     * Does nothing while no activity is tracked, so a call made between destroy and the next
     * create shows no loader.
     */
    public void EnableLoader() {
        if (activity != null) {
            if (Loader == null || Loader.getOwnerActivity() != activity) {
                Loader = new CLoader(activity, "test");
                Loader.setOwnerActivity(activity);
            }
            Loader.show();
        }
    }

    public void DisableLoader() {
        if (activity != null) {
            if (Loader != null)
                Loader.dismiss();
        }
    }

    /**
     * Shows the dialog immediately on the tracked activity and returns it so the caller can
     * dismiss it.
     */
    public CAlert MakeErrorPopup(String title) {
        CAlert errorPopup = new CAlert(activity, title);
        errorPopup.show();
        return errorPopup;
    }

    public Boolean GetIsRtl(){
        return IsRtl;
    }

    /**
     * Asks the system to prompt the user; the answer returns to the tracked activity's
     * onActivityResult with request code 1.
     */
    public void TurnOnBT() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableBtIntent, 1);
    }

    public void TurnOffBT() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Switches the adapter off directly, with no user prompt.
        mBluetoothAdapter.disable();
    }

    public Activity GetActivity(){
        return activity;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * Deletes every file in this package's shared_prefs directory, which removes all stored
     * preferences, including the language key.
     */
    public void DeleteAll(){
        File sharedPreferenceFile = new File("/data/data/" + getPackageName() + "/shared_prefs/");
        File[] listFiles = sharedPreferenceFile.listFiles();
        // The directory does not exist until preferences were written
        if (listFiles == null) {
            return;
        }
        for (File file : listFiles) {
            // Clears the cached instance too, so that later reads and writes bring no old value back
            getSharedPreferences(file.getName().replace(".xml", ""), MODE_PRIVATE).edit().clear().commit();
            file.delete();
        }
    }

    public String GetSelectedLanguage(){
        return SelectedLanguage;
    }

    public void UpdateLanguage(){
        SelectedLanguage = SP.GetString(Settings.LAN_KEY);
        UpdateRtl();
    }
    private void UpdateRtl(){
        // Both sides are lowercased, so a stored "english" matches EN and sets IsRtl to false.
        String selectedLan = getApplication().GetSelectedLanguage().toLowerCase();
        if (selectedLan.equals(Settings.IW.toLowerCase())) {
            IsRtl = true;
        } else if (selectedLan.equals(Settings.EN.toLowerCase())) {
            IsRtl = false;
        } else if (selectedLan.equals(Settings.RU.toLowerCase())) {
            IsRtl = false;
        } else if (selectedLan.equals(Settings.AR.toLowerCase())) {
            IsRtl = true;
        }
    }

}
