/*
 * Wraps SharedPreferences for storing and reading boolean flags in private-mode files, by default
 * the one named by DEFAULT_NAME. Writes are applied asynchronously, and reads fall back to false.
 */
package com.yalantis.ucrop.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储工具类
 */
public class SPUtils {

    public static final String DEFAULT_NAME = "hooah_file";

    public static SharedPreferences getSP(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * 存boolean值
     *
     * @param context  上下文
     * @param fileName 文件名
     * @param key      key
     * @param value    值
     */
    public static void putBoolean(Context context, String fileName, String key, boolean value) {
        // A null file name or key makes the call a silent no-op.
        if (fileName == null || key == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after it already sees the new value.
        editor.apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        putBoolean(context, DEFAULT_NAME, key, value);
    }

    /**
     * 取boolean值
     */
    public static boolean getBoolean(Context context, String fileName, String key) {
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        try {
            // Returns false when the key is absent. If the stored value is not a boolean,
            // getBoolean throws ClassCastException, which is caught and also gives false.
            return prefs.getBoolean(key, false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same as the three-argument form, with DEFAULT_NAME as the file.
     */
    public static boolean getBoolean(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
        try {
            return prefs.getBoolean(key, false);
        } catch (Exception e) {
            return false;
        }
    }
}
