/*
 * Stores the user's access token, first and last name, phone number, and address area and sub-area
 * ids. Each getter returns an empty string or 0 when nothing was saved.
 */
package com.torvobex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvobex.MainApp;

/**
 * Static accessors over one private SharedPreferences file, "com.torvobex". Every getter and
 * setter goes through the four setPref/getPref overloads below.
 */
public class TorvobexSettings {
	/**
	 * These strings are the stored names, so renaming one leaves values saved under the old name
	 * unread.
	 */
	public static final String KEY_ACCESS_TOKEN = "atoken";
	public static final String KEY_PHONE_NUMBER = "phone";
	public static final String KEY_USER_ADDRESS_AREA_ID = "area";
    public static final String KEY_USER_ADDRESS_SUBAREA_ID = "subarea";
    public static final String KEY_FIRST_NAME = "first";
    public static final String KEY_LAST_NAME = "last";

    public static void  setAccessToken(String accessToken) { setPref(KEY_ACCESS_TOKEN, accessToken); }
    public static void  setUserInfo(String first, String last) {
        setPref(KEY_FIRST_NAME, first);
        setPref(KEY_LAST_NAME, last);
    }
    public static void  setPhoneNumber(String phoneNumber) { setPref(KEY_PHONE_NUMBER, phoneNumber); }
	/**
	 * Area ids are saved as ints and read back only through the int overload. SharedPreferences
	 * throws ClassCastException if a key holds another type.
	 */
	public static void  setUserAddressAreaID(int areaID) { setPref(KEY_USER_ADDRESS_AREA_ID, areaID); }
    public static void  setUserAddressSubAreaID(int subAreaID) { setPref(KEY_USER_ADDRESS_SUBAREA_ID, subAreaID); }

    public static String getAccessToken() { return getPref(KEY_ACCESS_TOKEN, ""); }
    public static String getFirstName() { return getPref(KEY_FIRST_NAME, ""); }
    public static String getLastName() { return getPref(KEY_LAST_NAME, ""); }
	public static String getPhoneNumber() { return getPref(KEY_PHONE_NUMBER, ""); }
	public static int    getUserAddressAreaID() { return getPref(KEY_USER_ADDRESS_AREA_ID, 0); }
    public static int    getUserAddressSubAreaID() { return getPref(KEY_USER_ADDRESS_SUBAREA_ID, 0); }

    /**
     * Each call fetches the preferences through MainApp.appContext(), which must be available
     * before any setting is read or written. commit() writes synchronously on the calling thread,
     * and its boolean result is not checked.
     */
    public static void      setPref(String key, String value) {
        SharedPreferences sharedPref = MainApp.appContext().getSharedPreferences("com.torvobex", Context.MODE_PRIVATE);
        sharedPref.edit().putString(key, value).commit();
    }

    public static void      setPref(String key, int value) {
        SharedPreferences sharedPref = MainApp.appContext().getSharedPreferences("com.torvobex", Context.MODE_PRIVATE);
        sharedPref.edit().putInt(key, value).commit();
    }

    /**
     * Java picks the overload from the default's type, so a String default reads with getString
     * and an int default reads with getInt.
     */
    public static String    getPref(String key, String def) {
        SharedPreferences sharedPref = MainApp.appContext().getSharedPreferences("com.torvobex", Context.MODE_PRIVATE);
        return sharedPref.getString(key, def);
    }

    public static int      getPref(String key, int def) {
        SharedPreferences sharedPref = MainApp.appContext().getSharedPreferences("com.torvobex", Context.MODE_PRIVATE);
        return sharedPref.getInt(key, def);
    }
}
