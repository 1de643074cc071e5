/*
 * Holds the user log's shared state (lock, file, path and pending buffer); getLog reads the file
 * and the buffer under the lock.
 */
package com.rallevia;

/**
 * The app's own log kept with a crash: text waits in buffer until LogWriteTask appends it to the
 * file at logPath.
 */
public final class UserLogger {
    public static final Object lock = new Object();
    public static LogFile logFile = null;
    public static String logPath = null;
    public static final StringBuffer buffer = new StringBuffer();

    /**
     * What the file holds, then what still waits in the buffer.
     */
    public static String getLog() {
        synchronized (lock) {
            // With no file, or one that cannot be read, only the buffer is returned; the file's
            // bytes are decoded with the platform charset.
            byte[] saved = logFile == null || logFile.file == null ? null : StringUtils.readFile(logFile.file.getPath());
            return (saved == null ? "" : new String(saved)) + buffer;
        }
    }
}
