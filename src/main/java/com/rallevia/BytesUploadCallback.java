/*
 * Handles the reply to the multipart upload started by UploadSessionCallback: a reply containing
 * "send success" runs the parent's listener, while a null or any other reply, or a failure, is
 * only logged.
 */
package com.rallevia;

final class BytesUploadCallback implements ResultCallback {
    final UploadSessionCallback parent;

    BytesUploadCallback(UploadSessionCallback uploadSessionCallback) {
        this.parent = uploadSessionCallback;
    }

    @Override
    public final void onResponse(String response) {
        if (response == null) {
            Logger.error("Failed Mis uploadBytesSyn response is null");
        } else if (response.contains("send success")) {
            // A missing listener is allowed, and success then simply ends here.
            if (this.parent.listener != null) {
                this.parent.listener.run();
            }
        } else {
            Logger.error("Failed Mis uploadBytesAsyn response is " + response);
        }
    }

    @Override
    public final void onFailure(Exception e) {
        Logger.error("Mis uploadBytesSyn error " + e.toString());
        e.printStackTrace();
    }
}
