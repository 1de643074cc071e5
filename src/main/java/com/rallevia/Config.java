/*
 * Holds the logcat command and the stack-depth limit used when a crash is collected. ensureInit
 * fills in the defaults only while the log arguments are still null.
 */
package com.rallevia;

/**
 * What is collected with a crash.
 */
public final class Config {
    /**
     * logcat arguments for the system log kept with a crash: its newest lines.
     */
    public static String[] SYSTEM_LOG_ARG = null;

    /**
     * Most stack frames kept for each Java thread.
     */
    public static int JAVA_STACK_ARG = 0;

    public static synchronized void ensureInit() {
        // Only the log arguments are checked, so if SYSTEM_LOG_ARG was set beforehand,
        // JAVA_STACK_ARG stays 0.
        if (SYSTEM_LOG_ARG == null) {
            // Dumps the log and exits, with thread and time on each line, keeping only the newest
            // 200 lines.
            SYSTEM_LOG_ARG = new String[] {"logcat", "-d", "-v", "threadtime", "-t", "200"};
            JAVA_STACK_ARG = 30;
        }
    }
}
