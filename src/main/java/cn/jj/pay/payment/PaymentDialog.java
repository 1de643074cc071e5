/*
 * Modal chooser that lists the pay methods matching one order and returns the user's choice to the
 * shared PayProcessor. The constructor picks a portrait or landscape layout, parses the params
 * JSON built by the processor, wires the views and loads one row per matching pay item.
 * initSuccess records whether all of this worked, and show refuses to display otherwise. Tapping
 * an enabled row posts result 0 with that item's JSON, the close button and Back post result 1,
 * and each then dismisses the dialog.
 */
package cn.jj.pay.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jj.util.CommonUtil;
import cn.jj.util.JsonUtils;
import cn.jj.util.Logger;
import cn.jj.util.PackageUtils;
import cn.jj.util.ResourceUtil;
import cn.jj.util.ToastUtil;
import cn.jj.util.model.ValueHolder;
import cn.jj.combplat.OrderParser;
import cn.jj.combplat.PayQuotes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PaymentDialog extends Dialog {

	
	/**
	 * Host activity, used for resources and toasts and for looking up the PayProcessor.
	 */
	private Activity activity = null;

	
	/**
	 * Append-only adapter: loadPayMethods adds the rows once, and nothing removes them.
	 */
	static class PaymentAdapter extends BaseAdapter {

		
		Context context = null;
		
		List<PaymentItem> items = null;
		
		LayoutInflater inflater = null;

		
		public PaymentAdapter(Context c) {
			context = c;
			items = new ArrayList<PaymentItem>();
			inflater = LayoutInflater.from(context);
		}

		
		/**
		 * Appends and refreshes the list, so calling it twice would show every row twice.
		 */
		public void addItems(List<PaymentItem> vals) {
			items.addAll(vals);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates and caches the five child views only for a new row; a recycled convertView
		 * reuses the ViewHolder stored in its tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder h = null;
			if (convertView == null) {
				convertView = inflater.inflate(ResourceUtil.getLayoutId(context, "jjgamesdk_payment_item"), null);
				h = new ViewHolder();
				h.iconView = (ImageView) convertView.findViewById(ResourceUtil.getViewId(context, "jjgmsdk_payitem_icon"));
				h.moneyTypeTV = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "jjgmsdk_payitem_paymethod_tv"));
				h.moneyValTV = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "jjgmsdk_payitem_cost_tv"));
				h.moneyDescTV = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "jjgmsdk_payitem_extra_tv"));
				h.ecaIV = (ImageView) convertView.findViewById(ResourceUtil.getViewId(context, "jjgmsdk_payitem_eca_icon"));
				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}

			PaymentItem item = items.get(position);
			// An explicit Drawable takes precedence over the resource id; loadPayMethods sets only
			// iconRes.
			if (item.icon == null) {
				h.iconView.setImageResource(item.iconRes);
			} else {
				h.iconView.setImageDrawable(item.icon);
			}
			h.moneyTypeTV.setText(item.getPayMethodName());
			h.moneyValTV.setText(item.getCost());
			if (!CommonUtil.isNullOrEmpty(item.getExtra())) {
				h.moneyDescTV.setVisibility(View.VISIBLE);
				h.moneyDescTV.setText(item.getExtra());
			} else {
				h.moneyDescTV.setVisibility(View.GONE);
			}
			// INVISIBLE keeps the badge's space so the rows line up, while an empty extra line is
			// removed with GONE.
			h.ecaIV.setVisibility(item.ecaSupported ? View.VISIBLE : View.INVISIBLE);

			if (item.disabled) {
				h.moneyTypeTV.setTextColor(Color.GRAY);
				h.moneyValTV.setTextColor(Color.GRAY);
				h.moneyDescTV.setTextColor(Color.GRAY);
			}

			return convertView;
		}

		
		static class ViewHolder {
			ImageView iconView;
			TextView moneyTypeTV;
			TextView moneyValTV;
			
			TextView moneyDescTV;
			ImageView ecaIV;
		}

		
		public static class PaymentItem {
			/**  int iconRes;  @brief 图标资源ID @brief  */
			public int iconRes;
			
			/**  Drawable icon;  @brief 图标 @brief  */
			public Drawable icon;
			
			/**  String payMethodName;  @brief 支付方式名称 @brief  */
			public String payMethodName;
			
			/**  String cost;  @brief 金额 @brief  */
			public String cost;
			
			/**  String extra;  @brief 额外提示信息，可以为空 @brief  */
			public String extra;
			
			/**  boolean ecaSupported;  @brief 是否支持 ECA @brief  */
			public boolean ecaSupported;
			
			/**  boolean disabled;  @brief 是否不支持，如果不支持，则显示灰色 @brief  */
			public boolean disabled;
			
			/**  String payInfo;  @brief 支付信息 @brief  */
			public String payInfo;

			
			/**
			 * The getters turn null into an empty string, so setText and the emptiness check in
			 * getView always receive a value.
			 */
			public String getPayMethodName() {
				return payMethodName == null ? "" : payMethodName;
			}

			
			public String getExtra() {
				return extra == null ? "" : extra;
			}
			
			public String getCost() {
				return cost == null ? "" : cost;
			}
		}
	}

	
	private PaymentAdapter adapter = null;
	
	private ListView goodsListView = null;
	
	private TextView infoText = null;

	
	/**
	 * Filled by parseParams; goodsParam and appPayConfig must both be non-empty for the dialog to
	 * initialise.
	 */
	private String goodsParam = null;
	
 	private String appPayConfig = null;
 	
 	private int userGold = 0;
	
	/**
	 * Stays false when params or pay items fail; PayProcessor checks it before showing the dialog.
	 */
	private boolean initSuccess = false;

	
	/**
	 * On bad params the constructor shows a toast and returns early, leaving the views unwired and
	 * initSuccess false; the layout is already set by then.
	 */
	public PaymentDialog(Activity activity, String params) {
		super(activity, ResourceUtil.getStyleId(activity, "JJGameTheme.Dialog"));
		int layoutId = resolveLayoutId(activity);
		setContentView(layoutId);
		setCanceledOnTouchOutside(false);

		this.activity = activity;
		
		if (false == parseParams(params)) {
			showToast(activity.getString(ResourceUtil.getStringId(activity, "jjgmsdk_param_error")));
			Logger.error(Logger.callerInfo("JJGamePaymentDialog"), "param error");
			return;
		}

		initViews();
		if (loadPayMethods()) {
			initSuccess = true;
		}
	}

	
	/**
	 * Example: in landscape the layout looked up is jjgamesdk_payment_dialog_land, otherwise
	 * jjgamesdk_payment_dialog.
	 */
	private int resolveLayoutId(Activity activity) {
		StringBuilder sb = new StringBuilder();
		sb.append("jjgamesdk_payment_dialog");
		if (Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation) {
			sb.append("_land");
		}
		return ResourceUtil.getLayoutId(activity, sb.toString());
	}

	
	/**
	 * Fails on empty params, a missing goodsParam or appPayConfig, or goods that
	 * OrderParser.parseOrderGoods rejects; userGold is read as a string and converted last.
	 */
	private boolean parseParams(String params) {
		if (CommonUtil.isNullOrEmpty(params)) {
			return false;
		}
  		// goodsParam;
		goodsParam = JsonUtils.getString(params, "goodsParam", "");
 		// appPayConfig
		appPayConfig = JsonUtils.getString(params, "appPayConfig", "");
 		// userGold
		String userGoldStr = JsonUtils.getString(params, "userGold", "");

		if (CommonUtil.isNullOrEmpty(this.goodsParam) || CommonUtil.isNullOrEmpty(this.appPayConfig)) {
			return false;
		}
 		// 获取商品描述
		ValueHolder<String> desc = new ValueHolder<String>();
		if (OrderParser.parseOrderGoods(this.goodsParam, desc) == false) {
			return false;
		}
 		// 字符串转成整型
		this.userGold = CommonUtil.parseIntOrDefault(userGoldStr);
		return true;
	}

	
	/**
	 * Needs the layout set in the constructor; the close button id must exist in both layouts, or
	 * the listener call fails.
	 */
	private void initViews() {
		// 支付方式列表
		goodsListView = (ListView) findViewById(ResourceUtil.getViewId(activity, "jjgmsdk_paymth_listview"));

		// 当前商品信息
		infoText = (TextView) findViewById(ResourceUtil.getViewId(activity, "jjgmsdk_paymth_boughtinfo"));

		// close button
		View closeBtn = findViewById(ResourceUtil.getViewId(activity, "jjgmsdk_paymth_close"));
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
	}

	
	private void showToast(String text) {
		ToastUtil.showToast(activity, text, ToastUtil.offset, ToastUtil.gravityCenter);
	}

	
	/**
	 * Returns false when no pay item matches, which leaves initSuccess false. The header text
	 * comes from the first matching item only.
	 */
	private boolean loadPayMethods() {
		List<String> list = PayQuotes.getMatchingPayItems(appPayConfig, goodsParam);
		if (list == null || list.isEmpty()) {
			return false;
		}

		// 获取商品描述
		String desc = OrderParser.buildGoodsName(activity, list.get(0));


		// 商品信息
		infoText.setText(activity.getString(ResourceUtil.getStringId(activity, "jjgmsdk_bought_info"), desc));

		adapter = new PaymentAdapter(activity);
		// The adapter is attached before any rows exist; addItems below fills it and notifies the
		// list.
		goodsListView.setAdapter(adapter);

		List<PaymentAdapter.PaymentItem> items = new ArrayList<PaymentAdapter.PaymentItem>();
		for (int i = 0; i < list.size(); ++i) {
			String payInfo = list.get(i);
			Map<String, String> pmap = JsonUtils.parseMap(payInfo);
			// 支付方式 ID
			int payMethodId = CommonUtil.parseIntOrDefault(pmap.get("PayMethodID"));
			// 支付方式名称
			String payMethodName = pmap.get("PayMethodName");

			// 货币 ID
			int moneyType = CommonUtil.parseIntOrDefault(pmap.get("MoneyType"));
			// 货币名称
			String moneyName = pmap.get("MoneyName");
			// 金额
			String moneyAmount = pmap.get("MoneyAmount");
			// ECA 协议
			String ecaSchemeContent = pmap.get("ECASchemeContent");
			String appSchemeContent = pmap.get("AppSchemeContent");
			String schemeDesc = OrderParser.joinDescription(ecaSchemeContent, appSchemeContent);

			PaymentAdapter.PaymentItem item = new PaymentAdapter.PaymentItem();
			item.payMethodName = payMethodName;
			item.extra = schemeDesc;
			item.ecaSupported = !CommonUtil.isNullOrEmpty(ecaSchemeContent); // ECA协议有内容,支持ECA
			boolean isJJPayMethod = false;
			// Only 1301, 1318 and 1505 get an icon, and only 1505 is checked against the user's
			// gold.
			if (1301 == payMethodId) {
				item.iconRes = ResourceUtil.getDrawableId(activity, "jjgamesdk_pay_zhifubao");
			} else if (1318 == payMethodId) {
				item.iconRes = ResourceUtil.getDrawableId(activity, "jjgamesdk_pay_wx");
			} else if (1505 == payMethodId) {
				isJJPayMethod = true;
				item.iconRes = ResourceUtil.getDrawableId(activity, "jjgamesdk_btn_jj");
			}

			// MoneyType 100 amounts are in cents, so 1999 is shown as ¥19.99.
			if (100 == moneyType) { // 人民币支付
				item.cost = CommonUtil.formatCurrency("CNY", CommonUtil.parseIntOrDefault(moneyAmount));
			} else if (2 == moneyType) {
				item.cost = moneyAmount;
			} else {
				item.cost = moneyAmount + moneyName;
			}

			// When userGold is below the item price the item is grayed and clicks on it do nothing.
			if (isJJPayMethod && isShortOfGold(payInfo)) {
				item.extra = activity.getString(ResourceUtil.getStringId(activity, "jjgmsdk_rest_gold_info"),
						this.userGold);
				item.iconRes = ResourceUtil.getDrawableId(activity, "jjgamesdk_btn_jj_gray");
				item.disabled = true;
			}
			// The item's JSON is kept as received, so a tap can hand it to PayProcessor as the
			// selected pay item.
			item.payInfo = payInfo;

			items.add(item);
		}
		adapter.addItems(items);

		goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PaymentAdapter.PaymentItem item = (PaymentAdapter.PaymentItem) adapter.getItem(position);
				// Disabled rows ignore taps and leave the dialog open.
				if (item.disabled) {
					return;
				}
				payWith(item.payInfo);
			}
		});

		return true;
	}

	
	/**
	 * Example: userGold 300 against MoneyAmount 500 returns true; an equal amount is enough to
	 * pay.
	 */
	private boolean isShortOfGold(String goods) {
		Map<String, String> goodsMap = JsonUtils.parseMap(goods);
		int goldCount = CommonUtil.parseIntOrDefault(goodsMap.get("MoneyAmount"));
		// 剩余的游戏币不够支付,坚果币不可用
		return this.userGold < goldCount;
	}

	
	/**
	 * Result 1 makes PayProcessor report a user cancel as 20000 through message 52.
	 */
	private void closeDialog() {
		final PayProcessor processor = PayProcessor.getInstance(activity);
		processor.postResult(1, "");
		this.dismiss();
	}

	
	/**
	 * WeChat items (1318) need the WeChat package installed; otherwise a toast is shown and the
	 * dialog stays open for another choice.
	 */
	private void payWith(String payInfo) {
  		// 微信支付,判断客户端微信是否安装
		if (1318 == JsonUtils.getInt(payInfo, "PayMethodID", 0)) {
			if (!PackageUtils.hasPackage(activity, "com.tencent.mm")) {
				int resid = ResourceUtil.getStringId(activity, "jjgmsdk_wechat_notinstall");
				String msg = activity.getString(resid);
				showToast(msg);
				return;
			}
		}
		// Result 0 with the item JSON makes PayProcessor submit the order in payVirtualGoods; the
		// dialog is dismissed right after posting.
		final PayProcessor processor = PayProcessor.getInstance(activity);
		processor.postResult(0, payInfo);
		this.dismiss();
	}

	
	public boolean isInitSuccess() {
		return initSuccess;
	}

	/**
	 * Routes Back through closeDialog, so it reports a cancel the same way as the close button.
	 */
	@Override
	public void onBackPressed() {
		closeDialog();
	}

	/**
	 * Refuses to show a dialog whose params or rows were not set up.
	 */
	@Override
	public void show() {
		if (initSuccess) {
			super.show();
		} else {
			Logger.error("JJGamePaymentDialog", "JJGamePaymentDialog init failed, must not show!");
		}
	}

}
