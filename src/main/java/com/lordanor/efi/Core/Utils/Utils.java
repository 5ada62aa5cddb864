/*
 * Static helpers used by every screen: dp to pixels, colours, the string of the stored language,
 * the right-to-left mirroring of x positions, the screen width, and checks of the network, GPS
 * and a contact's photo.
 */
package com.lordanor.efi.Core.Utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.lordanor.efi.Configuration.Settings;
import com.lordanor.efi.Core.App;

import java.io.InputStream;
import java.util.Locale;

public class Utils {

    public static int D_T_P(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, App.getApplication().getResources().getDisplayMetrics());
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * The string in the language stored under Settings.LAN_KEY; Hebrew is the default resources,
     * and with no stored language the app's own resources answer.
     */
    public static String getLocaleStringResource(int id) {
        App app = App.getApplication();
        String lan = app.GetSelectedLanguage();
        String code;
        if (lan.equalsIgnoreCase(Settings.IW)) code = "iw";
        else if (lan.equalsIgnoreCase(Settings.EN)) code = "en";
        else if (lan.equalsIgnoreCase(Settings.RU)) code = "ru";
        else if (lan.equalsIgnoreCase(Settings.AR)) code = "ar";
        else return app.getString(id);

        Configuration conf = new Configuration(app.getResources().getConfiguration());
        conf.setLocale(new Locale(code));
        return app.createConfigurationContext(conf).getString(id);
    }

    /**
     * Views are first placed right-to-left; in a left-to-right language x is mirrored inside the
     * screen.
     */
    public static float getPosition(float x, int width) {
        return getPosition(GetWidth(), x, width);
    }

    public static float getPosition(int parentWidth, float x, int width) {
        if (App.getApplication().GetIsRtl())
            return x;
        return parentWidth - x - width;
    }

    public static int GetWidth() {
        return App.getApplication().getResources().getDisplayMetrics().widthPixels;
    }

    public static void QuitApp(Activity activity) {
        activity.finishAffinity();
    }

    public static boolean isGPSEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The contact's photo thumbnail, or null when the contact has none.
     */
    public static InputStream openPhoto(Context context, long contactId) {
        return ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
    }
}
