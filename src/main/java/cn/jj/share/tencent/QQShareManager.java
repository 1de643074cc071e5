/*
 * Keeps one pending QQ share and links the caller's callback to QQShareActivity. init must succeed
 * before share. share stores the message and callback, stamps the request with the current time in
 * milliseconds, and launches the activity with that stamp. The activity passes the stamp back to
 * getShareMsgObj and notifyShareResult. A newer share overwrites all three values, so calls that
 * carry an older stamp are ignored.
 */
package cn.jj.share.tencent;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jj.util.CommonUtil;
import cn.jj.util.Logger;
import cn.jj.share.ITKShareCallback;
import cn.jj.share.shareobject.TKShareMessageObject;

public class QQShareManager {

	private static QQShareManager instance = null;
	private Context context = null;
	private String appId = "";
	
	private String timeStamp = "";
	
	private boolean initialized = false;

	private TKShareMessageObject msgObject = null;
	private ITKShareCallback shareCallback = null;

	private QQShareManager() {
		
	}

	/**
	 * 获取QQShareManager实例
	 *
	 * @return
	 *            QQShareManager实例
	 */
	public static QQShareManager getInstance() {
		if (instance == null) {
			instance = new QQShareManager();
		}
		return instance;
	}

	/**
	 * QQ分享。分享相关信息，具体参照QQ分享接口。
	 *
	 * @param type
	 *            分享至QQ或QQ空间
	 * @param msgObj
	 *            分享的内容
	 * @param callback
	 *            结果回调
	 * @return
	 *            成功 -- 0 \n
	 *            未初始化 -- 1 \n
	 *            分享内容或回调为空 -- 5 \n
	 */
	public int share(int type, TKShareMessageObject msgObj, ITKShareCallback callback) {
		String logMsg = "";
		int result = 1;
		if (!initialized) {
			logMsg = "share --- it is not init!";
		} else if ((msgObj != null) && (callback != null)) {
			msgObject = msgObj;
			shareCallback = callback;
			timeStamp = String.valueOf(System.currentTimeMillis());
			Intent it = new Intent(context, QQShareActivity.class);
			// Required because the stored context may not be an Activity.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.putExtra("timeStamp", timeStamp);
			it.putExtra("appid", appId);
			it.putExtra("shareType", type);
			context.startActivity(it);

			// 0 only means the activity was started; the share result reaches the callback later.
			return 0;
		} else {
			logMsg = "share --- msgObject || callback is null!";
			result = 5;
		}

		Logger.error("JJShareQQManager", logMsg);
		return result;
	}

	public TKShareMessageObject getShareMsgObj(String key) {
		// A stale key yields null, which makes the activity report an error that notifyShareResult
		// then drops for the same reason.
		if (!key.equals(timeStamp)) {
			Log.e("JJShareQQManager", "getShareMsgObj---timeStamp is error!");
			return null;
		}

		return msgObject;
	}

	public void notifyShareResult(String key, int result) {
		if (!key.equals(timeStamp)) {
			Log.e("JJShareQQManager", "notifyShareResult---timeStamp is error!");
			return;
		}

		if (shareCallback == null) {
			Log.e("JJShareQQManager", "notifyShareResult---shareCallback is null!");
			return;
		}

		// Maps the activity's codes: 0 stays 0, cancel 1 becomes 2, and error 2 or any other value
		// becomes 4.
		int shareResult = 4;
		switch (result) {
		case 0:
			shareResult = 0;
			break;
		case 1:
			shareResult = 2;
			break;
		default:
			break;
		}
		shareCallback.onShareResult(shareResult);
	}

	/**
	 * 初始化
	 *
	 * @param context
	 *            上下文
	 * @param appID
	 *            QQ分享的appID
	 * @return
	 *            初始化结果。成功返回true，失败返回false
	 */
	public boolean init(Context context, String appID) {
		// Repeat calls return true without replacing the stored context or appId.
		if (initialized) {
			return true;
		} else if ((context != null) && !CommonUtil.isNullOrEmpty(appID)) {
			this.context = context;
			appId = appID;
			initialized = true;
			return true;
		} else {
			return false;
		}

	}
}
