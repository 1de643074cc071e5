/*
 * Gives the app one entry point for analytics events. Each event method builds a JSON record from
 * the SessionInfo registered for the tracker's application context, adds event fields, and passes
 * it to AnalyticsMessages.enqueueEventMessage with a flush flag. When the recorder reports UMeng
 * as enabled, the same event is also sent to MobclickAgent. Configuration setters forward to the
 * recorder. Every event method depends on SessionInfo.getInstance finding an instance for this
 * context; it returns null if none has been registered through getOrCreate.
 */
package cn.jj.analytics.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.jj.analytics.core.AnalyticsMessages;
import cn.jj.analytics.core.SessionInfo;
import cn.jj.analytics.utils.JsonUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Tracker {

    /**
     * Shared instance. Only the arguments of the first getInstance call take effect; later calls
     * return this object unchanged.
     */
    private static Tracker instance;

    private final boolean ready;
    private final Context context;
    /**
     * Receives every event record and owns queueing, configuration and the UMeng switch.
     */
    private final AnalyticsMessages recorder;

    /**
     * Fetches the AnalyticsMessages for the same context, app id and channel, then requests
     * configuration immediately, so creating the tracker triggers a configuration request.
     */
    Tracker(Context context, int appId, String channel){
        ready = true;
        this.context = context;
        recorder = AnalyticsMessages.getInstance(this.context, appId, channel);

        recorder.requestConfig();
    }

    /**
     * The null check is not synchronized, so the first call should happen on a single thread
     * before others use the tracker.
     */
    public static Tracker getInstance(Context context, int appId, String channel){
        if (instance == null) {
            instance = new Tracker(context, appId, channel);
        }
        return instance;
    }

    public String getSessionId(){
        return recorder.getDeviceId();
    }

    public void onResume(Context context){
        // The UMeng lifecycle call runs before the tracker's own record is built, and does not
        // depend on it.
        if (recorder.isUMengEnabled()) {
            MobclickAgent.onResume(context);
        }

        // Stays empty unless the caller passes an Activity, in which case it holds the activity's
        // full class name; an empty name leaves activity_name out of the record.
        String activityName = "";
        if (context instanceof Activity) {
            activityName = ((Activity)context).getComponentName().getClassName();
        }

        // The record comes from the tracker's stored context, not the one passed in; the parameter
        // is only used for UMeng and the activity name.
        JSONObject data = SessionInfo.getInstance(this.context).buildEventJson("onresume");
        try {
            if(!activityName.isEmpty()) {
                data.put("activity_name", activityName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Lifecycle records are enqueued with the flush flag set, unlike plain onEvent records.
        recorder.enqueueEventMessage(data, true);
    }

    public void onEvent(Context context, String event, String value){
        // With a null or empty value, the event is sent as a bare operation with no event_value
        // and without flushing.
        if (TextUtils.isEmpty(value)){
            onEventWithFlag(context, event, false);
            return ;
        }
        if (recorder.isUMengEnabled()) {
            MobclickAgent.onEvent(context, event, value);
        }
        JSONObject data = SessionInfo.getInstance(this.context).buildEventJson(event);
        try {
            data.put("event_value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        recorder.enqueueEventMessage(data, false);
    }

    public void onEventWithParams(Context context, String event, Map<String, String> params){
        // Null or empty params fall back to a bare event without flushing, so no empty parameter
        // object is merged.
        if (params == null || params.isEmpty()){
            onEventWithFlag(context, event, false);
            return ;
        }

        if (recorder.isUMengEnabled()) {
            MobclickAgent.onEvent(context, event, params);
        }

        JSONObject data = SessionInfo.getInstance(this.context).buildEventJson(event);
        // The string map is converted to JSON and handed to JsonUtils.copyJson together with the
        // event record, which is the object that gets enqueued.
        JSONObject paramJson = JsonUtils.toJsonObject(params);
        JsonUtils.copyJson(paramJson, data);

        recorder.enqueueEventMessage(data, false);
    }

    /**
     * Base path for events with no extra fields; the caller picks the flush flag, passed through
     * unchanged.
     */
    public void onEventWithFlag(Context context, String action, boolean flushNow){
        if(recorder.isUMengEnabled()) {
            MobclickAgent.onEvent(context, action);
        }

        JSONObject data = SessionInfo.getInstance(this.context).buildEventJson(action);
        recorder.enqueueEventMessage(data, flushNow);
    }

    public void setUid(String uid){
        // Hands the value to the recorder's setChannel. SessionInfo's uid is left alone here; only
        // onLogin and onLogout set it.
        recorder.setChannel(uid);
    }

    public void setProperty(String name, String value){
        recorder.enableUMeng(name, value);
    }

    public void setDebugMode(boolean setting){
        recorder.setSendDataOnlyWifi(setting);
    }

    public void setFlushInterval(int milliseconds){
        recorder.setUploadInterval(milliseconds);
    }

    public void setRetryPolicy(int timeoutMillis, int connectionTimeout){
        recorder.setWriteLogCacheToFile(timeoutMillis, connectionTimeout);
    }

    public void restart(){
        // Switches the recorder to test mode first, then asks it for configuration again.
        recorder.openTestMode();
        recorder.requestConfig();
    }

    public void onPause(Context context){
        if (recorder.isUMengEnabled()) {
            MobclickAgent.onPause(context);
        }

        // Same handling as onResume, but with operation "onpause".
        String activityName = "";
        if (context instanceof Activity) {
            activityName = ((Activity)context).getComponentName().getClassName();
        }

        JSONObject data = SessionInfo.getInstance(this.context).buildEventJson("onpause");
        try {
            if(!activityName.isEmpty()) {
                data.put("activity_name", activityName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        recorder.enqueueEventMessage(data, true);
    }

    public void onEventImmediate(Context context, String event, Map<String, String> params) {
        // Identical to onEventWithParams except that every path, including the no-params fallback,
        // enqueues with flushing.
        if (params == null || params.isEmpty()){
            onEventWithFlag(context, event, true);
            return ;
        }

        if (recorder.isUMengEnabled()) {
            MobclickAgent.onEvent(context, event, params);
        }

        JSONObject data = SessionInfo.getInstance(this.context).buildEventJson(event);
        JSONObject paramsJson = JsonUtils.toJsonObject(params);
        JsonUtils.copyJson(paramsJson, data);

        recorder.enqueueEventMessage(data, true);
    }

    public void onLogin(String uid) {
        if (recorder.isUMengEnabled()) {
            MobclickAgent.onProfileSignIn(uid);
        }
        // The uid is stored before the record is built, so the login record and all later records
        // carry it.
        SessionInfo.getInstance(context).setUid(uid);
        JSONObject jsonObject = SessionInfo.getInstance(context).buildEventJson("login");
        recorder.enqueueEventMessage(jsonObject, true);// flush immediate
    }

    public void setSendEnabled(boolean flag){
        recorder.setLogEnabled(flag);
    }

    public void onEnterGamePage(int ssTime){
        if (recorder.isUMengEnabled()) {
            // UMeng gets the load time as a string, while the tracker's record stores it as an int
            // under the same key.
            Map<String, String> params = new HashMap<>();
            params.put("load_time", String.valueOf(ssTime));
            MobclickAgent.onEvent(context, "enter_game_page", params);
        }
        JSONObject data= SessionInfo.getInstance(context).buildEventJson("enter_game_page");
        try {
            data.put("load_time", ssTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        recorder.enqueueEventMessage(data, true);
    }

    public void onUpgrade(int upStatus, int ssTime){
        // Sends UMeng status and cost_time as strings; the JSON record keeps them as ints.
        if (recorder.isUMengEnabled()) {
            Map<String, String> params = new HashMap<>();
            params.put("status", String.valueOf(upStatus));
            params.put("cost_time", String.valueOf(ssTime));
            MobclickAgent.onEvent(context, "upgrade", params);
        }
        JSONObject data = SessionInfo.getInstance(context).buildEventJson("upgrade");
        try {
            data.put("status", upStatus);
            data.put("cost_time", ssTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        recorder.enqueueEventMessage(data, true);
    }

    public void onLogout(){
        if (recorder.isUMengEnabled()) {
            MobclickAgent.onProfileSignOff();
        }
        // The uid is cleared before building, so the logout record itself has an empty uid.
        SessionInfo.getInstance(context).setUid("");
        JSONObject jsonObject = SessionInfo.getInstance(context).buildEventJson("logout");
        recorder.enqueueEventMessage(jsonObject, true);// flush immediate
    }

    public void onEnterLoginPage(){
        if (recorder.isUMengEnabled()) {
            MobclickAgent.onEvent(context, "enter_login_page");
        }
        JSONObject jsonObject = SessionInfo.getInstance(context).buildEventJson("enter_login_page");
        recorder.enqueueEventMessage(jsonObject, true);
    }

    /**
     * Sends an "upgrade" event with both status and cost_time set to 0, the same shape as
     * onUpgrade.
     */
    public void onUpgradeReset(){
        if (recorder.isUMengEnabled()) {
            Map<String, String> params = new HashMap<>();
            params.put("status", String.valueOf(0));
            params.put("cost_time", String.valueOf(0));
            MobclickAgent.onEvent(context, "upgrade", params);
        }
        JSONObject data = SessionInfo.getInstance(context).buildEventJson("upgrade");
        try {
            data.put("status", 0);
            data.put("cost_time", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        recorder.enqueueEventMessage(data, true);
    }
}
