/*
 * Checks the reply from the file upload that PostFileCallback starts, and runs the parent's
 * callback only on success.
 */
package com.rallevia;

final class UploadBytesCallback implements ResultCallback {

    final PostFileCallback parent;

    UploadBytesCallback(PostFileCallback parent) {
        this.parent = parent;
    }

    // 上传文件接口的回调函数
    @Override
    public final void onResponse(String response) {
        Logger.error("uploadBytesSyn 3");
        // Success is a substring match: any reply containing "send success" counts. A null reply
        // or any other text is only logged, and the callback is skipped.
        if (response == null) {
            Logger.error("Failed Mis uploadBytesSyn response is null");
        } else if (response.contains("send success")) {
            Logger.error("uploadBytesSyn send success");
            Logger.error(response);
            if (parent.callback != null) {
                parent.callback.run();
            }
        } else {
            Logger.error("Failed Mis uploadBytesSyn(finish) response is " + response);
        }
    }

    // 上传文件接口的回调函数 [错误]
    @Override
    public final void onFailure(Exception error) {
        Logger.error("Failed Mis uploadBytesSyn(error) response is ");
        error.printStackTrace();
    }
}
