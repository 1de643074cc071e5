/*
 * Collects the app, device and process facts a crash report sends, in one instance built from the
 * application context at the first getInstance(Context). The fixed facts come from the manifest
 * meta-data that CrashMetaData reads, the package and Build. The public fields are mutable state
 * that other crash code updates, such as foreground times, user id, scene tags and the key-value
 * maps. Getters such as the network type, CPU and storage totals read live values each time they
 * are called.
 */
package com.rallevia;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import cn.jj.analytics.utils.SystemInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * What a crash report tells of the app, the device and this process: filled from the app's
 * package, the device and the manifest meta-data CrashMetaData reads.
 */
public final class AppInfo {
    private static AppInfo instance;

    private final Context context;
    private final long appId;

    public String packageName;
    public String appName;
    public String appVersion;
    public String appChannel;
    public boolean debugMode;
    /**
     * These Build values are read once, when the instance is built.
     */
    public String os = "Android " + Build.VERSION.RELEASE;
    public String phoneModel = Build.MODEL;
    public String phoneBrand = Build.BRAND;
    /** Set by NativeCrashHandler.register from the native library. */
    public String nativeVersion;
    public String nativeSymbolVersion;
    public String javaSymbolVersion;
    public String activityName;
    /**
     * Starts as "" rather than null, so a report can send it before any user is set.
     */
    public String userId = "";

    /**
     * Set when the single instance is built, so it marks the first getInstance(Context) call;
     * getSessionId returns it.
     */
    public final long startTime = System.currentTimeMillis();
    public long resumedTime;
    public long pausedTime;
    public long lastForegroundTime;
    public long runningTime;
    public boolean foreground;
    /**
     * Both scene tags start at -1 until other code sets them.
     */
    public int userSceneTagId = -1;
    public int serverSceneTag = -1;
    /**
     * Final maps handed out by reference through the getters below; callers add to them in place.
     */
    public final Map<String, String> userKeyValues = new HashMap<String, String>();
    public final Map<String, String> sdkData = new HashMap<String, String>();

    private AppInfo(Context context) {
        this.context = context;
        CrashMetaData metaData = new CrashMetaData(context);
        appId = metaData.appId;
        appChannel = metaData.channel;
        debugMode = metaData.debugEnabled;
        packageName = context.getPackageName();
        ApplicationInfo info = context.getApplicationInfo();
        appName = String.valueOf(info.loadLabel(context.getPackageManager()));
        // A version found in the meta-data takes precedence over the package's versionName.
        appVersion = metaData.version;
        if (appVersion == null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                appVersion = packageInfo.versionName;
            } catch (Throwable e) {
                Logger.warnException(e);
            }
        }
    }

    /**
     * The first context passed is kept.
     */
    public static synchronized AppInfo getInstance(Context context) {
        if (instance == null) {
            // Later calls ignore their context and return this instance.
            instance = new AppInfo(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Null until getInstance(Context) has run.
     */
    public static synchronized AppInfo getInstance() {
        return instance;
    }

    /** The version of this crash-reporting library. */
    public static String getSdkVersion() {
        return VersionInfo.version;
    }

    public long getAppId() {
        return appId;
    }

    public String getDeviceId() {
        // Read on each call from the shared device id, which may create and store a UUID the first
        // time.
        return cn.jj.util.DeviceInfo.getDeviceId(context);
    }

    /** This process's session: the time it started. */
    public long getSessionId() {
        return startTime;
    }

    public String getNetType() {
        return cn.jj.analytics.utils.DeviceInfo.getNetworkTypeName(context);
    }

    public String getRom() {
        return Build.DISPLAY;
    }

    public String getCpu() {
        return SystemInfo.getHardwareInfo();
    }

    public String getArchitecture() {
        return System.getProperty("os.arch");
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getUserId() {
        return userId;
    }

    public boolean isForeground() {
        return foreground;
    }

    /** Whether an su binary is on the device. */
    public boolean isRoot() {
        // Only these three folders are checked; an su binary anywhere else is not found.
        for (String dir : new String[] {"/system/bin/", "/system/xbin/", "/sbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public int getUserSceneTagId() {
        return userSceneTagId;
    }

    public int getServerSceneTag() {
        return serverSceneTag;
    }

    public Map<String, String> getUserKeyValueAll() {
        return userKeyValues;
    }

    public Map<String, String> getSdkDataMap() {
        return sdkData;
    }

    public long getRamTotal() {
        return SystemInfo.getMemoryTotal();
    }

    public long getRomTotal() {
        return SystemInfo.getStorageTotal();
    }

    public long getSdTotal() {
        return DeviceInfo.getSdTotal();
    }
}
