/*
 * Stores each value as one string key in a single private SharedPreferences file. Every public
 * getter and setter goes through the two private helpers. Writes use apply(), so a get straight
 * after a set already sees the new value in memory while the disk write runs in the background.
 */
package com.quarivan.easyflashlight.support;

import android.content.Context;

/**
 * The user's values and the Tuia ad's URL and material, kept in one SharedPreferences file.
 * Getters answer "" when nothing was stored.
 */
public class GlobalInfo {
    private static final String PREFERENCES_NAME = "global_info";

    private static String get(Context context, String key) {
        // Opens the file on every call. With "" as the default, a missing key and a stored empty
        // value cannot be told apart.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    private static void set(Context context, String key, String value) {
        // apply() returns before the disk write ends and reports no failure. commit() would block
        // and return whether the write succeeded.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getTuiAADurl(Context context) { return get(context, "tuia_ad_url"); }

    public static void setTuiAADurl(Context context, String url) { set(context, "tuia_ad_url", url); }

    public static String getTuiAADSucai(Context context) { return get(context, "tuia_ad_sucai"); }

    public static void setTuiAADSucai(Context context, String sucai) { set(context, "tuia_ad_sucai", sucai); }

    public static String getUserName(Context context) { return get(context, "user_name"); }

    public static void setUserName(Context context, String name) { set(context, "user_name", name); }

    public static String getHeadImageUrl(Context context) { return get(context, "head_image_url"); }

    public static void setHeadImageUrl(Context context, String url) { set(context, "head_image_url", url); }

    public static String getUserObjectId(Context context) { return get(context, "user_object_id"); }

    public static void setUserObjectId(Context context, String objectId) { set(context, "user_object_id", objectId); }

    /**
     * The phone is stored, but there is no getter for it here.
     */
    public static void setUserPhone(Context context, String phone) { set(context, "user_phone", phone); }

    public static String getImei(Context context) { return get(context, "imei"); }

    public static void setImei(Context context, String imei) { set(context, "imei", imei); }
}
