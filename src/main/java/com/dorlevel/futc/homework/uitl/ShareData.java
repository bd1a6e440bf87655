/*
 * Wraps the one SharedPreferences file "share" in static getters and setters for strings, ints and
 * booleans. init must run first with a Context; until then every method fails on the null sp.
 * Writes use apply.
 */
package com.dorlevel.futc.homework.uitl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取（文件 "share"）
 */
public class ShareData {
    /**
     * Assigned only by init and shared by every method.
     */
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences("share", Context.MODE_PRIVATE);
    }

    /** "" when absent */
    public static String getShareStringData(String key) {
        return sp.getString(key, "");
    }

    public static String getShareStringData(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static void setShareStringData(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right afterwards already sees the new value.
        sp.edit().putString(key, value).apply();
    }

    /** 0 when absent */
    public static int getShareIntData(String key) {
        return sp.getInt(key, 0);
    }

    public static int getShareIntData(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public static void setShareIntData(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    /** false when absent */
    public static boolean getShareBooleanData(String key) {
        return sp.getBoolean(key, false);
    }

    public static void setShareBooleanData(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        // After removal, the getters return their default values again.
        sp.edit().remove(key).apply();
    }
}
