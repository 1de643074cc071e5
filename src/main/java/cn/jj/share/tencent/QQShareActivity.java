/*
 * Turns the share content held by QQShareManager into a Tencent shareToQQ request and reports how
 * it ended. onCreate reads the extras, creates the Tencent instance and calls doShare, which looks
 * the content up by the timeStamp extra and builds a request Bundle. The SDK's answer comes back
 * through onActivityResult into onComplete, onCancel or onError, which pass the local codes 0, 1
 * and 2 to finishShare.
 */
package cn.jj.share.tencent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.jj.util.CommonUtil;
import cn.jj.util.Logger;
import cn.jj.share.shareobject.TKShareImageObject;
import cn.jj.share.shareobject.TKShareMessageObject;
import cn.jj.share.shareobject.TKShareWebpageObject;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Started by QQShareManager.share with the extras appid, timeStamp and shareType, and acts as its
 * own IUiListener. Every path ends in finish(). Content that cannot be shared reports an error,
 * which the manager drops when a later share has replaced this one; setup failures close the
 * activity without invoking the caller's callback.
 */
public class QQShareActivity extends Activity implements IUiListener {

	/**
	 * Key for both manager calls, set in onCreate before doShare or finishShare can run; a key
	 * that no longer matches the manager's latest one makes the lookup return null and the result
	 * get dropped.
	 */
	private String timeStamp = "";
	private Tencent tencent = null;

	/**
	 * params stays null on every validation failure, so it doubles as the success flag, and logMsg
	 * then holds the reason. Thumbs and images must be String values here, not Bitmaps.
	 */
	private void doShare(int shareType) {
		TKShareMessageObject msgObject = QQShareManager.getInstance().getShareMsgObj(timeStamp);
		String logMsg = "";
		if ((msgObject == null) || (msgObject.shareObject == null)) {
			logMsg = "QQShareActivity --share--msgObject or shareObject is null!";
		} else {
			Bundle params = null;
			if (msgObject.shareObject instanceof TKShareWebpageObject) {
				TKShareWebpageObject webObj = (TKShareWebpageObject) msgObject.shareObject;
				if (CommonUtil.isNullOrEmpty(webObj.title) || CommonUtil.isNullOrEmpty(webObj.webpageUrl)) {
					logMsg = "QQShareActivity --TKShareWebpageObject title or webpageUrl is empty!";
				} else if ((webObj.thumb != null) && !(webObj.thumb instanceof String)) {
					logMsg = "QQShareActivity --TKShareWebpageObject thumb is not String!";
				} else {
					params = new Bundle();
					params.putInt("req_type", 1);
					params.putString("targetUrl", webObj.webpageUrl);
					params.putString("title", webObj.title);
					params.putString("summary", webObj.descr);
					params.putString("imageUrl", (String)webObj.thumb);
				}
			} else if (msgObject.shareObject instanceof TKShareImageObject) {
				TKShareImageObject imgObj = (TKShareImageObject) msgObject.shareObject;
				if (imgObj.image == null) {
					logMsg = "QQShareActivity --TKShareImageObject image is null!";
				} else if (imgObj.image instanceof String) {
					params = new Bundle();
					params.putInt("req_type", 5);
					params.putString("imageLocalUrl", (String)imgObj.image);
				} else {
					logMsg = "QQShareActivity --TKShareImageObject image is not String!";
				}
			} else {
				logMsg = "QQShareActivity --this share type is not support!";
			}

			if (params != null) {
				// 分享到QQ空间
				if (2 == shareType) {
					params.putInt("cflag", 1);
				}
				// The outcome arrives later through this listener, so this returns without
				// finishing, and the activity stays open until a callback calls finishShare.
				tencent.shareToQQ(this, params, this);
				return;
			}
		}

		Logger.error("QQShareActivity", logMsg);
		finishShare(2);
	}

	/**
	 * Notifies before finishing, so the manager receives 0 for complete, 1 for cancel or 2 for
	 * error even though the activity is closing.
	 */
	private void finishShare(int result) {
		QQShareManager.getInstance().notifyShareResult(timeStamp, result);
		finish();
	}

	/**
	 * QQ分享的结果交由Tencent SDK处理，其余请求按默认方式处理
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (10103 == requestCode || 10104 == requestCode) {
			Tencent.onActivityResultData(requestCode, resultCode, data, this);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCancel() {
		Logger.error("QQShareActivity", "onCancel---");
		// Cancel is code 1 here, which the manager turns into 2 for its caller.
		finishShare(1);
	}

	@Override
	public void onComplete(Object response) {
		Logger.info("QQShareActivity", "onComplete---response:" + response.toString());
		finishShare(0);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String logMsg = "";
		String appID = getIntent().getStringExtra("appid");
		timeStamp = getIntent().getStringExtra("timeStamp");
		// A missing shareType defaults to 1, which leaves cflag unset in doShare.
		int shareType = getIntent().getIntExtra("shareType", 1);

		if (CommonUtil.isNullOrEmpty(appID) || CommonUtil.isNullOrEmpty(timeStamp)) {
			logMsg = "QQShareActivity is not start from TKShareManager!";
		} else {
			tencent = Tencent.createInstance(appID, getApplicationContext());
			if (tencent != null) {
				doShare(shareType);
				return;
			} else {
				logMsg = "Tencent init failed in QQShareActivity!";
			}
		}

		Logger.error("QQShareActivity", logMsg);
		finish();
	}

	@Override
	public void onError(UiError uiError) {
		String logMsg = "onError---uiError.errorCode:" + uiError.errorCode
				+ ", uiError.errorMessage:" + uiError.errorMessage
				+ ", uiError.errorDetail:" + uiError.errorDetail;
		Logger.error("QQShareActivity", logMsg);
		finishShare(2);
	}
}
