/*
 * Receives WeChat's reply to an auth or share request, turns it into a result and forwards it to
 * the WXExtManager singleton, then closes itself. Both onCreate and onNewIntent hand the intent to
 * the singleton's IWXAPI, which calls back onReq or onResp on this activity. The activity finishes
 * in four cases: when no API exists, when the SDK does not handle the intent, or once an auth or
 * share response has been delivered. WXExtManager.init must have succeeded first, otherwise
 * getWXApi is null and the reply is dropped.
 */
package cn.jj.weixinext;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryBaseActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * dealAuthResult only tests for FAILED, so any other value paired with a non-empty code is
	 * treated as success.
	 */
	public static final int WX_AUTH_RESULTCODE_SUCCESS = 10;// WeChat authorization succeeded
	public static final int WX_AUTH_RESULTCODE_FAILED = 11;// WeChat authorization failed

	/**
	 * Closing the activity here means every auth response, success or failure, ends this screen.
	 */
	private void deliverAuthResult(int retCode, String authCode, String extInfo) {
		Log.i("WXEntryBaseActivity", "wx auth success retCode:" + retCode + ",extInfo:" + extInfo);
		WXExtManager.getInstance().dealAuthResult(retCode, authCode, extInfo);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("WXEntryBaseActivity", "oncreate");

		if (null == WXExtManager.getInstance().getWXApi()) {
			Log.i("WXEntryBaseActivity", "oncreate JJWXExtManager.getInstance().getWXApi() is null");
			finish();
			return;
		}

		if (!WXExtManager.getInstance().getWXApi().handleIntent(getIntent(), this)) {
			Log.i("WXEntryBaseActivity", "oncreate handleIntent return false");
			finish();
			return;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i("WXEntryBaseActivity", "onNewIntent");
		// setIntent makes getIntent below return the new intent instead of the one that first
		// started the activity.
		setIntent(intent);
		if (null == WXExtManager.getInstance().getWXApi()) {
			Log.i("WXEntryBaseActivity", "onNewIntent JJWXExtManager.getInstance().getWXApi() is null");
			finish();
			return;
		}

		if (!WXExtManager.getInstance().getWXApi().handleIntent(getIntent(), this)) {
			Log.i("WXEntryBaseActivity", "onNewIntent -- handleIntent false");
			finish();
			return;
		}
	}

	/**
	 * Requests coming from WeChat are ignored, and the activity stays open for them.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i("WXEntryBaseActivity", "onResp--resp.type:" + resp.getType() + ", errCode:" + resp.errCode + ", errStr:" + resp.errStr);
		if (ConstantsAPI.COMMAND_SENDAUTH == resp.getType()) {
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			if (authResp.errCode == 0) {
				Log.i("WXEntryBaseActivity", "wx auth success code");
				// A success reply that carries no auth code is still reported as a failure, so the
				// login callback never receives an empty code.
				if (null == authResp.code || 0 == authResp.code.length()) {
					deliverAuthResult(WX_AUTH_RESULTCODE_FAILED, "", "wx authResp code is empty");
					return;
				}
				deliverAuthResult(WX_AUTH_RESULTCODE_SUCCESS, authResp.code, "");
			} else {
				deliverAuthResult(WX_AUTH_RESULTCODE_FAILED, "", "wx onResp errCode:" + authResp.errCode);
			}
		} else if (ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX == resp.getType()) {
			Log.i("WXEntryBaseActivity", "wx share result errCode:" + resp.errCode + ", errStr:" + resp.errStr);
			WXExtManager.getInstance().dealShareResult(resp.errCode, resp.errStr);
			finish();
		}
	}
}
