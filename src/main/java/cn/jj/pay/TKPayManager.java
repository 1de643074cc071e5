/*
 * Process-wide entry point that lazily wraps the shared PayProcessor. The two pay calls forward
 * with pay type 1 or 2, goods-list queries pass straight through, and uninit releases the
 * processor and drops this singleton so the next getInstance starts with fresh state.
 */
package cn.jj.pay;

import android.app.Activity;
import android.content.Context;

import cn.jj.pay.payment.PayProcessor;

public class TKPayManager {

	private PayProcessor payProcessor = null;
	private static TKPayManager instance = null;

	
	private TKPayManager(Context context) {
		payProcessor = PayProcessor.getInstance(context);
	}

	
	
	public static TKPayManager getInstance(Context context) {
		if (instance == null) {
			instance = new TKPayManager(context);
		}

		return instance;
	}

	
	public int doPay(String goodsParam, Activity activity) {
		return payProcessor.doPay(goodsParam, 1, activity);
	}

	
	public int doPayForJJCurrency(String goodsParam, Activity activity) {
		return payProcessor.doPay(goodsParam, 2, activity);
	}

	
	public int getGoodsList() {
		return payProcessor.queryGoodsList();
	}

	
	public void uninit() {
		if (payProcessor != null) {
			payProcessor.release();
		}
		instance = null;
	}
}
