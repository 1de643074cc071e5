package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for QQ Connect's Tencent (QQ Connect is not available here). A share goes to the QQ
 * app (com.tencent.mobileqq) by intent, for a result under request code 10103 (QQ) or 10104
 * (Qzone, params "cflag" 1); without the app the listener gets an error. The app's result intent
 * carries "result" ("complete", "cancel" or "error") and, for an error, "errorCode" and
 * "errorMessage"; onActivityResultData hands it to the listener.
 */
public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(-6, "QQ is not installed", QQ_PACKAGE));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).putExtras(params);
        intent.putExtra("appid", appId);
        activity.startActivityForResult(intent, params.getInt("cflag") == 1 ? 10104 : 10103);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != 10103 && requestCode != 10104) {
            return false;
        }
        String result = data == null ? "cancel" : String.valueOf(data.getStringExtra("result"));
        if (resultCode != Activity.RESULT_OK || result.equals("cancel")) {
            listener.onCancel();
        } else if (result.equals("complete")) {
            try {
                // This stub always hands the listener {"ret":0}, whereas the SDK passes on the
                // response the QQ app sent back.
                listener.onComplete(new JSONObject().put("ret", 0));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        } else {
            listener.onError(new UiError(data.getIntExtra("errorCode", -1), data.getStringExtra("errorMessage"), result));
        }
        return true;
    }
}
