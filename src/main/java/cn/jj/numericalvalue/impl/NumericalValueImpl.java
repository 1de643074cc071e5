/*
 * Singleton that sends finance and commodity requests through JJCoreManager and, when a request
 * returns 0, registers a RouterFacade callback that relays the reply under a dispatch id. Both
 * finance queries listen on 10132 and funnel through handleResponse to id 32, app commodity info
 * maps 10251 to 151, and user commodity limits map 10252 to 152. A core event with code 1 calls
 * TKNumericalValueManager.uninit, which invokes release and clears the singleton so the next
 * getInstance starts over.
 */
package cn.jj.numericalvalue.impl;

import android.content.Context;

import cn.jj.callback.JJCoreManager;
import cn.jj.callback.MessageCallback;
import cn.jj.numericalvalue.TKNumericalValueManager;
import cn.jj.router.IGeneralCallback;
import cn.jj.router.RouterFacade;

public class NumericalValueImpl {
    private Context context = null;
    private JJCoreManager coreClient = null;
    private static NumericalValueImpl sInstance = null;

    private NumericalValueImpl(Context context) {
        this.context = context;
        coreClient = JJCoreManager.getInstance(context);
        // Registers eventListener under this key so core events reach it.
        coreClient.addListener("JJ.TKNumericalValueManagerImpl", eventListener);
    }

    public static NumericalValueImpl getInstance(Context context) {
        // An existing instance is returned whatever context is passed; without one, a null context
        // yields null instead of building an instance.
        if (null != sInstance) {
            return sInstance;
        }

        if (null == context) {
            return null;
        }

        sInstance = new NumericalValueImpl(context);
        return sInstance;
    }

    private MessageCallback eventListener = new MessageCallback() {
        @Override
        public void messageResp(int eventCode, int result, String msg) {
            if (1 == eventCode) {
                if (null != sInstance) {
                    TKNumericalValueManager.getInstance(context).uninit();
                }
            }
        }
    };


    /**
     * Shared by both finance queries, which register on the same router code and so dispatch under
     * the same id.
     */
    private void handleResponse(int errorCode, String rspData) {
        RouterFacade.dispatchMessage(
                32, errorCode, rspData);
    }

    /**
     * 查询大厅内置财务信息
     */
    public int queryBaseFinanceInfo(int type) {
        int errorCode = coreClient.queryBaseFinanceInfo(type);
        if (0 == errorCode) {
            IGeneralCallback callback = new IGeneralCallback() {
                @Override
                public void onMsgResp(int errorCode, String rspData) {
                    handleResponse(errorCode, rspData);
                }
            };
            RouterFacade.addCallback(10132, callback, true);
        }

        return errorCode;
    }

    /**
     * 查询财务信息
     */
    public int queryFinanceInfo(String infoStr) {
        // Sent through queryMgwInfo, yet its reply uses the same 10132 callback and id 32 as
        // queryBaseFinanceInfo.
        int errorCode = coreClient.queryMgwInfo(infoStr);
        if (0 == errorCode) {
            IGeneralCallback callback = new IGeneralCallback() {
                @Override
                public void onMsgResp(int errorCode, String rspData) {
                    handleResponse(errorCode, rspData);
                }
            };
            RouterFacade.addCallback(10132, callback, true);
        }

        return errorCode;
    }

    /**
     * After this the next getInstance creates a new instance, which adds a new core listener.
     */
    public void release() {
        coreClient = null;
        sInstance = null;
    }

    /**
     * 获取应用商品信息
     *
     * @return int
     */
    public int getAppCommodityInfo() {
        int errorCode = coreClient.requestAppCommodityInfo();
        if (0 == errorCode) {
            IGeneralCallback callback = new IGeneralCallback() {
                @Override
                public void onMsgResp(int errorCode, String rspData) {
                    RouterFacade.dispatchMessage(151, errorCode, rspData);
                }
            };
            RouterFacade.addCallback(10251, callback, true);
        }

        return errorCode;
    }

    /**
     * 获取用户商品限制
     *
     * @return int
     */
    public int getUserCommodityLimit() {
        int errorCode = coreClient.requestUserCommodityLimit();
        if (0 == errorCode) {
            IGeneralCallback callback = new IGeneralCallback() {
                @Override
                public void onMsgResp(int errorCode, String rspData) {
                    RouterFacade.dispatchMessage(152, errorCode, rspData);
                }
            };
            RouterFacade.addCallback(10252, callback, true);
        }

        return errorCode;
    }
}
