/*
 * Public singleton facade that delegates finance and commodity queries to NumericalValueImpl; each
 * returns the core's submission status, where 0 means a router callback was registered for the
 * reply.
 */
package cn.jj.numericalvalue;

import android.content.Context;

import cn.jj.numericalvalue.impl.NumericalValueImpl;

public class TKNumericalValueManager {

    private static TKNumericalValueManager sInstance = null;
    /**
     * Can be null, since NumericalValueImpl.getInstance returns null when no instance exists and
     * the context is null; uninit checks for that.
     */
    private NumericalValueImpl impl = null;

    private TKNumericalValueManager(Context context) {
        impl = NumericalValueImpl.getInstance(context);
    }

    public static TKNumericalValueManager getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new TKNumericalValueManager(context);
        }

        return sInstance;
    }

    /**
     * 查询大厅内置财务信息
     *
     * @return 提交状态
     */
    public int queryBaseFinanceInfo(int type) {
        return impl.queryBaseFinanceInfo(type);
    }

    /**
     * 查询财务信息
     *
     * @return 提交状态
     */
    public int queryFinanceInfo(String infoStr) {
        return impl.queryFinanceInfo(infoStr);
    }

    /**
     * 获取应用商品信息
     *
     * @return 提交状态
     */
    public int getAppCommodityInfo() {
        return impl.getAppCommodityInfo();
    }

    /**
     * 获取用户商品限制
     *
     * @return 提交状态
     */
    public int getUserCommodityLimit() {
        return impl.getUserCommodityLimit();
    }

    /**
     * Releases the implementation and clears this singleton, so the next getInstance creates both
     * afresh.
     */
    public void uninit() {
        if (null != impl) {
            impl.release();
        }

        sInstance = null;
    }
}
