/*
 * Hosts one Weibo share started by SinaWeiboShareManager.share. On creation it checks the
 * timeStamp extra and fetches the pending message for that token. It converts text and a Bitmap
 * thumb into a WeiboMultiMessage for the SDK handler. The SDK result returns through onNewIntent
 * or onActivityResult to the WbShareCallback methods. Each reports code 0, 1 or 2 to the manager
 * under the same token, then closes.
 */
package cn.jj.share.sinawb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.jj.util.CommonUtil;
import cn.jj.util.Logger;
import cn.jj.share.shareobject.TKShareMessageObject;
import cn.jj.share.shareobject.TKShareObject;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

public class SinaWeiboShareActivity extends Activity implements WbShareCallback {

	private WbShareHandler shareHandler = null;
	/**
	 * Token tying this activity to the share that launched it; every call back into the manager
	 * passes it.
	 */
	private String timeStamp = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		this.timeStamp = intent.getStringExtra("timeStamp");

		// Without a token there is nothing to look up, so it closes without reporting any result.
		if (CommonUtil.isNullOrEmpty(this.timeStamp)) {
			Logger.error("SinaWeiboShareActivity", "SinaWeiboShareActivity is not start from TKShareManager!");
			finish();

			return;
		}

		// The handler must be created and registered before shareMessage, onNewIntent or
		// onActivityResult use it.
		shareHandler = new WbShareHandler(this);
		shareHandler.registerApp();

		shareWeiboMessage();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The SDK result arrives here or in onActivityResult; doResultIntent turns it into one of
		// the onWbShare callbacks below.
		shareHandler.doResultIntent(intent, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		shareHandler.doResultIntent(data, this);
	}

	private void shareWeiboMessage() {
		// Null when a newer share has replaced the manager's token; the activity then closes
		// without reporting.
		TKShareMessageObject msgObject = SinaWeiboShareManager.getInstance().getPendingMessage(timeStamp);
		if (msgObject == null) {
			Logger.error("SinaWeiboShareActivity", "SinaWeiboShareActivity --share--msgObject is null!");

			finish();
			return;
		}

		boolean canShare = false;
		WeiboMultiMessage message = new WeiboMultiMessage();
		if (!CommonUtil.isNullOrEmpty(msgObject.text)) {
			TextObject textObj = new TextObject();
			textObj.text = msgObject.text;
			message.textObject = textObj;
			canShare = true;
		}

		if (msgObject.shareObject != null) {
			TKShareObject mediaObject = msgObject.shareObject;
			// Only thumb is sent, as the Weibo image; title, descr and subclass fields are not
			// used here.
			if (mediaObject.thumb != null) {
				if (mediaObject.thumb instanceof Bitmap) {
					ImageObject imgObj = new ImageObject();
					imgObj.setImageObject((Bitmap) mediaObject.thumb);
					message.imageObject = imgObj;
					canShare = true;
				} else {
					Logger.error("SinaWeiboShareActivity", "the input TKShareWebpageObject.thumb is not Bitmap!");
				}
			}
		}

		// With neither text nor a Bitmap thumb, it closes and reports a send failure.
		if (canShare) {
			// Example: text alone gives a text post, a Bitmap thumb alone an image post, and both
			// send both.
			shareHandler.shareMessage(message, false);
		} else {
			Logger.error("SinaWeiboShareActivity", "the input TKShareMessageObject is Empty!");

			finishWithResult(2);
		}
	}

	private void finishWithResult(int result) {
		// Reports before finishing; the manager ignores the result if its token has since changed.
		SinaWeiboShareManager.getInstance().notifyShareResult(this.timeStamp, result);
		finish();
	}

	public void onWbShareCancel() {
		Log.e("SinaWeiboShareActivity", "SinaWeiboShareActivity --onWbShareCancel");
		// The manager maps 1 to UserCancel (2), 2 below to SendFail (4) and 0 to Success (0).
		finishWithResult(1);
	}

	public void onWbShareFail() {
		Log.e("SinaWeiboShareActivity", "SinaWeiboShareActivity --onWbShareFail");
		finishWithResult(2);
	}

	public void onWbShareSuccess() {
		Logger.info("SinaWeiboShareActivity", "SinaWeiboShareActivity --onWbShareSuccess");
		finishWithResult(0);
	}

}
