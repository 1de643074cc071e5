package cn.jj.paytool.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jj.paytool.impl.wxpay.WXApiManager;

import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * 支付实际执行管理类，新增支付类的需要在这个类做支持
 */
public class PayManagerImpl {
	private static PayManagerImpl instance = null;
	
	private Handler handler = null;
	
	private PayManagerImpl() {
		
	}
	
	public static PayManagerImpl getInstance() {
		if (instance == null) {
			instance = new PayManagerImpl();
		}
		
		return instance;
	}
	
	/**
	 * Returns the text after "key=" in the first item that starts with "key=", else "". Example:
	 * "sign" in ["appid=A1", "sign=ab"] gives "ab".
	 */
	private String findParam(String key, String[] payParams) {
		
		if (TextUtils.isEmpty(key) || payParams == null) {
			return "";
		}
		
		for (String kv : payParams) {
			
			String itemPrefix = key + "=";
			if (kv.startsWith(itemPrefix)) {
				return kv.substring( itemPrefix.length() ) ;
			}
		}
		
		return "";
	}
	
	/**错误码映射
	 * 将支付SDK中的定义的错误映射到本模块定义的错误码中
	 * @param srcCode 支付SDK返回的错误码
	 * @return 映射后的错误码
	 */
	public int mapErrorCode(int srcCode) {
		
		// Example: 9000 or 0 gives 0, and -2 or 6001 gives 103. Any unlisted code gives 107.
		switch (srcCode) {
		
		case 0:
		case 9000:
			return 0;
		
		case -2:
		case 6001:
			return 103;
			
		case 8000:
			return 102;
		case 5000:
			return 104;
		case 6004:
			return 105;
			
		default:
			return 107;
		}
		
		
	}
	
	/**根据支付API结果返回给上层支付结果头
	 * @param errCode  sdk定义的错误码
	 * @param info     错误消息
	 */
	public void sendResult(int errCode, String info) {
		
		// Uses the handler stored by the latest payWeChat call, so that call must come first.
		int code = mapErrorCode(errCode);
		
		Message m = handler.obtainMessage(1001,
				1035,
				code,
				info);
		
		handler.sendMessage(m);
	}
	
	
	/** 微信SDK支付接口
	 * @param ctx activity/application context对象
	 * @param payParams 支付参数，以&间隔的key=value串
	 * @param h 支付结果返回加调
	 * @return 是否执行成功
	 */
	public boolean payWeChat(Context ctx, String payParams, Handler h) {
		if (TextUtils.isEmpty(payParams) || h == null) {
			return false;
		}

		// Stored before sending so that the later WeChat result can reach this caller through
		// sendResult.
		this.handler = h;		
		String[] paramArr = payParams.split("&");

		// A missing key leaves its field as "".
		String appId     = findParam("appid", paramArr);
		String noncestr  = findParam("noncestr", paramArr);
		String package_  = findParam("package", paramArr);
		String partnerid = findParam("partnerid", paramArr);
		String prepayid  = findParam("prepayid", paramArr);
		String timestamp = findParam("timestamp", paramArr);
		String sign      = findParam("sign", paramArr);
		
		// Must run before getApi, which is null until registration.
		WXApiManager.getInstance().register(ctx, appId);
		
		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = partnerid;
		req.prepayId = prepayid;
		req.nonceStr = noncestr;
		req.timeStamp = timestamp;
		req.packageValue = package_;
		req.sign = sign;
		
		
		boolean res = WXApiManager.getInstance().getApi().sendReq(req);
		
		if ( !res) {
			Log.e("JP.ManagerImpl", "doWXSDKPay: sendReq failed!");
		}
		
		return res;
		
	}
	
	
	/**执行支付宝支付
	 * @param payParams 订单相关参数
	 * @param act activity对象
	 * @param h 回调
	 * @return  是否执行成功
	 */
	public boolean payAlipay(String payParams, Activity act, Handler h) {
		
		if (TextUtils.isEmpty(payParams) || act == null || h == null) {
			return false;
		}
		
		AlipayPayment backend = new AlipayPayment(act, h);
		
		backend.dispatch(payParams);
		
		// True only means the payment thread was started. The outcome comes through the handler.
		return true;
	}
	
	/**执行H5支付
	 * @param payParams 订单相关参数
	 * @param act activity对象
	 * @param h 回调
	 * @return   是否执行成功
	 */
	public boolean payH5(String payParams, Activity act, Handler h) {
		
		if (TextUtils.isEmpty(payParams) || act == null || h == null) {
			return false;
		}
		
		H5PayAdapter backend = new H5PayAdapter(act, h);
		
		backend.dispatch(payParams);
		
		return true;
	}
	
}
