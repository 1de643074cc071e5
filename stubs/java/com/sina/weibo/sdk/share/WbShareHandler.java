package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo SDK's WbShareHandler (the Weibo SDK is not available here). A share goes
 * to the Weibo app (com.sina.weibo) by intent, for a result under request code 765; without the
 * app, or before WbSdk.install, the sharing activity (a WbShareCallback) is told the share failed.
 * The app's result intent carries "errCode": 0 success, 1 cancelled, anything else failed.
 */
public class WbShareHandler {

    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final int REQUEST_CODE = 765;

    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = WbSdk.getAuthInfo() != null;
        return registered;
    }

    /**
     * clientOnly is ignored in this stub, which always reports failure when the app is missing,
     * unlike the SDK's handler, which can share through a web page instead when clientOnly is
     * false.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        try {
            activity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            registered = false;
        }
        if (!registered) {
            if (activity instanceof WbShareCallback) {
                ((WbShareCallback) activity).onWbShareFail();
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE);
        intent.putExtra("appKey", WbSdk.getAuthInfo().appKey);
        if (message.textObject != null) {
            intent.putExtra(Intent.EXTRA_TEXT, message.textObject.text);
        }
        if (message.imageObject != null) {
            intent.putExtra("imageData", message.imageObject.imageData);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null) {
            return;
        }
        int errCode = intent.getIntExtra("errCode", -1);
        if (errCode == 0) {
            callback.onWbShareSuccess();
        } else if (errCode == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
