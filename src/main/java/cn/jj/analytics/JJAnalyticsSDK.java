/*
 * A static facade that keeps one shared Tracker, created by init, and forwards each public call to
 * it. Every forwarding method first checks that the shared field is set; if it is not, it logs an
 * error under the tag "JA.JJAnalyticsSDK" and does nothing, and getDeviceId returns null. init
 * must therefore succeed before any other call has an effect, and it fails without creating
 * anything when the network check reports no connection. No synchronization guards the shared
 * field.
 */
package cn.jj.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.jj.analytics.api.Tracker;
import cn.jj.analytics.utils.SystemInfo;

import java.util.Map;

public class JJAnalyticsSDK {

    /**
     * Null until the first successful init; nothing in this class sets it back to null, so later
     * init calls reuse the same Tracker.
     */
    private static Tracker instance;

    /**
     * 启用友盟统计
     *
     * @param channel 渠道
     */
    public static void enableUMeng(String appKey, String channel) {
        if (instance != null) {
            // Both arguments go unchanged to setProperty; nothing here checks them for null or
            // empty.
            instance.setProperty(appKey, channel);
        } else {
            Log.e("JA.JJAnalyticsSDK", "enableUMeng faield, init function is not called before!!!");
        }
    }

    /**
     * 页面统计：进入指定游戏子页面
     *
     * @param gamePage 页面ID
     */
    public static void enterGamePage(int gamePage) {
        if (instance != null) {
            instance.onEnterGamePage(gamePage);
        } else {
            Log.e("JA.JJAnalyticsSDK", "enterGamePage faield, init function is not called before!!!");
        }
    }

    /**
     * 页面统计：进入登录
     */
    public static void enterLoginPage() {
        if (instance != null) {
            instance.onEnterLoginPage();
        } else {
            Log.e("JA.JJAnalyticsSDK", "enterLoginPage faield, init function is not called before!!!");
        }
    }

    /**
     * 统计点击行为
     *
     * @param context 应用的Context
     * @param eventId 事件ID
     */
    public static void event(Context context, String eventId) {
        if (instance != null) {
            // This overload has no label, so it goes to onEventWithFlag with a fixed false flag
            // rather than to onEvent.
            instance.onEventWithFlag(context, eventId, false);
        } else {
            Log.e("JA.JJAnalyticsSDK", "event faield, init function is not called before!!!");
        }
    }

    /**
     * 统计点击行为
     *
     * @param context 应用的Context
     * @param eventId 事件ID
     * @param label   自定义事件名称
     */
    public static void event(Context context, String eventId, String label) {
        if (instance != null) {
            instance.onEvent(context, eventId, label);
        } else {
            Log.e("JA.JJAnalyticsSDK", "event faield, init function is not called before!!!");
        }
    }

    /**
     * 统计点击行为
     *
     * @param context 应用的Context
     * @param eventId 事件ID
     * @param map     参数
     */
    public static void event(Context context, String eventId, Map<String, String> map) {
        if (instance != null) {
            instance.onEventWithParams(context, eventId, map);
        } else {
            Log.e("JA.JJAnalyticsSDK", "event faield, init function is not called before!!!");
        }
    }

    /**
     * 统计即时数据
     * @param context 应用的Context
     * @param eventId 事件ID
     * @param map     参数
     */
    public static void eventRealtimeUpload(Context context, String eventId, Map<String, String> map) {
        if (instance != null) {
            // Goes to onEventImmediate instead of onEventWithParams; the failure log text matches
            // the other event overloads, so the log cannot tell them apart.
            instance.onEventImmediate(context, eventId, map);
        } else {
            Log.e("JA.JJAnalyticsSDK", "event faield, init function is not called before!!!");
        }
    }

    /**
     * 获取设备ID
     */
    public static String getDeviceId() {
        // Stays null when init has not run, so callers must handle a null device ID.
        String result = null;
        if (instance != null) {
            result = instance.getSessionId();
        } else {
            Log.e("JA.JJAnalyticsSDK", "getDeviceId faield, init function is not called before!!!");
        }
        return result;
    }

    /**
     * 初始化
     * 重复调用时只更新渠道号
     *
     * @param appId   应用ID
     * @param channel 渠道
     */
    public static boolean init(Context context, int appId, String channel) {
        // The network check runs before everything else, so an offline call returns false even
        // when a Tracker already exists, and any channel passed in that call is dropped.
        if (!SystemInfo.isNetworkConnected(context)) {
            Log.e("JA.JJAnalyticsSDK", "init faield, no connect network!");
            return false;
        }

        // Only the first successful call uses appId; later calls ignore it and can change only the
        // channel.
        if (instance == null) {
            instance = Tracker.getInstance(context, appId, channel);
        } else {
            // A later call changes the channel only when it is non-empty and differs from this
            // literal, e.g. init(ctx, 5, "abc") after an earlier init calls setChannel("abc"),
            // while init(ctx, 5, "") keeps the current channel.
            if (!TextUtils.isEmpty(channel) && !channel.equals("JJGameSDK_Analysis_Channel")) {
                setChannel(channel);
            }
        }
        // Also true when a repeated call skipped the channel update.
        return true;
    }

    /**
     * 在Application或activity的onPause()方法中调用
     */
    public static void onPause(Context context) {
        if (instance != null) {
            // Pair each call with onResume so the Tracker sees both sides of the lifecycle.
            instance.onPause(context);
        } else {
            Log.e("JA.JJAnalyticsSDK", "onPause faield, init function is not called before!!!");
        }
    }

    /**
     * 在Application或activity的onResume()方法中调用
     */
    public static void onResume(Context context) {
        if (instance != null) {
            instance.onResume(context);
        } else {
            Log.e("JA.JJAnalyticsSDK", "onResume faield, init function is not called before!!!");
        }
    }

    /**
     * 游戏更新完毕时调用，包含两个参数
     *
     * @param oldVersion 旧版本号
     * @param newVersion 新版本号
     */
    public static void onUpgradeEnd(int oldVersion, int newVersion) {
        if (instance != null) {
            // The old and new version numbers are passed in that order.
            instance.onUpgrade(oldVersion, newVersion);
        } else {
            Log.e("JA.JJAnalyticsSDK", "onUpgradeEnd faield, init function is not called before!!!");
        }
    }

    /**
     * 游戏开始更新时调用
     */
    public static void onUpgradeStart() {
        if (instance != null) {
            // Call before onUpgradeEnd; it forwards to onUpgradeReset with no arguments.
            instance.onUpgradeReset();
        } else {
            Log.e("JA.JJAnalyticsSDK", "onUpgradeStart faield, init function is not called before!!!");
        }
    }

    /**
     * 打开测试模式
     */
    public static void openTestMode() {
        if (instance != null) {
            // Turning on test mode is done by calling restart on the Tracker.
            instance.restart();
        } else {
            Log.e("JA.JJAnalyticsSDK", "openTestMode faield, init function is not called before!!!");
        }
    }

    /**
     * 修改运营渠道号
     */
    public static void setChannel(String channel) {
        if (instance != null) {
            // The new channel is passed to setUid; init also reaches this method for repeated
            // calls.
            instance.setUid(channel);
        } else {
            Log.e("JA.JJAnalyticsSDK", "setChannel faield, init function is not called before!!!");
        }
    }

    /**
     * 设置日志是否可见
     *
     * @param flag true可见，false不可见
     */
    public static void setLogEnabled(boolean flag) {
        if (instance != null) {
            // The flag is passed unchanged to setSendEnabled.
            instance.setSendEnabled(flag);
        } else {
            Log.e("JA.JJAnalyticsSDK", "setLogEnabled faield, init function is not called before!!!");
        }
    }

    /**
     * 设置发送数据的时间间隔
     *
     * @param interval 时间间隔
     */
    public static void setSendDataInterval(int interval) {
        if (instance != null) {
            // The interval is passed unchanged; no range or unit check happens here.
            instance.setFlushInterval(interval);
        } else {
            Log.e("JA.JJAnalyticsSDK", "setSendDataInterval faield, init function is not called before!!!");
        }
    }

    /**
     * 设置仅限在WIFI下发送数据
     *
     * @param flag 是否限制WIFI下发送
     */
    public static void setSendDataOnlyWifi(boolean flag) {
        if (instance != null) {
            // The flag is passed unchanged to setDebugMode.
            instance.setDebugMode(flag);
        } else {
            Log.e("JA.JJAnalyticsSDK", "setSendDataOnlyWifi faield, init function is not called before!!!");
        }
    }

    /**
     * 设置日志缓存写入文件的条件
     *
     * @param counts 缓存条数
     * @param minute 时间间隔
     */
    public static void setWriteLogCacheToFile(int counts, int minute) {
        if (instance != null) {
            // Count and minutes go to setRetryPolicy in that order, unchecked.
            instance.setRetryPolicy(counts, minute);
        } else {
            Log.e("JA.JJAnalyticsSDK", "setWriteLogCacheToFile faield, init function is not called before!!!");
        }
    }

    /**
     * 统计登陆行为
     */
    public static void userLogin(String userId) {
        if (instance != null) {
            // The user ID is passed unchanged, including null or empty values.
            instance.onLogin(userId);
        } else {
            Log.e("JA.JJAnalyticsSDK", "userLogin faield, init function is not called before!!!");
        }
    }

    /**
     * 统计登出行为
     */
    public static void userLogout() {
        if (instance != null) {
            // Takes no user ID; it only forwards to onLogout.
            instance.onLogout();
        } else {
            Log.e("JA.JJAnalyticsSDK", "userLogout faield, init function is not called before!!!");
        }
    }
}
