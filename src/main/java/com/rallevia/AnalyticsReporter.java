/*
 * Builds a launch-statistics JSON record and uploads it through MisUploader, repeating every hour.
 * The single instance, created by the first getInstance call, increments a stored launch counter
 * and records the first-install time through CrashDatabaseManager, then uses both values in every
 * report. schedule() posts a PeriodicReportTask on the handler, and that task calls report() and
 * then reposts itself. AnalyticsUploadCallback only logs the success.
 */
package com.rallevia;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsReporter {

    private long launchIndex;
    private Context context;
    private static AnalyticsReporter instance;
    private long installTime;
    Handler handler;
    private Runnable reportTask;

    private AnalyticsReporter(Context context) {

        this.context = context;

        // 启动次数 +1
        CrashDatabaseManager dbMgr = CrashDatabaseManager.getInstance(this.context);
        // The stored counter is set to 1 on the first launch and incremented on each later one,
        // but launchIndex keeps the value read before the write: the first launch reads 0, saves 1
        // and reports 0, and the second reads 1, saves 2 and reports 1.
        long channelId = dbMgr.getChannelId();
        if (channelId == 0L) {
            dbMgr.saveChannelId(1L);
        } else {
            dbMgr.resetChannelId(channelId + 1L);
        }

        this.launchIndex = channelId;

        // 只在第一次安装统计一次
        CrashDatabaseManager installDbMgr = CrashDatabaseManager.getInstance(this.context);
        // Zero means no install time is stored yet, so the current time is saved once and then
        // reused on every later launch.
        long time = installDbMgr.getSecondaryChannelId();
        if (time == 0L) {
            time = System.currentTimeMillis();
            installDbMgr.saveSecondaryChannelId(time);
        }
        this.installTime = time;

        // The no-argument Handler binds to the calling thread's Looper, so the first getInstance
        // call must come from a thread that has one.
        this.handler = new Handler();
        this.reportTask = new PeriodicReportTask(this);

    }

    public static AnalyticsReporter getInstance(Context context) {

        synchronized (AnalyticsReporter.class) {
            if (instance == null) {
                instance = new AnalyticsReporter(context);
            }

            return instance;
        }
    }

    public final void schedule() {
        this.handler.post(this.reportTask);
    }

    public final void report() {
        try {
            AppInfo localAppInfo = AppInfo.getInstance(this.context);
            // 接入侧应用信息
            long appId = localAppInfo.getAppId();
            // 接入测 appchannel 信息
            String appChannel = localAppInfo.appChannel;
            // App 的版本号
            String appVersion = localAppInfo.appVersion;
            // 设备编号
            String deviceId = localAppInfo.getDeviceId();
            JSONObject launchInfo = new JSONObject();
            launchInfo.put("appid", appId);
            //  发送平台 Android 1
            launchInfo.put("plateform", 1);
            launchInfo.put("appChannel", appChannel);
            launchInfo.put("appVersion", appVersion);
            launchInfo.put("deviceID", deviceId);
            launchInfo.put("launchIndex", launchIndex);
            launchInfo.put("runIndex", 0);
            launchInfo.put("installTime", installTime);
            // 发送统计信息的时间
            launchInfo.put("timeSlot", System.currentTimeMillis());

            // The record is sent as the bytes of its JSON text in the platform default charset.
            byte[] postData = launchInfo.toString().getBytes();
            HashMap parameters = new HashMap(5);
            // 统计用 appid
            parameters.put("appid", "YOUR_APP_ID");
            parameters.put("appkey", "YOUR_APP_KEY");
            Logger.debug("Send Analytics info:" + postData.length);
            Callback callback = new AnalyticsUploadCallback(this);
            MisUploader.createInstance(this.context).uploadJson(postData, callback, parameters);
        } catch (JSONException e) {
            if (Logger.errorException(e)) {
                e.printStackTrace();
            }
        }
    }

}
