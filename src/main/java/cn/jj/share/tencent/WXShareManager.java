/*
 * Builds a WeChat SendMessageToWX.Req from a TKShareMessageObject, sends it through WXExtManager
 * and turns WeChat's result code into the caller's share code. init delegates to WXExtManager.init
 * and must succeed before share. share checks its arguments, builds the request with
 * generateWXReq, picks the scene and passes an anonymous WXResultCallback that forwards to
 * dealWXShareResult. Only one callback is held and there is no per-request key, so a result is
 * always reported to the most recently stored callback.
 */
package cn.jj.share.tencent;

import android.content.Context;
import android.graphics.Bitmap;

import cn.jj.util.CommonUtil;
import cn.jj.util.Logger;
import cn.jj.share.ITKShareCallback;
import cn.jj.share.shareobject.TKShareImageObject;
import cn.jj.share.shareobject.TKShareMessageObject;
import cn.jj.share.shareobject.TKShareWebpageObject;
import cn.jj.weixinext.WXExtManager;
import cn.jj.weixinext.WXResultCallback;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class WXShareManager {

	private static WXShareManager instance = null;
	private Context context = null;
	
	private boolean initialized = false;
	/**
	 * Replaced in share before the request is built, so a share that generateWXReq or WXExtManager
	 * rejects still replaces the previous callback.
	 */
	private ITKShareCallback shareCallback = null;

	private WXShareManager() {
		
	}

	/**
	 * 获取WXShareManager实例
	 *
	 * @return
	 *            WXShareManager实例
	 */
	public static WXShareManager getInstance() {
		if (instance == null) {
			instance = new WXShareManager();
		}
		return instance;
	}
	
	/**
	 * 获取微信分享的SendMessageToWX.Req对象
	 *
	 * @param msgObj
	 *            分享内容
	 * @return
	 *            SendMessageToWX.Req对象
	 */
	private SendMessageToWX.Req generateWXReq(TKShareMessageObject msgObj) {
		// Returns null after logging when the content is invalid, and share treats that as result
		// 5. Unlike the QQ path, thumbs and images here must be Bitmaps.
		String logMsg = "";
		
		if ((msgObj.shareObject == null) && CommonUtil.isNullOrEmpty(msgObj.text)) {
			logMsg = "generateWXReq --- msgObj is empty!";
		} else {
			WXMediaMessage msg = new WXMediaMessage();
			
			String transactionType = "";
			if (msgObj.shareObject instanceof TKShareWebpageObject) {
				TKShareWebpageObject webObj = (TKShareWebpageObject) msgObj.shareObject;
				if (CommonUtil.isNullOrEmpty(webObj.webpageUrl) || CommonUtil.isNullOrEmpty(webObj.title)) {
					logMsg = "generateWXReq --- TKShareWebpageObject webpageUrl and title must be empty!";
				} else if ((webObj.thumb == null) || (webObj.thumb instanceof Bitmap)) {
					WXWebpageObject pageObject = new WXWebpageObject();
				    pageObject.webpageUrl = webObj.webpageUrl;
				    msg.mediaObject = pageObject;
				    msg.title = webObj.title;
				    msg.description = webObj.descr;
				    
				    if (webObj.thumb != null) {
				    	msg.setThumbImage((Bitmap) webObj.thumb);
				    }
				    transactionType = "webpage";
				} else {
					logMsg = "generateWXReq --- TKShareWebpageObject thumb is not Bitmap!";
				}
			} else if (msgObj.shareObject instanceof TKShareImageObject) {
				TKShareImageObject imgObject = (TKShareImageObject) msgObj.shareObject;
				if ((imgObject.image != null) && (imgObject.image instanceof Bitmap)) {
					WXImageObject wxImgObj = new WXImageObject((Bitmap)imgObject.image);
				    msg.mediaObject = wxImgObj;
				    transactionType = "img";

				    // For images, a non-Bitmap thumb is silently skipped rather than rejected.
				    if (imgObject.thumb != null) {
				    	if (imgObject.thumb instanceof Bitmap) {
				    		msg.setThumbImage((Bitmap) imgObject.thumb);
				    	}
				    }
				} else {
					logMsg = "generateWXReq --- TKShareImageObject image is not Bitmap!";
				}
			} else {
				logMsg = "generateWXReq --- msgObj.shareObject is unsupport!";
			}
			
			// transactionType stays empty on every validation failure, so it also serves as the
			// success flag.
			if (!CommonUtil.isNullOrEmpty(transactionType)) {
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.message = msg;
				// Type tag plus the current milliseconds; for example, "img" with 1234 gives
				// "img1234".
				req.transaction = transactionType + System.currentTimeMillis();
				return req;
			}
		}
		
		Logger.error("JJShareWXManager", logMsg);
		return null;
	}

	// 将微信返回码转换为分享结果
	private void dealWXShareResult(int errCode, String errStr) {
		// Without a callback the result is only logged and dropped.
		if (shareCallback == null) {
			Logger.error("JJShareWXManager", "dealWXShareResult --- shareCallback is null!");
			return;
		}
		
		// Any code not listed below yields 1 and is logged. For example, -2 yields 2, the same
		// code QQShareManager reports for a cancel.
		int shareResult = 1;
		switch (errCode) {
		case 0:
			shareResult = 0;
			break;
		case -2:
			shareResult = 2;
			break;
		case -3:
			shareResult = 4;
			break;
		case -5:
			shareResult = 3;
			break;

		default:
			Logger.error("JJShareWXManager", "dealWXShareResult --- code:" + errCode + ", errStr:" + errStr);
			break;
		}
		
		shareCallback.onShareResult(shareResult);
	}
	
	/**
	 * 微信分享。分享相关信息，具体参照微信分享接口。
	 *
	 * @param type
	 *            分享至微信好友或朋友圈
	 * @param msgObj
	 *            分享的内容
	 * @param callback
	 *            结果回调
	 * @return
	 *            成功 -- 0 \n
	 *            未初始化或调用微信分享失败 -- 1 \n
	 *            分享内容或回调错误 -- 5 \n
	 */
	public int share(int type, TKShareMessageObject msgObj, ITKShareCallback callback) {
		String errStr = "";
		int result = 1;
		if (!initialized) {
			errStr = "share --- it is not init!";
		} else if ((msgObj == null) || (callback == null)) {
			errStr = "share --- msgObject || callback is null!";
			result = 5;
		} else {
			shareCallback = callback;
			SendMessageToWX.Req shareReq = generateWXReq(msgObj);
			if (shareReq == null) {
				errStr = "share --- msgObject is error!";
				result = 5;
			} else {
				// Type 1 sends to WXSceneSession; any other value sends to WXSceneTimeline.
				shareReq.scene = (1 == type) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
				
				int ret = WXExtManager.getInstance().shareToWX(shareReq, new WXResultCallback() {
					
					@Override
					public void onResult(int errCode, String errStr) {
						WXShareManager.this.dealWXShareResult(errCode, errStr);
					}
				});
				// Any nonzero return from shareToWX leaves result at 1.
				if (ret == 0) {
					return 0;
				}
				
				errStr = "share --- shareToWX return 1!";
			}
		}
		
		Logger.error("JJShareWXManager", errStr);
		return result;
	}

	/**
	 * 初始化
	 *
	 * @param context
	 *            上下文
	 * @param appID
	 *            微信分享的appID
	 * @return
	 *            初始化结果。成功返回true，失败返回false
	 */
	public boolean init(Context context, String appID) {
		if (initialized) {
			return true;
		} else if ((context != null) && !CommonUtil.isNullOrEmpty(appID)) {
			// initialized is set only when WXExtManager.init succeeds, so a failed init can be
			// retried; once it is set, later calls return true without calling WXExtManager.init
			// again.
			if (WXExtManager.getInstance().init(context, appID)) {
				this.context = context;
				initialized = true;
				return true;
			}
		}
		
		return false;
	}
}
