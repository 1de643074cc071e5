package cn.jj.mengdong;

public final class R {
	private R() {
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int jjgamesdk_btn_jj = 2130771969;
		public static final int jjgamesdk_btn_jj_gray = 2130771970;
		public static final int jjgamesdk_pay_eca = 2130771971;
		public static final int jjgamesdk_pay_wx = 2130771972;
		public static final int jjgamesdk_pay_zhifubao = 2130771973;
		public static final int jjgamesdk_payitem_expand = 2130771974;
		public static final int jjgamesdk_payment_item_bg = 2130771975;
		public static final int jjgamesdk_payment_item_shap_normal = 2130771976;
		public static final int jjgamesdk_payment_item_shap_press = 2130771977;
		public static final int jjgamesdkui_dialog_close = 2130771978;
		public static final int jjgamesdkui_jjmatch = 2130771979;
	}

	public static final class id {
		private id() {
		}

		public static final int jjgmsdk_payitem_cost_tv = 2130837504;
		public static final int jjgmsdk_payitem_eca_icon = 2130837505;
		public static final int jjgmsdk_payitem_expand = 2130837506;
		public static final int jjgmsdk_payitem_extra_tv = 2130837507;
		public static final int jjgmsdk_payitem_icon = 2130837508;
		public static final int jjgmsdk_payitem_paymethod_tv = 2130837509;
		public static final int jjgmsdk_paymth_boughtinfo = 2130837510;
		public static final int jjgmsdk_paymth_close = 2130837511;
		public static final int jjgmsdk_paymth_header_title = 2130837512;
		public static final int jjgmsdk_paymth_listview = 2130837513;
		public static final int jjgmsdk_paymth_splite = 2130837514;
		public static final int jjgmsdk_paymth_splite1 = 2130837515;
	}

	public static final class layout {
		private layout() {
		}

		public static final int jjgamesdk_payment_dialog = 2130903040;
		public static final int jjgamesdk_payment_dialog_land = 2130903041;
		public static final int jjgamesdk_payment_item = 2130903042;
	}

	public static final class string {
		private string() {
		}

		public static final int jjgmsdk_bought_info = 2131034114;
		public static final int jjgmsdk_param_error = 2131034115;
		public static final int jjgmsdk_paychannel_notsupport = 2131034116;
		public static final int jjgmsdk_payment_title = 2131034117;
		public static final int jjgmsdk_placeorder_fail = 2131034118;
		public static final int jjgmsdk_placing_order = 2131034119;
		public static final int jjgmsdk_rest_gold_info = 2131034120;
		public static final int jjgmsdk_stub_pay = 2131034121;
		public static final int jjgmsdk_user_notlogin = 2131034122;
		public static final int jjgmsdk_wechat_notinstall = 2131034123;
	}

	public static final class style {
		private style() {
		}

		public static final int JJGameTheme_Dialog = 2131099649;
	}

	public static final class xml {
		private xml() {
		}

		public static final int jjgamesdk_file_paths = 2131165184;
	}
}
