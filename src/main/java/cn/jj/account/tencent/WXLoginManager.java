/*
 * Keeps one partner login for the "WX" partner type; the first context passed is kept until
 * clearInstance lets getInstance build a new one.
 */
package cn.jj.account.tencent;

import android.content.Context;

import cn.jj.account.PartnerLoginManager;

/**
 * 微信账号登录
 */
public class WXLoginManager extends PartnerLoginManager {

    private static WXLoginManager instance = null;

    private WXLoginManager(Context cxt) {
        super(cxt, "WX");
    }

    public static WXLoginManager getInstance(Context cxt) {
        if (instance == null) {
            instance = new WXLoginManager(cxt);
        }
        return instance;
    }

    public void clearInstance() {
        instance = null;
    }
}
