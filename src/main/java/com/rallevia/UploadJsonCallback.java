/*
 * Checks the reply to the JSON post started by PostCrashFileCallback, and runs the parent's
 * callback only on success.
 */
package com.rallevia;

final class UploadJsonCallback implements ResultCallback {

    final PostCrashFileCallback parent;

    UploadJsonCallback(PostCrashFileCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void onResponse(String response) {
        // A reply counts as success only if it contains "send success". Null and other replies are
        // just logged, and request errors only print their stack trace.
        if (response == null) {
            Logger.error("Failed Mis uploadBytesSyn response is null");
        } else if (response.contains("send success")) {
            Logger.debug("Send Analytics info response is " + response);
            if (parent.callback != null) {
                parent.callback.run();
            }
        } else {
            Logger.debug("Failed Mis uploadJsonAsyn response is " + response);
        }
    }

    // 上传文件接口的回调函数 [错误]
    @Override
    public final void onFailure(Exception error) {
        Logger.error("Mis uploadBytesSyn error " + error.toString());
        error.printStackTrace();
    }
}
