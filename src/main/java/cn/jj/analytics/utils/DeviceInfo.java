/*
 * Gathers device and app facts for analytics records, mostly by forwarding to
 * cn.jj.util.DeviceInfo and SystemInfo, and keeps a first-day flag in its own preferences file.
 * Network kinds become names, IMSI prefixes become carrier names, and two integers are read from
 * the manifest meta-data, with 0 when they are absent.
 */
package cn.jj.analytics.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.jj.util.PackageUtils;
import cn.jj.util.PrefsUtil;

import java.io.File;

/**
 * Device facts for the analytics records; the identifiers come from cn.jj.util.DeviceInfo.
 */
public class DeviceInfo {

    private static final String PREFS = "cn.jj.analytics.device";

    /**
     * A folder of the app's own that holds the analytics data files and nothing else.
     */
    public static String getDataPath(Context context) {
        // The folder sits under the app's private files directory. "" comes back when
        // createDirectory reports failure, so callers have to treat an empty path as having no
        // storage.
        File dir = new File(context.getFilesDir(), "jj_analytics_data");
        return FileUtils.createDirectory(dir.getAbsolutePath()) ? dir.getAbsolutePath() : "";
    }

    public static boolean isNetworkConnected(Context context) {
        return SystemInfo.isNetworkConnected(context);
    }

    /**
     * "WIFI", "2G", "3G", "4G", or "UNKNOWN" when there is no network or its kind is unknown.
     */
    public static String getNetworkTypeName(Context context) {
        // NETWORK_NONE and any value not listed here fall to UNKNOWN.
        switch (cn.jj.util.DeviceInfo.getNetworkType(context)) {
            case cn.jj.util.DeviceInfo.NETWORK_WIFI:
                return "WIFI";
            case cn.jj.util.DeviceInfo.NETWORK_2G:
                return "2G";
            case cn.jj.util.DeviceInfo.NETWORK_3G:
                return "3G";
            case cn.jj.util.DeviceInfo.NETWORK_4G:
                return "4G";
            default:
                return "UNKNOWN";
        }
    }

    public static boolean isFirstDay(Context context) {
        // Defaults to true, so a fresh install reports its first day until markNotFirstDay writes
        // false; nothing here sets the flag back.
        return PrefsUtil.getBoolean(context, PREFS, "first_day", true);
    }

    public static void markNotFirstDay(Context context) {
        PrefsUtil.putBoolean(context, PREFS, "first_day", false);
    }

    public static String getDeviceId(Context context) {
        return cn.jj.util.DeviceInfo.getDeviceId(context);
    }

    public static String getImei(Context context) {
        return cn.jj.util.DeviceInfo.getImei(context);
    }

    public static String getMacAddress(Context context) {
        return cn.jj.util.DeviceInfo.getMacAddress(context);
    }

    public static boolean checkPermission(Context context, String permission) {
        // Checks both the calling process and this app, so the result is true whenever the app
        // itself holds the permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The carrier named by the MCC and MNC at the head of an IMSI.
     */
    public static String getCarrierName(String imsi) {
        // Only the first five digits are compared. An IMSI that matches none of the lists,
        // including the "" getImsi returns when the system withholds it, gives UNKNOWN.
        if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46004")
                || imsi.startsWith("46007") || imsi.startsWith("46008")) {
            return "China Mobile";
        } else if (imsi.startsWith("46001") || imsi.startsWith("46006") || imsi.startsWith("46009")) {
            return "China Unicom";
        } else if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
            return "China Telecom";
        }
        return "UNKNOWN";
    }

    public static int getPackageId(Context context) {
        Bundle metaData = PackageUtils.getMetaData(context);
        // Missing meta-data and a missing key both give 0.
        return metaData == null ? 0 : metaData.getInt("cn.jj.sdk.packageid", 0);
    }

    public static int getPromoteId(Context context) {
        Bundle metaData = PackageUtils.getMetaData(context);
        return metaData == null ? 0 : metaData.getInt("cn.jj.sdk.promoteid", 0);
    }
}
