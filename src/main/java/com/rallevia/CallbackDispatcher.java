package com.rallevia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 这个类主要用于将回调线程切换到主线程.
 * 用法：
 * 1. 创建这个类的实例: {@code CallbackDispatcher dispatcher = new CallbackDispatcher(context, callback);}
 * 2. 在其他线程中发送结果：{@code dispatcher.postResult(result);}
 */
public final class CallbackDispatcher {

	Handler handler;

	public CallbackDispatcher(Context context, ResultCallback callback) {
		// Binding the handler to the main looper makes every callback run on the UI thread,
		// whichever thread posts.
		Looper looper = context.getMainLooper();
		this.handler = new CallbackHandler(this, looper, callback);
	}

	/**
	 * 发送结果
	 *
	 * @param result 结果
	 */
	public final void postResult(Object result) {
        Message message = Message.obtain();
		message.obj = result;
		// The what codes 0 (result) and 1 (error) must match the checks in
		// CallbackHandler.handleMessage.
		message.what = 0;
		handler.sendMessage(message);
	}

	/**
	 * 发送出错信息
	 *
	 * @param error 错误
	 */
	public final void postError(Exception error) {
        Message message = Message.obtain();
		message.obj = error;
		message.what = 1;
		handler.sendMessage(message);
	}
}
