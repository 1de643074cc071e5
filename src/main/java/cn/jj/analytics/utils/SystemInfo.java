/*
 * Static helpers that report device hardware, memory, storage and connectivity. The byte totals
 * are meant for formatSize, which turns them into short strings like "1.95GB".
 */
package cn.jj.analytics.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;

public class SystemInfo {

    public static long getMemoryTotal() {
        // Only the first line of meminfo is read, expected to look like "MemTotal: 2048000 kB".
        // Splitting on whitespace gives three parts, so parts[1] (2048000 kB) times 1024 gives
        // 2097152000 bytes. On an IOException the result stays 0.
        String path = "/proc/meminfo";
        String firstLine = null;
        long totalRam = 0L;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader br = new BufferedReader(fileReader, 8192);
            firstLine = br.readLine();
            String[] parts = firstLine.split("\\s+");
            // value is given in kB
            if (parts != null && parts.length > 2) {
                totalRam = Integer.valueOf(parts[1]).longValue() * 1024L;
            }
            br.close();
        } catch (IOException e) {
        }
        return totalRam;
    }

    public static String formatSize(long size) {
        String unit = null;
        float scaled = size;
        // Divides by 1024 for each unit step. For example, 2097152000 becomes 2048000 KB, then
        // 2000 MB, then 1.953125 GB, printed as "1.95GB". Values under 1024 get no unit, so 512
        // becomes "512.00".
        if (size >= 1024) {
            scaled = size/1024f;// K
            unit = "KB";
            if (scaled >= 1024) {
                scaled = scaled/1024;// M
                unit = "MB";
            }
            if (scaled >= 1024) {
                scaled = scaled/1024;// G
                unit = "GB";
            }
        }

        // Always two decimals and at least one integer digit, with no space before the unit.
        DecimalFormat df = new DecimalFormat("#0.00");
        StringBuilder sb = new StringBuilder(df.format(scaled));
        if (unit != null) {
            sb.append(unit);
        }
        return sb.toString();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        // Returns true only when an active network exists and reports that it is connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        return false;
    }

    public static long getStorageTotal() {
        File path = Environment.getDataDirectory();
        // Total size of the data partition, block count times block size, which counts the whole
        // partition and not only the free space.
        StatFs statFs = new StatFs(path.getPath());
        long blockSize = statFs.getBlockSize();
        long blockCount = statFs.getBlockCount();
        return blockCount*blockSize;
    }


    /**
     * Joins the board and hardware names with a hyphen, giving "BOARD-HARDWARE".
     */
    public static String getHardwareInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append(android.os.Build.BOARD).append("-");
        builder.append(android.os.Build.HARDWARE);
        return builder.toString();
    }
}
