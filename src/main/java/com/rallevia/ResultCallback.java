/*
 * Receives either a reply string or the exception that ended a request.
 */
package com.rallevia;

public interface ResultCallback {
	// [UI线程回调]发送结果的回调函数
	void onResponse(String response);

	void onFailure(Exception error);
}
