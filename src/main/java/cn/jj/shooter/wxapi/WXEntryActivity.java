package cn.jj.shooter.wxapi;

import cn.jj.weixinext.WXEntryBaseActivity;

/**
 * WeChat delivers login and share results to this activity of the app's package.
 */
public class WXEntryActivity extends WXEntryBaseActivity {
}
