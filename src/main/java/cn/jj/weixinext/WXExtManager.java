/*
 * Holds the single IWXAPI and the callbacks for the latest login and share requests. init
 * registers the app id once. loginWithWX and shareToWX send through the API and store the caller's
 * callback only after the send succeeds. WXEntryBaseActivity later calls dealAuthResult or
 * dealShareResult with WeChat's reply, which is routed to the stored callback. The int-returning
 * methods give 0 on success and 1 on any failure.
 */
package cn.jj.weixinext;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXExtManager {
	private static WXExtManager instance = null;
	private Context context = null;
	private IWXAPI api = null;
	private WXResultCallback loginCallback = null;
	private WXResultCallback shareCallback = null;
	private boolean initialized = false;

	private String appId = "";

	private WXExtManager() {
	}

	/**
	 * Created on first call and kept in a static field that is never reset.
	 */
	public static WXExtManager getInstance() {
		if (null == instance)
			instance = new WXExtManager();
		return instance;
	}

	private boolean sendAuthRequest() {
		// 发送请求，得到回调
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "TKWXManger_WXLogin";

		boolean ret_login = api.sendReq(req);
		Log.i("JJWXExtManager", "wxAuth--ret_login:" + ret_login);
		return ret_login;
	}

	public int loginWithWX(WXResultCallback loginCallback) {
		if (!initialized) {
			Log.e("JJWXExtManager", "loginWithWX---isInit is false!");
			return 1;
		}

		if (null == loginCallback) {
			Log.e("JJWXExtManager", "loginWithWX---loginCallback is null!");
			return 1;
		}

		// The callback is stored only after sendReq succeeds, so a failed send leaves any earlier
		// login callback in place.
		if (sendAuthRequest()) {
			this.loginCallback = loginCallback;
		} else {
			return 1;
		}

		return 0;
	}

	public int shareToWX(SendMessageToWX.Req req, WXResultCallback shareCallback) {
		if (!initialized) {
			Log.e("JJWXExtManager", "shareToWX---isInit is false!");
			return 1;
		}

		if (null == req || null == shareCallback) {
			Log.e("JJWXExtManager", "shareToWX---req or callback is null!");
			return 1;
		}

		if (api.sendReq(req)) {
			this.shareCallback = shareCallback;
		} else {
			return 1;
		}

		return 0;
	}

	/**
	 * Callbacks are not cleared after use, so a repeated reply reaches the same callback again.
	 */
	public void dealShareResult(int errCode, String errStr) {
		if (null == shareCallback) {
			Log.e("JJWXExtManager", "dealAuthWXResult shareCB is null!");
			return;
		}
		shareCallback.onResult(errCode, errStr);
	}

	public void dealAuthResult(int retCode, String authCode, String extInfo) {
		// Callback#0--Success, 1--Failed
		if (null == loginCallback) {
			Log.e("JJWXExtManager", "dealAuthWXResult loginCB is null!");
			return;
		}

		// Both a FAILED code and a null or empty auth code give onResult(1, extInfo). For example,
		// retCode 10 with code "abc" gives onResult(0, "abc").
		if (WXEntryBaseActivity.WX_AUTH_RESULTCODE_FAILED == retCode || null == authCode || 0 == authCode.length()) {
			Log.e("JJWXExtManager", "dealAuthWXResult Failed:" + extInfo);
			loginCallback.onResult(1, extInfo);
			return;
		}

		loginCallback.onResult(0, authCode);
	}

	public boolean init(Context context, String appId) {
		// A repeat call returns true without looking at the new context or appId; the first values
		// stay.
		if (initialized) {
			return true;
		}

		if (null == context || null == appId || 0 == appId.length()) {
			return false;
		}

		this.context = context;
		this.appId = appId;

		api = WXAPIFactory.createWXAPI(context, appId);
		boolean ret_init = api.registerApp(appId);
		// On failure api stays set but initialized stays false. Login and share are then refused
		// while getWXApi still returns the API, and a later init creates and registers a new one.
		if (!ret_init) {
			Log.e("JJWXExtManager", "init---wxapi.registerApp failed!");
			return false;
		}

		initialized = true;
		return true;
	}

	public IWXAPI getWXApi() {
		return api;
	}
}
