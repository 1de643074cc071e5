/*
 * Handles the controller's reply for MisUploader.uploadFile and, when the server allows it, starts
 * the multipart upload of the stored bytes, with BytesUploadCallback watching that reply.
 */
package com.rallevia;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class UploadSessionCallback implements ResultCallback {
    final MisUploader uploader;
    final HashMap params;
    final Callback listener;
    final Context context;
    final byte[] data;

    UploadSessionCallback(MisUploader misUploader, HashMap params, Callback listener, Context context, byte[] data) {
        this.uploader = misUploader;
        this.params = params;
        this.listener = listener;
        this.context = context;
        this.data = data;
    }

    @Override
    public final void onResponse(String response) {
        try {
            JSONObject session = new JSONObject(response);
            // A reply with bUpload false ends the flow silently, so the listener is never run;
            // missing keys or non-JSON replies throw and are logged.
            if (session.getBoolean("bUpload")) {
                String uploadBaseUrl = session.getString("uploadURL");
                // Adds sessionid to the caller's params map itself, so the upload URL carries
                // every original parameter plus the session, in HashMap order.
                this.params.put("sessionid", session.getString("sessionID"));
                String uploadUrl = MisUploader.buildUrl(uploadBaseUrl, this.params);
                BytesUploadCallback handle = new BytesUploadCallback(this);
                HttpRequester.uploadFileAsync(this.context, uploadUrl, handle, this.data);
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
    public final void onFailure(Exception e) {
        Logger.error("Post crash file Error" + e.toString());
    }
}
