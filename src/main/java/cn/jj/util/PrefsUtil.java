/*
 * Reads and writes single values in a named SharedPreferences file. Mode 0 is
 * Context.MODE_PRIVATE. ConfigureService uses putBoolean and getBoolean to keep its activation
 * flag across launches.
 */
package cn.jj.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preferences 读写工具
 */
public class PrefsUtil {

    /**
     * 写入整型值
     * @param context
     * @param fileName
     * @param key
     * @param value
     * @return
     */
    public static boolean putInt(Context context, String fileName, String key, int value) {
        // commit writes to disk before returning and reports whether the write succeeded. Each
        // call opens its own editor, so writes are never batched.
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, 0).edit();
        return editor.putInt(key, value).commit();
    }

    /**
     * 写入字符串
     * @param context
     * @param fileName
     * @param key
     * @param value
     * @return
     */
    public static boolean putString(Context context, String fileName, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, 0).edit();
        return editor.putString(key, value).commit();
    }

    /**
     * 写入布尔值
     * @param context
     * @param fileName
     * @param key
     * @param value
     * @return
     */
    public static boolean putBoolean(Context context, String fileName, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, 0).edit();
        return editor.putBoolean(key, value).commit();
    }

    /**
     * The last argument is the default, returned when the key is missing. If the key was stored
     * with a different type, SharedPreferences throws ClassCastException.
     */
    public static int getInt(Context context, String fileName, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(fileName, 0);
        return prefs.getInt(key, value);
    }

    public static String getString(Context context, String fileName, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(fileName, 0);
        return prefs.getString(key, value);
    }

    public static boolean getBoolean(Context context, String fileName, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(fileName, 0);
        return prefs.getBoolean(key, value);
    }
}
