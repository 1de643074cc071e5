/*
 * Lazily created singleton that forwards message operations to JJCoreManager and relays their
 * asynchronous replies through RouterFacade. The constructor adds two callbacks with flag false
 * that forward router codes 10173 and 10174 as 73 and 74, while registerForMsg and sendMsgReceipt
 * add a callback with flag true for 10171 or 10172 only when the core call returns 0. Each relay
 * dispatches under its router code minus 10100. A core event with code 1 triggers
 * TKMessageManager.uninit, which calls release and clears this singleton so the next getInstance
 * builds a fresh one.
 */
package cn.jj.message;

import android.content.Context;

import cn.jj.callback.JJCoreManager;
import cn.jj.callback.MessageCallback;
import cn.jj.router.IGeneralCallback;
import cn.jj.router.RouterFacade;

public class MessageImpl {
    /**
     * Set on the first getInstance and cleared by release; while it is set, the context passed to
     * later calls is ignored.
     */
    private static MessageImpl sInstance = null;

    private Context context = null;
    private JJCoreManager coreClient = null;

    private MessageImpl(Context context) {
        this.context = context;

        // 初始化core模块
        coreClient = JJCoreManager.getInstance(context);
        // Subscribes under the key "MessageImpl" so core events reach eventListener.
        coreClient.addListener("MessageImpl", eventListener);

        RouterFacade.addCallback(10173, messageCallback, false);
        RouterFacade.addCallback(10174, receiptCallback, false);
    }

    public static MessageImpl getInstance(Context context) {
        if (sInstance == null)
            sInstance = new MessageImpl(context);

        return sInstance;
    }

    private MessageCallback eventListener = new MessageCallback() {
        @Override
        public void messageResp(int eventCode, int result, String msg) {
            if (1 == eventCode) {
                if (null != sInstance) {
                    TKMessageManager.getInstance(context).uninit();
                }
            }
        }
    };

    private IGeneralCallback messageCallback = new IGeneralCallback() {

        @Override
        public void onMsgResp(int respCode, String rspData) {
            RouterFacade.dispatchMessage(73, respCode, rspData);
        }
    };

    private IGeneralCallback receiptCallback = new IGeneralCallback() {

        @Override
        public void onMsgResp(int respCode, String rspData) {
            RouterFacade.dispatchMessage(74, respCode, rspData);
        }
    };

    /**
     * 注册键值进程
     */
    public int registerForMsg(String key) {
        int result = coreClient.registerForMsg(key);
        // The router callback is added only after the core accepted the request with 0; any other
        // result is returned without one.
        if (0 == result) {
            // 注册监听
            IGeneralCallback registerResultCallback = new IGeneralCallback() {
                @Override
                public void onMsgResp(int respCode, String rspData) {
                    RouterFacade.dispatchMessage(71, respCode, rspData);
                }
            };
            RouterFacade.addCallback(10171, registerResultCallback, true);
        }

        return result;
    }

    public String queryMsg(int type) {
        return coreClient.queryMsg(type);
    }

    public void release() {
        coreClient = null;
        sInstance = null;
    }

    /**
     * 删除所有键值
     */
    public int deleteAllMsg() {
        return coreClient.deleteAllMsg();
    }

    /**
     * 发送消息回执
     */
    public int sendMsgReceipt(String packetId) {
        int result = coreClient.sendMsgReceipt(packetId);
        if (0 == result) {
            // 注册监听
            IGeneralCallback receiptResultCallback = new IGeneralCallback() {
                @Override
                public void onMsgResp(int respCode, String rspData) {
                    RouterFacade.dispatchMessage(72, respCode, rspData);
                }
            };

            RouterFacade.addCallback(10172, receiptResultCallback, true);
        }

        return result;
    }

    /**
     * 注销单个键值进程
     */
    public int deleteMsg(String key) {
        return coreClient.deleteMsg(key);
    }
}
