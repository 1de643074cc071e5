/*
 * Public singleton facade whose methods each delegate unchanged to the MessageImpl singleton
 * obtained at construction. uninit releases that instance and clears this one, so the next
 * getInstance rebuilds both with the context it is given.
 */
package cn.jj.message;

import android.content.Context;

public class TKMessageManager {

    private static TKMessageManager sInstance = null;
    private MessageImpl impl = null;

    private TKMessageManager(Context context) {
        impl = MessageImpl.getInstance(context);
    }

    public static TKMessageManager getInstance(Context context) {
        if (sInstance == null)
            sInstance = new TKMessageManager(context);

        return sInstance;
    }

    /**
     * 注销单个键值进程
     */
    public int deleteMsg(String key) {
        return impl.deleteMsg(key);
    }

    public String queryMsg(int type) {
        return impl.queryMsg(type);
    }

    public int registerForMsg(String key) {
        return impl.registerForMsg(key);
    }

    public int sendMsgReceipt(String packetId) {
        return impl.sendMsgReceipt(packetId);
    }

    /**
     * 删除所有键值
     */
    public int deleteAllMsg() {
        return impl.deleteAllMsg();
    }

    /**
     * Also invoked from MessageImpl when the core reports event code 1.
     */
    public void uninit() {
        if (null != impl) {
            impl.release();
        }

        sInstance = null;
    }
}
