/*
 * Shared static settings: a server host, preference key names, and the display names of the four
 * languages that App compares with the stored language to choose right-to-left layout.
 */
package com.lordanor.efi.Configuration;

public class Settings {
    public static String HOST = "http://qa.server.example";

    public static String CODE = "957";
    public static String LAN_KEY = "lan";
    public static String UID = "uid";
    public static String BT_ADDRESS = "bt_ad";
    public static String BT_NAME = "bt_na";
    public static String CONTACTS = "contact_";
    /**
     * Compared case-insensitively in App.UpdateRtl; a stored language must match one of these four
     * names exactly to change the layout direction.
     */
    public static String IW = "עברית";
    public static String EN = "English";
    public static String RU = "Русский";
    public static String AR = "عربيه";
}
