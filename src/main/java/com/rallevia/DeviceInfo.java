/*
 * Reads available memory from the kernel's meminfo file, and free and total space of the internal
 * data folder and external storage through StatFs. Each reader turns any failure into -1, so a
 * crash record always gets a number.
 */
package com.rallevia;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Device figures recorded with a crash. Sizes are in bytes, -1 when unknown.
 */
public final class DeviceInfo {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * MemAvailable from /proc/meminfo.
     */
    public static long getRamAvail() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            try {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (line.startsWith("MemAvailable:")) {
                        // A line such as "MemAvailable:   123456 kB" splits on whitespace into the
                        // label, the number and the unit; the number is in kilobytes, so 123456
                        // becomes 126418944 bytes.
                        return Long.parseLong(line.split("\\s+")[1]) * 1024L;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Throwable e) {
            Logger.warnException(e);
        }
        // Also reached when the file has no MemAvailable line.
        return -1L;
    }

    public static long getRomAvail() {
        return availableBytes(Environment.getDataDirectory());
    }

    public static long getSdAvail() {
        StatFs sd = sdCard();
        return sd == null ? -1L : sd.getAvailableBytes();
    }

    static long getSdTotal() {
        StatFs sd = sdCard();
        return sd == null ? -1L : sd.getTotalBytes();
    }

    /** The external storage, or null when it is not mounted or cannot be read. */
    private static StatFs sdCard() {
        // Unmounted or absent external storage returns null here, which both callers turn into -1
        // without asking StatFs.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        try {
            return new StatFs(Environment.getExternalStorageDirectory().getPath());
        } catch (Throwable e) {
            return null;
        }
    }

    static long availableBytes(File path) {
        try {
            // StatFs throws on a path it cannot stat; that is caught and becomes -1.
            return new StatFs(path.getPath()).getAvailableBytes();
        } catch (Throwable e) {
            return -1L;
        }
    }
}
