/*
 * Packs crash bytes for upload and hands them to MisUploader. The data is Base64-encoded, prefixed
 * with a session header and sent with an appid/appkey parameter map. Any exception is logged
 * rather than thrown.
 */
package com.rallevia;

import android.content.Context;
import android.util.Base64;

import java.util.HashMap;

public final class CrashDataUploader {
    public static void upload(Context context, Callback callback, byte[] data, boolean isSync) {
        try {
            Logger.debug("Data length after add head：" + data.length);

            HashMap params = new HashMap(5);
            params.put("appid", "YOUR_APP_ID");
            params.put("appkey", "YOUR_APP_KEY");

            // Flag 0 is Base64.DEFAULT, which wraps the output with line breaks, so the body can
            // be longer than 4/3 of the input.
            byte[] encoded = Base64.encode(data, 0);

            String str = String.valueOf(AppInfo.getInstance().getSessionId());
            // The header is JJ, then the decimal length of the session id text, then the text
            // itself, then JJ. Session id 12345 gives JJ512345JJ, which lets a reader find where
            // the Base64 body starts.
            byte[] header = ("JJ" + str.length() + str + "JJ").getBytes();
            byte[] bodyBytes = new byte[encoded.length + header.length];
            System.arraycopy(header, 0, bodyBytes, 0, header.length);
            System.arraycopy(encoded, 0, bodyBytes, header.length, encoded.length);
            Logger.debug("base64 crashdata:" + data.length + " -> " + bodyBytes.length);

            // isSync chooses sendUploadRequest over uploadFile; both get the same body, callback
            // and params.
            if (isSync) {
                Logger.debug("使用同步方式上传");
                MisUploader.createInstance(context).sendUploadRequest(bodyBytes, callback, params);
            } else {
                Logger.debug("使用异步方式上传");
                MisUploader.createInstance(context).uploadFile(bodyBytes, callback, params);
            }
        } catch (Exception e) {
            Logger.errorException(e);
        }
    }
}
