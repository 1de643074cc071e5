/*
 * Sends log lines to android.util.Log: info and debug messages print only while the SessionInfo
 * given to setConfig reports started, and errors print regardless.
 */
package cn.jj.analytics.core;

import android.util.Log;

public class Logger {
    /**
     * Static, so the last setConfig call from any instance applies.
     */
    private static SessionInfo config = null;

    public static void setConfig(SessionInfo config) {
        Logger.config = config;
    }

    /*
     * log print
     */
    public static void logInfo(String tag, String msg) {
        // Before setConfig the null config throws inside the try, so the message is dropped and a
        // stack trace is printed instead.
        try {
            if (Logger.config.isStarted()) {
                Log.i(tag, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints at info level, the same as logInfo.
     */
    public static void logDebug(String tag, String msg) {
        try {
            if (Logger.config.isStarted()) {
                Log.i(tag, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * for error
     */
    public static void logError(String tag, String msg) {
        try {
            Log.e(tag, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
