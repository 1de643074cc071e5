/*
 * tryLock takes a non-blocking exclusive lock on a file named after the lock in the files folder
 * and keeps it in a static map by name. unlock takes the lock out of that map, releases it and
 * closes its channel. The class monitor makes the two methods run one at a time within a process.
 */
package com.rallevia;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.HashMap;

/**
 * Named locks shared by every process of the app: each is an exclusive lock on a file in the
 * app's files folder, released by unlock or when the process ends.
 */
public final class LockUtil {
    private static final HashMap<String, FileLock> locks = new HashMap<String, FileLock>();

    /**
     * Returns false at once when the lock is held, by this process or another.
     */
    public static synchronized boolean tryLock(Context context, String name) {
        // Checked before touching the file because asking this JVM for a lock it already holds
        // throws OverlappingFileLockException instead of returning null.
        if (locks.containsKey(name)) {
            return false;
        }
        try {
            File file = new File(context.getFilesDir(), name + ".lock");
            FileLock lock = new RandomAccessFile(file, "rw").getChannel().tryLock();
            // A null lock means another process holds the file.
            if (lock == null) {
                return false;
            }
            locks.put(name, lock);
            return true;
        } catch (Throwable e) {
            Logger.warnException(e);
            return false;
        }
    }

    public static synchronized void unlock(Context context, String name) {
        FileLock lock = locks.remove(name);
        // Unlocking a name that was never locked, or is already unlocked, does nothing.
        if (lock == null) {
            return;
        }
        try {
            lock.release();
            lock.channel().close();
        } catch (Throwable e) {
            Logger.warnException(e);
        }
    }
}
