/*
 * Sends messages to Android logcat under a shared tag and returns true only when something was
 * logged; callers use that result to decide whether to also print a stack trace. Setting enabled
 * to false silences every method and makes each return false.
 */
package com.rallevia;

import android.util.Log;

import java.util.Locale;

/**
 * 日志控制台输出
 */
public final class Logger {
    public static String initTag = "JJBuglyInit";
    public static String tag = "JJBugly";
    public static boolean enabled = true;
    private static String infoTag = "JJBugly";

    /**
     * Type codes are 0 info, 1 debug, 2 warn, 3 error and 5 info under infoTag; 4 and any unknown
     * code log nothing. Formatting with Locale.US happens only when params are given, so with no
     * params a message containing % is printed as is.
     */
    private static boolean logInternal(int logType, String msg, Object... params) {
        if (!enabled) {
            return false;
        } else {
            if (msg == null) {
                msg = "null";
            } else if (params != null && params.length != 0) {
                msg = String.format(Locale.US, msg, params);
            }

            switch (logType) {
                case 0:
                    Log.i(tag, msg);
                    return true;
                case 1:
                    Log.d(tag, msg);
                    return true;
                case 2:
                    Log.w(tag, msg);
                    return true;
                case 3:
                    Log.e(tag, msg);
                    return true;
                case 4:
                default:
                    return false;
                case 5:
                    Log.i(infoTag, msg);
                    return true;
            }
        }
    }

    /**
     * The class name is formatted in first and the result is formatted again with params, so a %
     * in the caller's msg still acts as a format specifier when params are passed.
     */
    public static boolean infoTagged(Class tagClass, String msg, Object... params) {
        return logInternal(0, String.format(Locale.US, "[%s] %s", tagClass.getSimpleName(), msg), params);
    }

    public static boolean info(String msg, Object... params) {
        return logInternal(0, msg, params);
    }

    /**
     * Logs the full stack trace text as a warning; the empty params array keeps % characters in
     * the trace from being read as format specifiers.
     */
    public static boolean warnException(Throwable throwable) {
        return !enabled ? false : logInternal(2, StringUtils.getStackTrace(throwable), new Object[0]);
    }

    public static boolean debugTagged(Class tagClass, String msg, Object... params) {
        return logInternal(1, String.format(Locale.US, "[%s] %s", tagClass.getSimpleName(), msg), params);
    }

    public static boolean infoSystem(String msg, Object... params) {
        return logInternal(5, msg, params);
    }

    public static boolean errorException(Throwable throwable) {
        return !enabled ? false : logInternal(3, StringUtils.getStackTrace(throwable), new Object[0]);
    }

    public static boolean debug(String msg, Object... params) {
        return logInternal(1, msg, params);
    }

    public static boolean warning(String msg, Object... params) {
        return logInternal(2, msg, params);
    }

    public static boolean error(String msg, Object... params) {
        return logInternal(3, msg, params);

    }
}
