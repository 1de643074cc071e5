/*
 * Keeps one partner login for the "SinaWB" partner type; the first context passed is the one kept,
 * and clearInstance lets the next getInstance build a new one with a new context.
 */
package cn.jj.account.sinawb;

import android.content.Context;

import cn.jj.account.PartnerLoginManager;

/**
 * 新浪微博账号登录
 */
public class SinaWeiboLoginManager extends PartnerLoginManager {

    private static SinaWeiboLoginManager instance = null;

    private SinaWeiboLoginManager(Context cxt) {
        super(cxt, "SinaWB");
    }

    public static SinaWeiboLoginManager getInstance(Context cxt) {
        if (instance == null) {
            instance = new SinaWeiboLoginManager(cxt);
        }
        return instance;
    }

    public void clearInstance() {
        instance = null;
    }
}
