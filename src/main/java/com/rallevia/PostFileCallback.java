/*
 * Reads the JSON reply to an upload request. When bUpload is true, it stores sessionID in params,
 * builds the upload URL from uploadURL and params, and sends data with
 * HttpRequester.uploadFileSync. The UploadBytesCallback it passes runs callback only when the
 * reply contains "send success". PostCrashFileCallback posts through postJsonAsync, but this path
 * uses the file upload call.
 */
package com.rallevia;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class PostFileCallback implements ResultCallback {

    // 参数的hash
    final HashMap params;

    // 文件上传完毕的回调函数
    final Callback callback;

    final Context context;

    // 需要上传的数据
    final byte[] data;

    final MisUploader uploader;

    PostFileCallback(MisUploader uploader, HashMap params, Callback callback, Context context, byte[] data) {
        this.uploader = uploader;
        this.params = params;
        this.callback = callback;
        this.context = context;
        this.data = data;
    }

    // 上传参数接口的回调函数
    @Override
    public final void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            boolean shouldUpload = json.getBoolean("bUpload");
            if (shouldUpload) {
                String uploadURL = json.getString("uploadURL");
                String sessionID = json.getString("sessionID");
                params.put("sessionid", sessionID);
                String url = MisUploader.buildUrl(uploadURL, params);

                UploadBytesCallback uploadBytesCallback = new UploadBytesCallback(this);
                // Any other exception, for example from building the URL or sending the request,
                // is caught below and logged under the zip-data message.
                HttpRequester.uploadFileSync(context, url, uploadBytesCallback, data);
            }
        } catch (JSONException e) {
            Logger.error("error in parse json");
            e.printStackTrace();
        } catch (Exception e) {
            Logger.error("error in zipdata");
            e.printStackTrace();
        }
    }

    /**
     * A failed request is only logged, and callback is not run.
     */
    @Override
    public final void onFailure(Exception error) {
        Logger.error("postFileSyn onError：" + error.toString());
    }
}
