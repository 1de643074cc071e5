/*
 * Activity that receives WeChat SDK callbacks and forwards pay results to the payment module.
 * Incoming intents go to the SDK API from WXApiManager, which must already be registered. onResp
 * posts the result to resultHandler, which wraps the code and text in JSON. It then passes them to
 * PayManagerImpl.sendResult, which maps the code and delivers it to the Handler stored by
 * payWeChat, and finishes the activity.
 */
package cn.jj.paytool.impl.wxpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jj.paytool.impl.PayManagerImpl;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryBaseActivity extends Activity implements IWXAPIEventHandler{
	private static final int RESPONSE = 20001;
	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			if (msg.what != RESPONSE) {
				return ;
			}
			
			JSONObject json = new JSONObject();
			try {
				json.put("WXPayErrCode", msg.arg2);
				json.put("WXPayErrStr", String.valueOf(msg.obj));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			PayManagerImpl.getInstance().sendResult(msg.arg2, json.toString());
			
			 finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WXApiManager.getInstance().getApi().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that handleIntent reads the new one.
		setIntent(intent);

		WXApiManager.getInstance().getApi().handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		
		// Responses other than pay results are ignored, and the activity stays open for them.
		if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
			return ;
		}
		
		Message m = resultHandler.obtainMessage();
		m.what = RESPONSE;
		m.arg1 = resp.errCode;
		// arg2 is the field the handler reads; for example, errCode -2 reaches sendResult, which
		// maps it to 103.
		m.arg2 = resp.errCode;
		m.obj  = resp.errStr;
		resultHandler.sendMessage(m);
	}

}
