package cn.jj.paytool;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import cn.jj.paytool.impl.PayManagerImpl;

/**支付API对外接口类*/
public class PayManager {

	/**
	 * Holder creates the shared PayManagerImpl on the first pay call, so all three entry points
	 * use one instance.
	 */
	private static class Holder {
		private static final PayManagerImpl instance = PayManagerImpl.getInstance();
	}
	
	/**微信支付接口
	 * @param payParams 内容： 存在多个参数需以&间隔串联
	 * @param handler  支付结果回调
	 * @return 是否执行成功
	 */
	public static boolean payWeChat(Context ctx, String payParams, Handler handler) {
		// Returns whether WeChat accepted the request. The payment result arrives later through
		// the handler.
		return Holder.instance.payWeChat(ctx, payParams, handler);
	}
		
	/**支付宝支付接口
	 * @param payParams 内容： 存在多个参数需以&间隔串联
	 * @param act      必须需要activity对象，由于支付宝内部 PayTask 对象没有支持context对象，
	 *                 只能由activity对象启动
	 * @param handler  支付结果回调
	 * @return 是否执行成功
	 */
	public static boolean payAlipay(String payParams, Activity act, Handler handler) {
		return Holder.instance.payAlipay(payParams, act, handler);
	}
	
	/**H5支付接口
	 * @param payParams 内容： 存在多个参数需以&间隔串联
	 * @param act      必须需要activity对象
	 * @param handler  支付结果回调
	 * @return 是否执行成功
	 */
	public static boolean payH5(String payParams, Activity act, Handler handler) {
		return Holder.instance.payH5(payParams, act, handler);
	}
	
	
}
