/*
 * Maps a platform type to one of three per-platform share managers and forwards share requests to
 * it. initPlatform must run first for a platform: it stores that manager's singleton and
 * initializes it with the constructor's context. Until then share reports Unknown for that
 * platform. Both WeChat types share one manager and both QQ types another, told apart by scene 1
 * or 2.
 */
package cn.jj.share;

import android.content.Context;

import cn.jj.util.CommonUtil;
import cn.jj.util.Logger;
import cn.jj.share.sinawb.SinaWeiboShareManager;
import cn.jj.share.shareobject.TKShareMessageObject;
import cn.jj.share.tencent.QQShareManager;
import cn.jj.share.tencent.WXShareManager;

public class PlatformDispatcher {

	private Context context = null;

	/**
	 * Set by initPlatform even when that platform's init then returns false; share only checks for
	 * null.
	 */
	private SinaWeiboShareManager sinaPlatform = null;
	private QQShareManager tencentPlatform = null;
	private WXShareManager wechatPlatform = null;

	public PlatformDispatcher(Context context) {
		this.context = context;
	}

	public int share(int platformType, TKShareMessageObject msgObject, ITKShareCallback shareCallback) {
		if (msgObject == null || shareCallback == null) {
			// 5 is not one of the ITKShareCallback codes 0 to 4.
			return 5;
		}

		// Unrecognized types, including UnKnown, and platforms not yet set return Unknown.
		int retCode = ITKShareCallback.ITKShareCallback_Code_Unknown;
		switch (platformType) {
		case TKShareConst.TKSharePlatformType_Sina:
			if (sinaPlatform != null)
				retCode = sinaPlatform.share(msgObject, shareCallback);
			break;
		case TKShareConst.TKSharePlatformType_WechatSession:
			if (wechatPlatform != null)
				retCode = wechatPlatform.share(1, msgObject, shareCallback);
			break;
		case TKShareConst.TKSharePlatformType_WechatTimeLine:
			if (wechatPlatform != null)
				retCode = wechatPlatform.share(2, msgObject, shareCallback);
			break;
		case TKShareConst.TKSharePlatformType_QQ:
			if (tencentPlatform != null)
				retCode = tencentPlatform.share(1, msgObject, shareCallback);
			break;
		case TKShareConst.TKSharePlatformType_Qzone:
			if (tencentPlatform != null)
				retCode = tencentPlatform.share(2, msgObject, shareCallback);
			break;
		default:
		}

		return retCode;
	}

	public boolean initPlatform(int platformType, String appid) {
		boolean result = false;
		if (CommonUtil.isNullOrEmpty(appid)) {
			Logger.error("ShareMgrImpl", "setPlatform---appid is empty!");
			return false;
		}

		// Example: type 0 (UnKnown) or 6 fails here with false before any manager is touched.
		if (TKShareConst.TKSharePlatformType_Sina > platformType || TKShareConst.TKSharePlatformType_Qzone < platformType) {
			Logger.error("ShareMgrImpl", "setPlatform---platformType is not support!");
			return false;
		}

		switch (platformType) {
		case TKShareConst.TKSharePlatformType_Sina:
			sinaPlatform = SinaWeiboShareManager.getInstance();
			result = sinaPlatform.initSdk(context, appid);
			break;
		case TKShareConst.TKSharePlatformType_WechatSession:
		// Either WeChat type enables both, since they share wechatPlatform; initPlatform(3, id)
		// lets share(2, ...) through too. QQ and Qzone behave alike.
		case TKShareConst.TKSharePlatformType_WechatTimeLine:
			wechatPlatform = WXShareManager.getInstance();
			result = wechatPlatform.init(context, appid);
			break;
		case TKShareConst.TKSharePlatformType_QQ:
		case TKShareConst.TKSharePlatformType_Qzone:
			tencentPlatform = QQShareManager.getInstance();
			result = tencentPlatform.init(context, appid);
			break;
		default:
		}
		return result;
	}
}
