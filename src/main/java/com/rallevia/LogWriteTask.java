/*
 * Flushes UserLogger.buffer to the log file while holding UserLogger.lock. The file is created on
 * the first run, and a fresh file is started whenever the current one plus the buffer would exceed
 * maxFileSize.
 */
package com.rallevia;

/**
 * 日志写入线程
 */
final class LogWriteTask implements Runnable {

    @Override
    public final void run() {
        synchronized (UserLogger.lock) {
            try {
                if (UserLogger.logFile == null) {
                    UserLogger.logFile = new LogFile(UserLogger.logPath);
                } else if (UserLogger.logFile.file == null || ((UserLogger.logFile.file.length() + UserLogger.buffer.length()) > UserLogger.logFile.maxFileSize)) {
                    UserLogger.logFile.createFile();
                }
                if (UserLogger.logFile.appendToFile(UserLogger.buffer.toString())) {
                    // The buffer is cleared only after a successful append, so text that failed to
                    // write is retried on the next run.
                    UserLogger.buffer.setLength(0);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
