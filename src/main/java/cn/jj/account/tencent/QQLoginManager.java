/*
 * Keeps one partner login for the "QQ" partner type; the first context passed is kept until
 * clearInstance lets getInstance build a new one.
 */
package cn.jj.account.tencent;

import android.content.Context;

import cn.jj.account.PartnerLoginManager;

/**
 * QQ 账号登录
 */
public class QQLoginManager extends PartnerLoginManager {

    private static QQLoginManager instance = null;

    private QQLoginManager(Context cxt) {
        super(cxt, "QQ");
    }

    public static QQLoginManager getInstance(Context cxt) {
        if (instance == null) {
            instance = new QQLoginManager(cxt);
        }
        return instance;
    }

    public void clearInstance() {
        instance = null;
    }
}
