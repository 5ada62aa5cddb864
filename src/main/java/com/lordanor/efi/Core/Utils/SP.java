/*
 * Static SharedPreferences helpers. Each string lives in its own preferences file named after its
 * key and is stored under that same key, so reading, writing and clearing must use the identical
 * key string. A key can be a String or a string resource id, which is resolved first. The contact
 * list is kept in the default preferences instead, as Contacts_size plus one entry per index.
 */
package com.lordanor.efi.Core.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lordanor.efi.Configuration.Settings;
import com.lordanor.efi.Core.App;

import java.util.ArrayList;

public class  SP {
    public static SharedPreferences getPublicSharedPreferences(Context context, int string) {
        return SP.getPublicSharedPreferences(context, context.getString(string));
    }

    public static SharedPreferences getPublicSharedPreferences(Context context, String string) {
        return context.getSharedPreferences(string, Context.MODE_PRIVATE);
    }


    public static boolean PutString(Context context, int key, String value) {

        String keyText = context.getString(key);
        return PutString(context, keyText, value);
    }

    public static boolean PutString(Context context, String key, String value) {
        // Key "Token" writes the entry Token into the file named Token.
        SharedPreferences mPreferences = SP.getPublicSharedPreferences(context, key);
        SharedPreferences.Editor editor = mPreferences.edit();

        editor.putString(key, value);
        // commit writes synchronously and returns whether the values reached storage.
        return editor.commit();
    }

    public static String SharedPreferencesGetString(String key) {

        SharedPreferences mPreferences = SP.getPublicSharedPreferences(App.getApplication(), key);
        // An absent key reads as the empty string.
        return mPreferences.getString(key, "");
    }

    public static boolean SharedPreferencesClearString(Context context, int string) {

        String keyText = context.getString(string);
        return SharedPreferencesClearString(context, keyText);
    }

    public static boolean SharedPreferencesClearString(Context context, String string) {

        SharedPreferences mPreferences = SP.getPublicSharedPreferences(context, string);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove(string);
        return editor.commit();
    }

    public static boolean PutString(String key, String value) {
        // Needs App to have a current activity; that activity's application context is used.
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


    public static boolean SharedPreferencesClearLoginResponse(Context context) {
        // && stops at the first failed commit and leaves the later keys in place, so the result is
        // true only when all three clears succeed.
        return SharedPreferencesClearString(context, "Token")
                && SharedPreferencesClearString(context, "Email")
                && SharedPreferencesClearString(context, "UserName");
    }

    // Stores the list entry by entry in the default preferences, together with its size
    public static boolean saveArray(ArrayList<String> array)
    {
        Context context = App.getApplication().getActivity().getApplicationContext();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        // Contacts_size bounds later reads. Saving five names and then three leaves entries 3 and
        // 4 stored, but loadArray reads only 0 to 2.
        editor.putInt("Contacts_size", array.size());

        for (int i = 0; i < array.size(); i++) {
            // Entry keys are Settings.CONTACTS followed by the index, e.g. Settings.CONTACTS + "2"
            // for the third name.
            editor.remove(Settings.CONTACTS + i);
            editor.putString(Settings.CONTACTS + i, array.get(i));
        }

        return editor.commit();

    }

    public static ArrayList<String> loadArray()
    {
        Context context = App.getApplication().getActivity().getApplicationContext();

        ArrayList<String> array = new ArrayList<>();

        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        array.clear();

       // With nothing saved the size is 0 and an empty list comes back.
       int size = mPreferences.getInt("Contacts_size", 0);

        for (int i = 0; i < size; i++) {
            // An index with no entry adds null to the list.
            array.add(mPreferences.getString(Settings.CONTACTS + i, null));
        }

        return array;
    }
}
