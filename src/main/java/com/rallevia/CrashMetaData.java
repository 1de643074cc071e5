/*
 * Reads the app id, channel, version and debug flag from the application's manifest meta-data
 * once, in the constructor. Any failure is caught and logged, which leaves the defaults: appId 0,
 * channel and version null, and debug off. The getters return the stored values, but each logs an
 * error to the init tag while its value is still unset.
 */
package com.rallevia;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

final class CrashMetaData {

    public long appId;

    public String channel = null;

    public String version = null;

    public boolean debugEnabled = false;

    public CrashMetaData(Context context) {
        try {
            // Flag 128 is PackageManager.GET_META_DATA; without it metaData would be null and
            // every field would keep its default.
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), 128);

            if (appInfo.metaData != null) {
                appInfo.metaData.get("BUGLY_DISABLE");
                Object appIdObj = appInfo.metaData.get("BUGLY_APPID");
                if (appIdObj != null) {
                    try {
                        // The value may arrive as a number or a string, so it goes through
                        // toString first; a non-numeric value is logged and appId stays 0.
                        this.appId = Long.parseLong(appIdObj.toString());
                    } catch (NumberFormatException e) {
                        Log.e(Logger.initTag, "[initCrashReport] Invalid Appid from Manifest " + e.toString());
                    }
                }

                Object channelObj = appInfo.metaData.get("BUGLY_APP_CHANNEL");
                if (channelObj != null) {
                    this.channel = channelObj.toString();
                }

                Object versionObj = appInfo.metaData.get("BUGLY_APP_VERSION");
                if (versionObj != null) {
                    this.version = versionObj.toString();
                }

                Object debugObj = appInfo.metaData.get("BUGLY_ENABLE_DEBUG");
                if (debugObj != null) {
                    // Only a case-insensitive "true" turns debug on; any other value turns it off.
                    this.debugEnabled = "true".equalsIgnoreCase(debugObj.toString());
                }
            }
        } catch (Throwable e) {
            if (!Logger.warnException(e)) {
                e.printStackTrace();
            }
        }
    }

    public final long getAppId() {
        // Zero counts as unset because it is also what remains when the key is absent or parsing
        // failed.
        if (this.appId == 0L) {
            Log.e(Logger.initTag, "[initCrashMonitor] meta data of BUGLY_APPID in AndroidManifest.xml must be set.");
        }

        return this.appId;
    }

    public final String getChannel() {
        if (this.channel == null) {
            Log.e(Logger.initTag, "[initCrashMonitor] meta data of BUGLY_APPID in AndroidManifest.xml must be set.");
        }

        return this.channel;
    }

    public final String getVersion() {
        if (this.version == null) {
            Log.e(Logger.initTag, "[initCrashMonitor] meta data of BUGLY_APPID in AndroidManifest.xml must be set.");
        }

        return this.version;
    }
}
