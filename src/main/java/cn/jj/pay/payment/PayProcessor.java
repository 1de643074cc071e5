/*
 * Drives a virtual-goods payment from goods selection to the final result, reporting every
 * pay-flow outcome through RouterFacade message 52 and goods-list outcomes through message 51.
 * doPay stores the order and activity, fetches the pay configuration if none is cached, and then
 * opens a PaymentDialog. The dialog's choice comes back through postResult, payVirtualGoods
 * submits the order, and dealPayOrderResult hands the returned PayInfo to the Alipay, WeChat or H5
 * path; a PAY_FINISH message on the handler is then mapped to an error code by handlePayFinish.
 * Query results and the dialog's choice become messages on one Handler bound to the main looper,
 * so the dialog is built and the order submitted from that looper. The singleton keeps the cached
 * configuration and the current attempt's order id, goods id and payment method between these
 * steps, and release clears them.
 */
package cn.jj.pay.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jj.util.CommonUtil;
import cn.jj.util.JsonUtils;
import cn.jj.util.Logger;
import cn.jj.util.model.ValueHolder;
import cn.jj.callback.JJCoreManager;
import cn.jj.callback.MessageCallback;
import cn.jj.combplat.OrderParser;
import cn.jj.combplat.PayQuotes;
import cn.jj.paytool.PayManager;
import cn.jj.pay.TKPayManager;
import cn.jj.router.IGeneralCallback;
import cn.jj.router.IKeyedCallback;
import cn.jj.router.RouterFacade;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayProcessor {

	/**
	 * Key for both the core listener and the keyed router callback, and the log tag; release
	 * removes the router callback by this key.
	 */
	private static final String MAIN_MODULE_ID = "JJ.TKPayManagerImpl.Virtual";

	private Context context = null;
	private WeakReference<Activity> activityRef = null;
	
	/**
	 * Last dialog built by showPayDialog; routerCallback dismisses it.
	 */
	private PaymentDialog dialog = null;
	private static PayProcessor instance = null;
	
	private int goldAmount = 0;
	/**
	 * Raw PayConf string from the last successful config query; when it is null or empty, doPay
	 * and queryGoodsList query again.
	 */
	private String payConf = null;
	/**
	 * JSON array text of the unique goods derived from payConf, cached for queryGoodsList and sent
	 * as the body of message 51.
	 */
	private String payConfJson = null;
	
	private String goodsParam = null;
	/**
	 * 1 for ordinary goods, 2 for virtual-currency goods, which adds VirtualMoneyType 20 to the
	 * submitted order.
	 */
	private int payType = 0;
	private int goodsId = 0;
	/**
	 * orderId, goodsId and paymentMethod describe the attempt in progress: payVirtualGoods resets
	 * them, dealPayOrderResult fills the order id and method, and handlePayFinish reports all
	 * three on success.
	 */
	private String orderId = "";
	private int paymentMethod = 0; 
	
	private JJCoreManager payClient = null;

	/**
	 * A result of 1 from the core listener tears the pay stack down through TKPayManager.uninit.
	 */
	private MessageCallback payCallback = new MessageCallback() {

		@Override
		public void messageResp(int nResult, int nMsgId, String strDescribe) {
			if (1 == nResult && instance != null) {
				TKPayManager.getInstance(context).uninit();
			}
		}

	};
	
	/**
	 * Only module 2 messages matter here, and they close a visible payment dialog; after release
	 * the instance check makes this a no-op.
	 */
	private IKeyedCallback routerCallback = new IKeyedCallback() {

		@Override
		public void onMsgResp(int moduleId, int msgId, String strDescribe) {
			if (instance == null) {
				return;
			}
			if (moduleId == 2 && dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	};
	
	/**
	 * Field initializers, handlerCallback included, run before this body, so the callbacks
	 * registered here and handed to the Handler are non-null.
	 */
	private PayProcessor(Context c) {
		this.context = c;
		payClient = JJCoreManager.getInstance(context);
		payClient.addListener(MAIN_MODULE_ID, payCallback);
		RouterFacade.addKeyedCallback(MAIN_MODULE_ID, routerCallback);
		handler = new Handler(this.context.getMainLooper(), handlerCallback);
	}
 	
	/**
	 * Returns null only when no instance exists and no context is given; an existing instance is
	 * returned whatever context is passed.
	 */
	public static PayProcessor getInstance(Context c) {
		if (instance != null) {
			return instance;
		}
		if (c == null) {
			return null;
		}
		instance = new PayProcessor(c);
		return instance;
	}
	
	private Handler handler = null;
	private Handler.Callback handlerCallback = new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case PAY_FINISH:
				handlePayFinish(msg);
				break;
			// Sent by postResult: arg1 0 carries the chosen pay item in obj, and any other value
			// is a cancel reported as 20000.
			case PAY_METHOD_SELECTED:
			{
				int result = msg.arg1;
				String payItem = String.valueOf(msg.obj);
				if (result == 0) {
					payVirtualGoods(payItem);
				} else {
					RouterFacade.dispatchMessage(52, 20000, JsonUtils.pairToString("errorInfo", "user cancle"));
				}
				break;
			}
			// Result of the config query started by doPay: 0 opens the dialog, and any other code
			// ends the pay flow with that code.
			case QUERY_RESULT_CODE_FOR_QPAY: 
			{
				// 查询支付配置结果返回
				int ret = msg.arg1;
				if (ret == 0) {
					showPayDialog();
				} else {
					RouterFacade.dispatchMessage(52, ret, "");
				}
				
				break;
			}
			// Result of the config query started by queryGoodsList, or of its cached path.
			case QUERY_RESULT_CODE_FOR_PAYCONF:
			{
				// 查询支付配置结果返回
				int ret = msg.arg1;
				if (ret == 0) {
					RouterFacade.dispatchMessage(51, ret, payConfJson);
				} else {
					RouterFacade.dispatchMessage(51, ret, "");
				}
				break;
			}
			}
			return true;
		}
	};
	
	
	/**
	 * What-codes only; the 1001 that the query paths put in arg1 does not clash with PAY_FINISH,
	 * because only what selects the branch.
	 */
	private static final int PAY_FINISH 		= 1001;
	private static final int QUERY_RESULT_CODE_FOR_PAYCONF = 100;
	private static final int PAY_METHOD_SELECTED	= 101;
	private static final int QUERY_RESULT_CODE_FOR_QPAY = 102;
	
	/**
	 * Reports a goods-list outcome, which the handler turns into message 51.
	 */
	private void sendResultCode(int code) {
		Message msg = handler.obtainMessage();
		msg.what = QUERY_RESULT_CODE_FOR_PAYCONF;
		msg.arg1 = code;
		handler.sendMessage(msg);
	}
	
	/**
	 * Reads arg2 as the channel's result code and obj as a String. Example: code 103 becomes 10201
	 * and retInfo passes through unchanged, while code 0 or 108 replaces retInfo with the order
	 * JSON.
	 */
	private void handlePayFinish(Message msg) {
		int payRetCode = msg.arg2;
		String retInfo = (String) msg.obj;
		
		Logger.info(MAIN_MODULE_ID, "handlePayFinish payRetCode:"+payRetCode+", retInfo:"+retInfo);
		
		
		int errorCode = 0;
		// 0 and 108 count as success; 102 to 106 map to 10202, 10201, 10203, 10204 and 10205;
		// anything else, 109 included, becomes 10200.
		switch(payRetCode) {
		case 0:
		case 108:
			// 支付成功
			errorCode = 0;
			break;
		case 102:
			errorCode = 10202;
			break;
		case 103:
			errorCode = 10201;
			break;
		case 104:
			errorCode = 10203;
			break;
		case 105:
			errorCode = 10204;
			break;
		case 106:
			errorCode = 10205;
			break;
			default:
			errorCode = 10200;
			break;	
		}
		if (0 == errorCode) {
			JSONObject orderInfo = new JSONObject();
			try {
				orderInfo.put("JJOrder", orderId);
				orderInfo.put("GoodsID", goodsId);
				orderInfo.put("PaymentMethod", paymentMethod);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			retInfo = orderInfo.toString();
		} else if (109 == payRetCode) {
			String extInfo = JsonUtils.pairToString("jjorder", orderId);
			String excpInfo = JsonUtils.mergeJsonStrings(retInfo, extInfo);
			int uploadRet = JJCoreManager.getInstance(context).uploadExcpInfo(excpInfo);
			Logger.error(MAIN_MODULE_ID, "uploadExcpInfo ret:"+uploadRet+", retInfo:"+excpInfo);
			retInfo = JsonUtils.getString(excpInfo, "wxErrorInfo", "");
		}
		

		RouterFacade.dispatchMessage(52, errorCode, retInfo);
	}
	
	/**
	 * goodInfo is the selected pay item's JSON from the dialog; order fields from the stored
	 * goodsParam are copied into it before submission.
	 */
	private void payVirtualGoods(String goodInfo) {
		Logger.info(Logger.callerInfo(MAIN_MODULE_ID), "payOrderForVirtualGoods goodInfo:"+goodInfo);

		// AppOrder字段
		String appOrder = JsonUtils.getString(this.goodsParam, "AppOrder", "");
		// AppOrderSign字段
		String appOrderSign = JsonUtils.getString(this.goodsParam, "AppOrderSign", "");
		// AppReqTime字段
		int appReqTime = JsonUtils.getInt(this.goodsParam, "AppReqTime", 0);
		// 透传字段，可选
		String appExtendData = JsonUtils.getString(this.goodsParam, "AppExtendData", "");
		// 透传字段，可选
		String notifyUrl = JsonUtils.getString(this.goodsParam, "NotifyUrl", "");
		// 支付通道模式
		int payChannelPattern = JsonUtils.getInt(this.goodsParam, "PayChannelPattern", 0);
		
		// 生成支付信息
		String payInfo = "";
		try {
			JSONObject payItem = new JSONObject(goodInfo);
			payItem.put("AppOrder", appOrder);
			payItem.put("AppOrderSign", appOrderSign);
			payItem.put("AppReqTime", appReqTime);
			// The two optional fields are added only when non-empty; the other fields are always
			// set, falling back to 0 or empty.
			if (!CommonUtil.isNullOrEmpty(appExtendData)) {
				payItem.put("AppExtendData", appExtendData);
			}
			if (!CommonUtil.isNullOrEmpty(notifyUrl)) {
				payItem.put("NotifyUrl", notifyUrl);
			}
			payItem.put("PayChannelPattern", payChannelPattern);
			if (2 == payType) {
				payItem.put("VirtualMoneyType", 20);
			}
			
			payInfo = payItem.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// 初始化 orderID, goodID, paymentMethod
		this.orderId = "";
		// Taken from the pay item, not from goodsParam; a missing GoodsID is parsed from the
		// default string "0".
		this.goodsId = CommonUtil.parseIntOrDefault(JsonUtils.getString(goodInfo, "GoodsID", "0"));
		this.paymentMethod = 0;
		
		// 调用api发起支付
		int ret = JJCoreManager.getInstance(context).excPayOrderForVirtualGoods(payInfo, 5);
		Logger.info(Logger.callerInfo(MAIN_MODULE_ID), "payOrderForVirtualGoods ret:"+ret);
		// An accepted submission continues in dealPayOrderResult when message 10152 arrives; a
		// non-zero code ends the flow with 20001 and the code in payOrderFailed.
		if (ret == 0) {
			RouterFacade.addCallback(10152, new IGeneralCallback() {
				
				@Override
				public void onMsgResp(int nResult, String strDescribe) {
					dealPayOrderResult(nResult, strDescribe);
				}
			}, true);
		} else {
			// 返回支付请求错误,直接退出
			RouterFacade.dispatchMessage(52, 20001, JsonUtils.pairToString("payOrderFailed", ""+ret));
		}
	}
	
	
	/**
	 * Bundles goodsParam, the cached config and userGold into the dialog's params JSON. The dialog
	 * is built in a posted Runnable, so it runs on the main looper whatever thread called this.
	 */
	private void showPayDialog() {
		final Map<String, String> map = new HashMap<String, String>();
		map.put("goodsParam", goodsParam);
		map.put("appPayConfig", payConf);
		map.put("userGold", String.valueOf(goldAmount));
		
		final String params = JsonUtils.mapToString(map);
		
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Uses the activity that doPay stored weakly; none after release.
				if (activityRef == null) {
					return;
				}
				// The dialog reports problems through isInitSuccess rather than by throwing, so
				// bad params or no matching items end the flow here with 20001.
				dialog = new PaymentDialog(activityRef.get(), params);
				if (dialog.isInitSuccess()) {
					dialog.show();
				} else {
					RouterFacade.dispatchMessage(52, 20001, "JJGamePaymentDialog init failed");
				}
			}

		});
	}
	
    /**
     * Reports the doPay config-query outcome; the handler then either shows the dialog or ends the
     * flow with this code.
     */
    private void sendQueryResult(int code) {
        Message msg = handler.obtainMessage();
        msg.what = QUERY_RESULT_CODE_FOR_QPAY;
        msg.arg1 = code;
        handler.sendMessage(msg);
    }
	
	/**
	 * An empty PayConf in a successful response counts as failure 1001, and payConf is left empty
	 * so the next doPay queries again.
	 */
	private void onQueryPayConfForDoPay(int nResult, String strDescribe) {
		Logger.info(MAIN_MODULE_ID, "dealQueryPayConfResultForDoPay code:"+nResult+",result："+strDescribe);
		if (nResult == 0) {
			try {
				JSONObject resp = new JSONObject(strDescribe);
				payConf = resp.optString("PayConf", "");
				if (CommonUtil.isNullOrEmpty(payConf)) {
					Logger.error(Logger.callerInfo(MAIN_MODULE_ID), "dealQueryPayConfResultForDoPay---config is empty，result:"+strDescribe);
					sendQueryResult(1001);
					return ;
				} else {
					Logger.error(MAIN_MODULE_ID, "appPayConfig："+payConf);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendQueryResult(0);
		} else {
			sendQueryResult(nResult);
		}
	}
	
    /**
     * Same parsing as onQueryPayConfForDoPay, but on success it also derives payConfJson from the
     * unique goods and answers through message 51.
     */
    private void onQueryPayConf(int nResult, String strDescribe) {
        Logger.info(MAIN_MODULE_ID, "dealQueryPayConfResult code:"+nResult+",result："+strDescribe);
        if (nResult == 0) {
            try {
                JSONObject resp = new JSONObject(strDescribe);
                payConf = resp.optString("PayConf", "");
                if (CommonUtil.isNullOrEmpty(payConf)) {
                    Logger.error(Logger.callerInfo(MAIN_MODULE_ID), "queryPayConfResult---config is empty，result:"+strDescribe);
                    sendResultCode(1001);
                    return ;
                } else {
                    Logger.error(MAIN_MODULE_ID, "appPayConfig："+payConf);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONArray arr = new JSONArray(PayQuotes.getUniqueGoods(payConf));
            payConfJson = arr.toString();
            sendResultCode(0);
        } else {
            sendResultCode(nResult);
        }
        
    }
	
	/**
	 * Returns 5 before any state changes when the pay type is not 1 or 2, the activity is null, or
	 * the parser rejects the goods. A return of 0 only means the request started; the outcome
	 * arrives as message 52.
	 */
	public int doPay(String goodsParam, int payType, Activity activity) {
		if (payType < 1 || payType > 2) {
			return 5;
		}
		if (activity == null) {
			return 5;
		}
		
		ValueHolder<String> desc = new ValueHolder<String>();
		if (OrderParser.parseOrderGoodsByType(goodsParam, desc, payType) == false) {
			return 5;
		}
		
		this.payType = payType;
		this.goodsParam = goodsParam;
		activityRef = new WeakReference<Activity>(activity);
		// Without a cached config the query call's code is returned and the dialog opens later via
		// QUERY_RESULT_CODE_FOR_QPAY; a non-zero code registers no callback.
		if (CommonUtil.isNullOrEmpty(payConf)) {
			Logger.error(MAIN_MODULE_ID, "appPayConfig is Empty!");
			
			// 1.开始请求支付配置
			int ret = payClient.queryPayConf(0, 5);
			if (ret == 0) {
				RouterFacade.addCallback(10151/* 支付配置返回 */, new IGeneralCallback() {
					
					@Override
					public void onMsgResp(int nResult, String strDescribe) {
						onQueryPayConfForDoPay(nResult, strDescribe);
					}
				}, true);
			}
			return ret;
		}
		// 有支付配置数据，开始显示支付方式
		showPayDialog();
		
		return 0;
	}
	
	/**
	 * Afterwards payConf and payConfJson are empty and instance is null, so the next getInstance
	 * builds a new processor that must query the config again.
	 */
	public void release() {
		payConf = "";
		payConfJson = "";
		RouterFacade.removeKeyedCallback(MAIN_MODULE_ID);
		activityRef = null;
		payClient = null;
		instance = null;
	}
	
	/**
	 * Called by PaymentDialog: result 0 with the pay item JSON means pay, and 1 with an empty
	 * string means cancel.
	 */
	public void postResult(int result, String payInfo) {
		Message msg = handler.obtainMessage(PAY_METHOD_SELECTED);
		msg.arg1 = result;
		msg.obj = payInfo;
		handler.sendMessage(msg);
	}
	
	/**
	 * Always answers through the handler as message 51. Returns 0, or the config query's code when
	 * a query has to be started.
	 */
	public int queryGoodsList() {
		if (!CommonUtil.isNullOrEmpty(payConfJson)) {
			sendResultCode(0);
			return 0;
		}
		
		if (CommonUtil.isNullOrEmpty(payConf)) {
			// 1.开始请求支付配置
			int ret = payClient.queryPayConf(0, 5);
			if (ret == 0) {
				RouterFacade.addCallback(10151/* 支付配置返回 */, new IGeneralCallback() {
					
					@Override
					public void onMsgResp(int nResult, String strDescribe) {
						onQueryPayConf(nResult, strDescribe);
					}
				}, true);
			}
			return ret;
		}
		
		JSONArray arr = new JSONArray(PayQuotes.getUniqueGoods(payConf));
		payConfJson = arr.toString();
		sendResultCode(0);
		
		return 0;
	}
	
	
	/**
	 * Non-zero results are forwarded unchanged; a success must carry both JJOrder and PayInfo, or
	 * the flow ends with 10200.
	 */
	public void dealPayOrderResult(int nResult, String strDescribe) {
		Logger.info(Logger.callerInfo(MAIN_MODULE_ID), "dealPayOrderResult---code:"+nResult);

		if (nResult != 0) {
			// 返回错误,直接返回
			RouterFacade.dispatchMessage(52, nResult, strDescribe);
			return;
		}
		
		String paymentInfo = "";
		String failedInfo = "";
		orderId = JsonUtils.getString(strDescribe, "JJOrder", "");
		int payChannelID = JsonUtils.getInt(strDescribe, "PayChannelID", 0);
		paymentInfo = JsonUtils.getString(strDescribe, "PayInfo", "");
		if (CommonUtil.isNullOrEmpty(orderId) || CommonUtil.isNullOrEmpty(paymentInfo)) {
			// 支付出错
			if (CommonUtil.isNullOrEmpty(orderId)) {
				// Example: when both are missing the text is "JJOrder is Empty  PayInfo is Empty",
				// with two spaces where the pieces join.
				failedInfo += "JJOrder" + " is Empty ";
			}
			if (CommonUtil.isNullOrEmpty(paymentInfo)) {
				failedInfo += " PayInfo is Empty";
			}
			
			Logger.error(Logger.callerInfo(MAIN_MODULE_ID), "dealPayOrderResult---failed errInfo:"+failedInfo);
			
			RouterFacade.dispatchMessage(52, 10200, JsonUtils.pairToString("ErrorInfo", failedInfo));
			
			return ;
		}
		
		Logger.info(Logger.callerInfo(MAIN_MODULE_ID), "dealPayOrderResult---payChannelID:"+payChannelID+", ret_JJOrder:"+orderId);
		// paymentMethod is recorded before the launch so that handlePayFinish can report it: 10
		// for channel 1025, and 21 or 20 for channel 1035.
		if (payChannelID == 1025) { // 支付宝支付
			paymentMethod = 10;
			PayManager.payAlipay(paymentInfo, this.activityRef.get(), handler);
		} else if (1035 == payChannelID) {
			String submitType = JsonUtils.getString(strDescribe, "SubmitType", "0");
			// SubmitType "1" uses the WeChat SDK with the stored context; any other value,
			// including the default "0", uses the H5 path with the activity.
			boolean isSDKBRGService = "1".equals(submitType);
			if (isSDKBRGService) {
				paymentMethod = 21;
				PayManager.payWeChat(this.context, paymentInfo, handler);
			} else {
				paymentMethod = 20;
				PayManager.payH5(paymentInfo, this.activityRef.get(), handler);
			}
		} else {
			String excpInfo = JsonUtils.pairToString("ErrorInfo", "pay channel not support");
			
			RouterFacade.dispatchMessage(52, 10200, excpInfo);
		}
	}
}
