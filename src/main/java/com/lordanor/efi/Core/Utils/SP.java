package com.lordanor.efi.Core.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lordanor.efi.Configuration.Settings;
import com.lordanor.efi.Core.App;

import java.util.ArrayList;

/**
 * Each single key is stored in its own preferences file named after that key, so the file name and
 * the key are the same.
 */
public class  SP {
    /**
     * The int overloads take a string resource id and resolve it to its text.
     */
    public static SharedPreferences getPublicSharedPreferences(Context context, int string) {
        return SP.getPublicSharedPreferences(context, context.getString(string));
    }

    public static SharedPreferences getPublicSharedPreferences(Context context, String string) {
        return context.getSharedPreferences(string, Context.MODE_PRIVATE);
    }


    public static boolean PutString(Context context, int key, String value) {

        String contextT = context.getString(key);
        return PutString(context, contextT, value);
    }

    public static boolean PutString(Context context, String key, String value) {
        SharedPreferences mPreferences = SP.getPublicSharedPreferences(context, key);
        SharedPreferences.Editor editor = mPreferences.edit();

        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * This reads through the application context, and it returns "" when the key is missing.
     */
    public static String SharedPreferencesGetString(String key) {

        SharedPreferences mPreferences = SP.getPublicSharedPreferences(App.getApplication(), key);
        return mPreferences.getString(key, "");
    }

    public static boolean SharedPreferencesClearString(Context context, int string) {

        String contextT = context.getString(string);
        return SharedPreferencesClearString(context, contextT);
    }

    public static boolean SharedPreferencesClearString(Context context, String string) {

        SharedPreferences mPreferences = SP.getPublicSharedPreferences(context, string);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove(string);
        return editor.commit();
    }

    public static boolean PutString(String key, String value) {
        // This depends on a current activity existing; the other overloads take a context instead.
        Context context = App.getApplication().getActivity().getApplicationContext();

        SharedPreferences mPreferences = SP.getPublicSharedPreferences(context, key);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, value);
        return editor.commit();
    }


    public static String GetString(String key) {
        SharedPreferences mPreferences = SP.getPublicSharedPreferences(App.getApplication(), key);
        return mPreferences.getString(key, "");
    }


    /**
     * The && stops at the first failed commit and leaves the later keys in place.
     */
    public static boolean SharedPreferencesClearLoginResponse(Context context) {
        return SharedPreferencesClearString(context, "Token")
                && SharedPreferencesClearString(context, "Email")
                && SharedPreferencesClearString(context, "UserName");
    }

    // Stores the list entry by entry in the default preferences, together with its size
    public static boolean saveArray(ArrayList<String> array_images)
    {
        Context context = App.getApplication().getActivity().getApplicationContext();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEdit1 = sp.edit();
        // Only the new size is written; when the list shrinks from 5 to 3, the entries at indices
        // 3 and 4 stay behind but loadArray does not read them.
        mEdit1.putInt("Contacts_size", array_images.size());

        for (int i = 0; i < array_images.size(); i++) {
            // A put on the same key replaces the value anyway, so this remove adds nothing.
            mEdit1.remove(Settings.CONTACTS + i);
            mEdit1.putString(Settings.CONTACTS + i, array_images.get(i));
        }

        return mEdit1.commit();

    }

    public static ArrayList<String> loadArray()
    {
        Context context = App.getApplication().getActivity().getApplicationContext();

        ArrayList<String> array_images = new ArrayList<>();

        SharedPreferences mSharedPreference1 = PreferenceManager.getDefaultSharedPreferences(context);

        array_images.clear();

       int size = mSharedPreference1.getInt("Contacts_size", 0);

        for (int i = 0; i < size; i++) {
            // A missing entry is added to the list as null.
            array_images.add(mSharedPreference1.getString(Settings.CONTACTS + i, null));
        }

        return array_images;
    }
}
