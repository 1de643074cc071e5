/*
 * Runs on the main looper and turns messages from CallbackDispatcher into ResultCallback calls.
 */
package com.rallevia;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class CallbackHandler extends Handler {

	final ResultCallback callback;
	final CallbackDispatcher dispatcher;

	CallbackHandler(CallbackDispatcher dispatcher, Looper looper, ResultCallback callback) {
		super(looper);
		this.dispatcher = dispatcher;
		this.callback = callback;
	}

	// [UI线程]
	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		// A what of 0 comes from postResult and its object is passed on in string form. A what of
		// 1 comes from postError and carries the Exception. Any other code is ignored.
		if (message.what == 0) {
            String response = message.obj.toString();
			this.callback.onResponse(response);
		} else if (message.what == 1) {
            Exception error = (Exception) message.obj;
			this.callback.onFailure(error);
		}
	}
}
