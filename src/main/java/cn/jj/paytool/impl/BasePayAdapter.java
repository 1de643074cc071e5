/*
 * Common base for payment backends: it holds the activity and the result Handler, and subclasses
 * start a payment through dispatch.
 */
package cn.jj.paytool.impl;

import android.app.Activity;
import android.os.Handler;

public abstract class BasePayAdapter {
	
	protected Activity activity;
	protected Handler handler;
	
	public BasePayAdapter(Activity act, Handler h) {		
		this.activity = act;
		this.handler = h;
	}
	
	/**有外部调用使用，启动支付命令
	 * @param payParams 支付参数
	 */
	abstract public void dispatch(Object payParams);
}
