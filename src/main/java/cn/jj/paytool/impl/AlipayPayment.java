/*
 * Runs an Alipay order on a background thread and reports the outcome to the caller's Handler.
 * dispatch casts the parameters to the order string, and startPayTask passes it to the SDK PayTask
 * with the owning activity. postResult then turns the SDK reply into a module error code and an
 * optional JSON memo before sending them.
 */
package cn.jj.paytool.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.jj.util.CommonUtil;

import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;

public class AlipayPayment extends BasePayAdapter {
	
	public AlipayPayment(Activity act, Handler h) {
		super(act, h);
	}
	
	private void startPayTask(final String orderInfo) {
		if (CommonUtil.isNullOrEmpty(orderInfo)) {
			return ;
		}
		
		// PayTask.pay blocks until the payment flow returns, so it runs off the calling thread.
		Thread payThread = new Thread() {
			@Override
			public void run() {
				PayTask aliPay = new PayTask(activity);
				String resp = aliPay.pay(orderInfo, true);
				postResult(resp);
			}
		};
		payThread.start();
	}
	
	private void postResult(String result) {
	
		PayResult payResult = new PayResult(result);
		
		String resultStatus = payResult.getResultStatus();
		
		// Stays 101 when the reply has no result status.
		int errCode = 101;
		String json = "";
		
		try {
			if ( !CommonUtil.isNullOrEmpty(resultStatus)) {
				
				int statusCode = CommonUtil.parseIntOrDefault(resultStatus);
				
				// For example, status "9000" maps to 0 and "6001" maps to 103.
				errCode = PayManagerImpl.getInstance().mapErrorCode(statusCode);
			}
			
			if ( !CommonUtil.isNullOrEmpty(payResult.getMemo())) {
				
				JSONObject memoJson = new JSONObject();
				memoJson.put("memo", payResult.getMemo());
				memoJson.put("resStatus", resultStatus);
				json = memoJson.toString();
				
				
			}
					
						
		} catch (Exception e) {
			
		}
	
		// The message carries what 1001, arg1 1025, arg2 the mapped code, and the memo JSON or ""
		// as obj.
		if (handler != null) {
			Message m = handler.obtainMessage(1001,
					1025,
					errCode,
					json);
			
			handler.sendMessage(m);
		}
	}

	@Override
	public void dispatch(Object payParams) {
		if (payParams == null) {
			return ;
		}
		
		String orderInfo = (String) payParams;
		
		startPayTask(orderInfo);
	}
	
}
