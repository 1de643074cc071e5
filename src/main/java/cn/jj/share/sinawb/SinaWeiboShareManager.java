/*
 * Holds the single pending Weibo share and bridges it to SinaWeiboShareActivity. initSdk must
 * succeed first. share then stores the message and callback, mints a timestamp token and launches
 * the activity with it. The activity fetches the message via getPendingMessage and reports via
 * notifyShareResult. Both refuse a token other than the latest, so a new share orphans any earlier
 * activity.
 */
package cn.jj.share.sinawb;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jj.util.CommonUtil;
import cn.jj.util.Logger;
import cn.jj.share.ITKShareCallback;
import cn.jj.share.shareobject.TKShareMessageObject;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;

public class SinaWeiboShareManager {

    private static SinaWeiboShareManager instance = null;

    private Context context = null;
    private boolean initialized = false;
    /**
     * Latest token, the launch time in milliseconds as a string; replaced by each share call.
     */
    private String timeStamp = "";
    private TKShareMessageObject pendingMessage = null;
    private ITKShareCallback pendingCallback = null;

    private SinaWeiboShareManager() {
    }

    public static SinaWeiboShareManager getInstance() {
        if (instance == null) {
            instance = new SinaWeiboShareManager();
        }

        return instance;
    }

    public int share(TKShareMessageObject msgObject, ITKShareCallback shareCallback) {
        // Before initSdk succeeds, context is null, so this check also keeps startActivity from
        // running without a context.
        if (!initialized) {
            Logger.error("JJShareSinaWBManager", "share --- it is not init!");
            return ITKShareCallback.ITKShareCallback_Code_Unknown;
        }

        if (msgObject == null || shareCallback == null) {
            Logger.error("JJShareSinaWBManager", "share --- msgObject || callback is null!");
            return 5;
        }

        pendingMessage = msgObject;
        pendingCallback = shareCallback;
        // Message, callback and token are overwritten on every call, so only one share is pending
        // at a time.
        timeStamp = String.valueOf(System.currentTimeMillis());

        Intent intent = new Intent(context, SinaWeiboShareActivity.class);
        // The stored context may not be an Activity, and starting an activity from such a context
        // needs FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("timeStamp", timeStamp);
        context.startActivity(intent);

        // Success here means only that the activity was launched; the outcome arrives later
        // through pendingCallback.
        return ITKShareCallback.ITKShareCallback_Code_Success;
    }

    public TKShareMessageObject getPendingMessage(String timeStamp) {
        // The argument must be non-null, since equals is called on it; the activity calls only
        // after checking its extra.
        if (!timeStamp.equals(this.timeStamp)) {
            Log.e("JJShareSinaWBManager", "getShareMsgObj---timeStamp is error!");

            return null;
        }

        return pendingMessage;
    }

    public void notifyShareResult(String timeStamp, int resCode) {
        if (!timeStamp.equals(this.timeStamp)) {
            Log.e("JJShareSinaWBManager", "notifyShareResult---timeStamp is error!");

            return;
        }

        if (pendingCallback == null) {
            Log.e("JJShareSinaWBManager", "notifyShareResult---shareCallback is null!");

            return;
        }

        // Example: the activity's cancel sends 1, mapped to UserCancel (2); its empty-message and
        // failure paths send 2, mapped to SendFail (4).
        int retCode = ITKShareCallback.ITKShareCallback_Code_Unknown;
        switch (resCode) {
            case 0:
                retCode = ITKShareCallback.ITKShareCallback_Code_Success;
                break;
            case 1:
                retCode = ITKShareCallback.ITKShareCallback_Code_UserCancel;
                break;
            default:
                retCode = ITKShareCallback.ITKShareCallback_Code_SendFail;
        }

        pendingCallback.onShareResult(retCode);
    }

    public boolean initSdk(Context context, String appid) {
        // Once initialized, later calls return true without checking arguments, so the first
        // context and appid stay in effect.
        if (initialized) {
            return true;
        }

        if (context == null || CommonUtil.isNullOrEmpty(appid)) {
            return false;
        }

        this.context = context;

        // The SDK is installed with the given appid, a fixed redirect address and a fixed
        // permission scope list.
        AuthInfo authInfo = new AuthInfo(context, appid, "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read");
        WbSdk.install(context, authInfo);

        initialized = true;
        return true;
    }
}
