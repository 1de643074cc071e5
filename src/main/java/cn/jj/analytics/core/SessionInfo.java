/*
 * Holds the per-app analytics session state and builds the JSON base for each event record.
 * Instances live in a static map keyed by application context. getOrCreate registers an instance
 * and getInstance only looks one up, so getOrCreate must run first. buildEventJson supplies the
 * per-event fields: session id, uid, timestamp and operation. getDeviceParams builds a device and
 * app description once and caches it until setIp or setChannel changes an input.
 */
package cn.jj.analytics.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import cn.jj.analytics.utils.DeviceInfo;
import cn.jj.analytics.utils.SystemInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SessionInfo {

    /**
     * Keyed by getApplicationContext(), so any Activity or Service of one app maps to the same
     * instance. All reads and writes hold this map's lock.
     */
    private static final Map<Context, SessionInfo> instances = new HashMap<>();

    private final Context context;
    /**
     * enabled, started and closed are flags that this class only stores and reports.
     */
    private boolean enabled;
    private boolean started;

    private String token;
    /**
     * Starts as an empty string and goes into each event record as session_id.
     */
    private String sessionId;//sessionid
    private String ip;
    private String channel;
    /**
     * Starts empty; event records carry whatever value was set last.
     */
    private String uid;
    private int appId;
    /**
     * Null until getDeviceParams first runs, and reset to null by setIp and setChannel.
     */
    private Map<String, String> cachedParams;
    private boolean closed;

    /**
     * Package-private; getOrCreate passes the application context, so the stored context is not
     * tied to an Activity.
     */
    SessionInfo(Context context, int appId, String channel) {
        this.context = context;
        enabled = true;
        started = false;
        sessionId = "";
        token = "";
        ip = "";
        this.channel = channel;
        uid = "";
        this.appId = appId;
        cachedParams = null;
        closed = false;
    }

    public static SessionInfo getInstance(Context context){
        // Returns null for a null context and also when no instance has been registered for that
        // application context.
        if (context == null) {
            return null;
        }

        SessionInfo sessionInfo = null;
        synchronized (instances) {
            Context appcontext = context.getApplicationContext();
            sessionInfo = instances.get(appcontext);
        }
        return sessionInfo;
    }

    /**
     * appId and channel are used only when creating; if an instance already exists they are
     * ignored and the existing values remain.
     */
    public static SessionInfo getOrCreate(Context context, int appId, String channel){
        if (context == null) {
            return null;
        }

        SessionInfo sessionInfo = null;
        synchronized (instances) {
            Context appContext = context.getApplicationContext();
            sessionInfo = instances.get(appContext);
            if (sessionInfo == null) {
                sessionInfo = new SessionInfo(appContext, appId, channel);
                instances.put(appContext, sessionInfo);
            }
        }
        return sessionInfo;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled(){
        return this.enabled;
    }

    public String getToken() {
        return this.token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public int getAppId() {
        return this.appId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setIp(String ip) {
        this.ip = ip;
        // The cache must be dropped because the ip entry is copied into it.
        cachedParams = null;
    }

    /**
     * Built once and then reused until setIp or setChannel drops it, so the next record built
     * carries the new value.
     */
    public Map<String, String> getDeviceParams(){
        // An empty cache would be rebuilt, though a built map always holds at least the fixed
        // entries, so in practice it is built once per reset.
        if (cachedParams != null && !cachedParams.isEmpty()) {
            return cachedParams;
        }

        Map<String, String> params = new HashMap<>();
        params.put("app_id", String.valueOf(appId));
        params.put("app_channel", channel == null ? "" : channel);
        // Fixed string; it is not read from the package.
        params.put("sdk_version", "1.3.0");
        params.put("os_name", "Android");
        params.put("os_version", Build.VERSION.RELEASE == null ? "UNKNOWN" : Build.VERSION.RELEASE);
        params.put("manufacturer", Build.MANUFACTURER == null ? "UNKNOWN" : Build.MANUFACTURER);
        if (TextUtils.isEmpty(Build.MODEL)) {
            params.put("model", "UNKNOWN");
        } else {
            params.put("model", Build.MODEL.trim());
        }
        // If the package lookup throws, app_version is simply left out of the map.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            params.put("app_version", info.versionName);
        } catch (final Exception e) {
            Log.i("JA.JJDataAPI", "Exception getting app version name", e);
        }

        // screen_height is first taken from DisplayMetrics and then replaced by the real display
        // size on API 17 or later. screen_width always stays the DisplayMetrics value.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        params.put("screen_height", String.valueOf(displayMetrics.heightPixels));
        params.put("screen_width", String.valueOf(displayMetrics.widthPixels));
        try {
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Point point = new Point();
                if (wm != null) {
                    wm.getDefaultDisplay().getRealSize(point);
                    params.put("screen_height", String.valueOf(point.y));
                }
            }
        } catch (Exception e) {
            params.put("screen_height", String.valueOf(displayMetrics.heightPixels));
        }

        // The carrier entry is added only when READ_PHONE_STATE is granted and the subscriber id
        // is non-empty. Any exception just leaves it out.
        if (DeviceInfo.checkPermission(context, "android.permission.READ_PHONE_STATE")) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (null != tm) {
                    String simOperator = tm.getSubscriberId();
                    if (!TextUtils.isEmpty(simOperator)) {
                        String carrier = DeviceInfo.getCarrierName(simOperator);
                        params.put("carrier", carrier);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String deviceId = DeviceInfo.getDeviceId(context);
        // An empty device id leaves the key out instead of storing an empty string.
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("device_id", deviceId);
        }

        params.put("imei", DeviceInfo.getImei(context));
        params.put("mac_addr", DeviceInfo.getMacAddress(context));
        params.put("package_id", String.valueOf(DeviceInfo.getPackageId(context)));
        params.put("promote_id", String.valueOf(DeviceInfo.getPromoteId(context)));
        params.put("network", DeviceInfo.getNetworkTypeName(context));
        // Holds the value from the most recent setIp; it starts as an empty string.
        params.put("ip", ip);
        params.put("cpu", SystemInfo.getHardwareInfo());
        params.put("memory", SystemInfo.formatSize(SystemInfo.getMemoryTotal()));
        params.put("store", SystemInfo.formatSize(SystemInfo.getStorageTotal()));

        // Wrapped read-only because the same map is returned to every caller until the cache is
        // reset.
        cachedParams = Collections.unmodifiableMap(params);

        return cachedParams;
    }

    public void setChannel(String channel) {
        this.channel = channel;
        cachedParams = null;
    }

    /**
     * A fresh object each call, so callers can add fields without affecting other records. A
     * failed put is only logged, and the partly filled object is still returned.
     */
    public JSONObject buildEventJson(String event){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("session_id", sessionId);
            jsonObject.put("uid", uid);
            // Seconds since the epoch, truncated: 5999 ms becomes 5.
            jsonObject.put("ts", (int)(System.currentTimeMillis() / 1000));
            jsonObject.put("operation", event);
        } catch (Exception e){
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void close(){
        closed = true;
    }

    public boolean isStarted(){
        return this.started;
    }

    public boolean isClosed() {
        return this.closed;
    }
}
