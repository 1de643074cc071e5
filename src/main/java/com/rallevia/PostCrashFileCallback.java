/*
 * Handles the server's reply to a crash-file upload request and, if the reply allows it, sends the
 * data. The reply is JSON: when bUpload is true, the sessionID is added to params,
 * MisUploader.buildUrl combines it with uploadURL, and the data is posted asynchronously with an
 * UploadJsonCallback. That callback runs callback only on a success reply. When bUpload is false,
 * nothing is sent and callback never runs.
 */
package com.rallevia;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class PostCrashFileCallback implements ResultCallback {

    final MisUploader uploader;

    // 参数的hash
    final HashMap params;

    // 文件上传完毕的回调函数
    final Callback callback;

    final Context context;

    // 需要上传的数据
    final byte[] data;

    PostCrashFileCallback(MisUploader uploader, HashMap params, Callback callback, Context context, byte[] data) {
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
            // getBoolean and getString throw JSONException when a key is missing or has the wrong
            // type, so a malformed reply is only logged and nothing is uploaded.
            boolean shouldUpload = json.getBoolean("bUpload");
            if (shouldUpload) {
                String uploadURL = json.getString("uploadURL");
                String sessionID = json.getString("sessionID");
                // This writes into the map given to the constructor, so the caller's params also
                // gain sessionid.
                params.put("sessionid", sessionID);
                String url = MisUploader.buildUrl(uploadURL, params);

                UploadJsonCallback uploadBytesCallback = new UploadJsonCallback(this);
                HttpRequester.postJsonAsync(context, url, uploadBytesCallback, data);
            }
        } catch (JSONException e) {
            Logger.error("Post crash file Error" + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Logger.error("Post crash file Error" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public final void onFailure(Exception error) {
        Logger.error("Post crash file Error" + error.toString());
    }
}
