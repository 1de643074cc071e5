/*
 * Holds one native or Java crash report. The constructor copies app, device and user details from
 * the AppInfo singleton, and the caller then fills in the crash-specific fields such as the stack,
 * logs and dump. packSerialize turns the whole object into gzip-compressed bytes behind a fixed
 * text prefix. Transient fields are left out of that form, so the timing values, three of the maps
 * and the Base64 and extra byte fields exist only in memory, while nativeMiniDump and javaStackMap
 * travel with the bytes.
 */
package com.rallevia.bugly.bean;

import com.rallevia.AppInfo;
import com.rallevia.GzipCompressor;
import com.rallevia.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

public class CrashDetailBean implements Serializable {
    // 线程
    public String threadName = null;
    // 界面
    public String activityName;
    // 网络类型
    public String netType = null;
    // 崩溃ID
    public String crashUUID = UUID.randomUUID().toString();
    // 崩溃原因
    public String crashSignal = null;
    public String crashMessage = null;
    public String crashStack = null;
    // 系统日志
    public String systemLog = null;
    // 用户日志
    public String userLog = null;
    // native堆栈文件路径
    public String clientDumpPath = null;
    // native堆栈内容
    public transient String nativeMiniDumpBase64 = null;
    // 场景标识
    public int userSceneTagId = -1;
    public int serverSceneTag = -1;
    public int sceneTag = 0;
    // 崩溃类型
    public int crashType = 1;
    public String appID;
    public String appVersion;
    public String appChannel;
    public String appName;
    // 包名
    public String packageName;
    public String deviceOS;
    public String buglyNdkVersion;
    public String buglySdkVersion;
    public String deviceID;
    public String deviceCountry;
    public String deviceRom;
    public String deviceModel;
    public String deviceCpu;
    public String deviceArchitecture;
    /**
     * -1 marks a size or counter that was never filled in; the constructor sets the three totals,
     * while the three available values stay -1 unless a caller sets them.
     */
    public long ramTotal = -1L;
    public long romTotal = -1L;
    public long sdTotal = -1L;
    public long ramAvail = -1L;
    public long romAvail = -1L;
    public long sdAvail = -1L;
    public String userID;
    public boolean isRoot = false;
    public long crashCount = -1L;
    public long crashCounter = -1L;
    public long initTime = -1L;
    // 崩溃的时间
    public long errorTime = -1L;
    /**
     * These timing values are copied at construction, but as transient fields they are dropped by
     * packSerialize.
     */
    public transient long onActivityResumedTime = 0L;
    public transient long onActivityPausedTime = 0L;
    public transient long lastForegroundTime = 0L;
    public transient long activityRunningTime = 0L;
    public transient boolean isAppForeground = false;
    public boolean appIsDebugMode = false;
    public transient Map userExtraMap = null;
    public transient Map userKeyValueAll = null;
    public transient Map sdkDataMap = null;
    public Map javaStackMap = null;
    /**
     * Raw minidump bytes; unlike the Base64 field above, this is not transient, so it goes into
     * the serialized package.
     */
    public byte[] nativeMiniDump = null;
    public transient byte[] userExtraBytes = null;
    public String nativeSymbolVersion = null;
    public String javaSymbolVersion = null;

    public CrashDetailBean() {
        AppInfo appInfo = AppInfo.getInstance();
        packageName = appInfo.packageName;
        appName = appInfo.appName;
        deviceRom = appInfo.getRom();
        initTime = appInfo.startTime;
        isAppForeground = appInfo.isForeground();
        userSceneTagId = appInfo.getUserSceneTagId();
        serverSceneTag = appInfo.getServerSceneTag();
        userKeyValueAll = appInfo.getUserKeyValueAll();
        sdkDataMap = appInfo.getSdkDataMap();

        // Model and brand are joined by a single space, so model "M1" and brand "B2" give "M1 B2".
        deviceModel = appInfo.phoneModel + " " + appInfo.phoneBrand;
        deviceCpu = appInfo.getCpu();
        deviceArchitecture = appInfo.getArchitecture();

        activityName = appInfo.activityName;
        isRoot = appInfo.isRoot();
        onActivityResumedTime = appInfo.resumedTime;
        onActivityPausedTime = appInfo.pausedTime;
        lastForegroundTime = appInfo.lastForegroundTime;
        activityRunningTime = appInfo.runningTime;

        appID = String.valueOf(appInfo.getAppId());
        appChannel = appInfo.appChannel;
        appIsDebugMode = appInfo.debugMode;

        deviceOS = appInfo.os;
        // Falls back to "unknown" when no native version has been recorded yet;
        // NativeCrashHandler.register sets that value once the native side returns it.
        buglyNdkVersion = (appInfo.nativeVersion != null ? appInfo.nativeVersion : "unknown");
        buglySdkVersion = AppInfo.getSdkVersion();
        deviceID = appInfo.getDeviceId();
        appVersion = appInfo.appVersion;
        deviceCountry = appInfo.getCountry();
        userID = appInfo.getUserId();

        ramTotal = appInfo.getRamTotal();
        romTotal = appInfo.getRomTotal();
        sdTotal = appInfo.getSdTotal();

        nativeSymbolVersion = appInfo.nativeSymbolVersion;
        javaSymbolVersion = appInfo.javaSymbolVersion;

        sceneTag = appInfo.getUserSceneTagId();
    }

    public byte[] packSerialize() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(buffer);
                // Writes every non-transient field through Java serialization; a value in
                // javaStackMap that cannot be serialized raises an IOException, which ends in the
                // null return below.
                oos.writeObject(this);
                oos.flush();
                byte[] bytes = buffer.toByteArray();
                buffer.close();
                byte[] compressResult = new GzipCompressor().compress(bytes);
                // getBytes uses the platform default charset; the marker is plain ASCII, so it
                // yields seven bytes, one per character.
                byte[] prefix = "JJSecA2".getBytes();
                // The package is the prefix followed by the compressed data, so a 100-byte
                // compressed body gives a 107-byte result.
                byte[] packbytes = new byte[compressResult.length + prefix.length];
                System.arraycopy(prefix, 0, packbytes, 0, prefix.length);
                System.arraycopy(compressResult, 0, packbytes, prefix.length, compressResult.length);
                return packbytes;
            } catch (IOException ex) {
                // Serialization or compression failures are logged and returned as null, meaning
                // there is no package to send.
                Logger.errorException(ex);
                return null;
            }
        } catch (Exception ex) {
            // Any other exception also yields null, but nothing is logged.
            return null;
        }
    }
}
