/*
 * Reports named timing values as "jjgamesdk_sdk_methodcosttime" analytics events, but only when
 * the persisted "k_needCTC" config flag is true. reportCostTime looks the name up in costTimes,
 * builds the event fields and either appends them to cachedLogs or sends them at once. A
 * main-thread handler that receives message 10001 turns caching off and sends the queued events in
 * the order they were added.
 */
package cn.jj.combplat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jj.analytics.JJAnalyticsSDK;
import cn.jj.util.CommonUtil;
import cn.jj.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * SDK调用耗时检测工具类
 */
public class CostTimeCollector {
    private boolean needCollect = false;
    private HashMap<String, Long> startTimes = null;
    private HashMap<String, Long> costTimes = null;
    /**
     * Starts true, so reports queue until the flush; closeLogsCache is the only place that changes
     * it, and nothing in this class sets it back.
     */
    private boolean isCaching = true;
    private ArrayList<HashMap<String, String>> cachedLogs = null;
    private Context context;
    private Handler handler = null;
    private Object lock;
    private static CostTimeCollector instance = null;
    private boolean reportedFlag = false;
    private CostTimeCollector(Context context){
        this.context = context;
        // Read once per instance, so changing the stored flag later does not affect an instance
        // that already exists.
        needCollect = ConfigPrefs.getConfigBoolean(context, "k_needCTC", false);
        Logger.error("SDKCostTimeCollectUtils", "SDKCostTimeCollectUtils getBooleanData needCollect:" + needCollect);
        startTimes = new HashMap<String, Long>();
        costTimes = new HashMap<String, Long>();
        cachedLogs = new ArrayList<HashMap<String, String>>();
        lock = new Object();
        // Bound to the main looper, so closeLogsCache runs on the main thread whichever thread
        // posts the message.
        handler = new Handler(context.getMainLooper(), callback);
    }

    /**
     * Lazy singleton: the context from the first call is kept, and contexts passed later are
     * ignored.
     */
    public static CostTimeCollector getInstance(Context context){
        if(null == instance){
            instance = new CostTimeCollector(context);
        }
        return instance;
    }


    Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                case 10001:
                {
                    // stop caching and flush the cached logs
                    Logger.error("SDKCostTimeCollectUtils", "Msg_CloseCacheLog -- start");
                    long startCnt = System.currentTimeMillis();
                    closeLogsCache();
                    Logger.error("SDKCostTimeCollectUtils", "Msg_CloseCacheLog -- closeLogsCache-- end:" + (System.currentTimeMillis() - startCnt));
                    return true;
                }
            }
            return false;
        }
    };

    private void closeLogsCache(){
        Logger.error("SDKCostTimeCollectUtils", "closeLogsCache ");
        // Cleared before draining the list, so reports made after this point go straight to
        // analytics instead of into the list being sent.
        isCaching = false;
        if(null != cachedLogs && !cachedLogs.isEmpty()){
            int size = cachedLogs.size();
            Logger.error("SDKCostTimeCollectUtils", "closeLogsCache size:" + size);
            for(int i = 0; i < size; i++){
                HashMap<String,String> log = cachedLogs.get(i);
                if(null != log){
                    JJAnalyticsSDK.event(context, "jjgamesdk_sdk_methodcosttime", log);
                }
            }
            // Emptied after sending so a later flush cannot send the same events twice.
            cachedLogs.clear();
        }
    }


    /**
     * 上报单个接口调用耗时。
     * @param strKeyName
     * @param strExtInfo
     */
    public void reportCostTime(String strKeyName, String strExtInfo){

        if((!needCollect) || CommonUtil.isNullOrEmpty(strKeyName)){
            return;
        }
        // A name without a recorded cost is dropped silently.
        Long longCost = costTimes.get(strKeyName);
        if(null == longCost){
            return;
        }
        long cost = longCost.longValue();
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("sdk_mtflag", strKeyName);
        // The cost is sent as its decimal text, for example 350 becomes "350"; sdk_mtext is added
        // only for non-empty extra info.
        data.put("sdk_mtwebtime", String.valueOf(cost));
        if(!CommonUtil.isNullOrEmpty(strExtInfo)){
            data.put("sdk_mtext", strExtInfo);
        }
        Logger.error("SDKCostTimeCollectUtils", "reportCostTime " + strKeyName + ", extInfo:" + strExtInfo + ", isCacheLog:" + isCaching);
        if(isCaching){
            cachedLogs.add(data);
        }else{
            JJAnalyticsSDK.event(context, "jjgamesdk_sdk_methodcosttime", data);
        }
    }


}
