package cn.jj.shooter.wxapi;

import cn.jj.paytool.impl.wxpay.WXPayEntryBaseActivity;

/**
 * WeChat delivers pay results to this activity of the app's package.
 */
public class WXPayEntryActivity extends WXPayEntryBaseActivity {
}
