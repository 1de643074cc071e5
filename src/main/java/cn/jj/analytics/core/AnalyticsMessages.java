/*
 * Collects analytics events, writes them to per-session files under the device data path and posts
 * those files to a server. All file and network work runs as messages on one background handler
 * thread. Callers enqueue events or settings, and requestConfig starts the flow by fetching the
 * session configuration. After that, files left from earlier sessions are queued for upload and a
 * timer re-sends every data file at a fixed interval. Events either go straight to the current
 * file or, once a write interval and size threshold are set, build up in memory and are flushed to
 * fresh files. Each data file starts with a device-parameter JSON object followed by records, each
 * preceded by DATA_SPLITTER, and a file is deleted once the server answers HTTP 200.
 */
package cn.jj.analytics.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jj.analytics.utils.DeviceInfo;
import cn.jj.analytics.utils.FileUtils;
import cn.jj.analytics.utils.HttpUtils;
import cn.jj.analytics.utils.JsonUtils;

import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 用来发送数据到服务器
 */
public class AnalyticsMessages {
    /**
     * One instance per application context; getInstance reads and fills this map while holding its
     * lock.
     */
    private static final Map<Context, AnalyticsMessages> instances = new HashMap<Context, AnalyticsMessages>();

    private final Context mContext;
    private final Worker worker;
    /**
     * When true, sendData2Srv skips uploads unless the network type name is exactly WIFI.
     */
    private boolean sendOnlyWifi;

    /**
     * Static, so shared by every instance and reset to 0 by each constructor call; getConfig uses
     * it to count config request retries.
     */
    private static int retryCount;
    /**
     * Static suffix of the current session's data file: 0 means the bare session id name, and N
     * above 0 adds "-N". writeFile and genCacheDataFile raise it when they switch files and never
     * lower it.
     */
    private static int fileSuffixIndex;
    /**
     * Delay between periodic uploads; setUploadInterval keeps it at 10 or more.
     */
    private int uploadIntervalMinutes;
    private boolean umengEnabled;

    // 缓存事件写入日志文件
    private boolean writeImmediately = true; // 是否立即写入文件
    /**
     * Full chunks of cached records waiting for writeCacheDataToFile, which writes each chunk to
     * its own file.
     */
    private List<String> cacheEventList = null;
    /**
     * Byte count of every record cached since the last flush; cacheData compares it with
     * cacheSizeThreshold.
     */
    private int cacheEventSize = 0;
    /**
     * Chunk still being filled; it moves into cacheEventList once it reaches MAX_FILE_SIZE bytes
     * or when a flush happens.
     */
    private String cacheEventString = "";
    /**
     * Stored in milliseconds, e.g. 5 minutes gives 300000; 0 while caching is off.
     */
    private int writeFileInterval; // 写入文件时间间隔
    /**
     * Stored in bytes, e.g. 2 gives 2097152. It is 0 while caching is off, and then any flush
     * request passes the size test in cacheData.
     */
    private int cacheSizeThreshold; // 日志文件缓存阈值


    /**
     * use getInstance
     */
    AnalyticsMessages(Context context, int appType, String serverUrl) {
        // Starts the worker thread, then the shared SessionInfo, then Logger's config. Caching
        // starts off, so addDataToFile writes each event straight to a file until
        // setWriteLogCacheToFile changes that.
        mContext = context;
        sendOnlyWifi = false;
        retryCount = 0;
        fileSuffixIndex = 0;
        uploadIntervalMinutes = 10; // default to 10 minutes

        worker = new Worker();
        SessionInfo.getOrCreate(mContext, appType, serverUrl);
        Logger.setConfig(SessionInfo.getInstance(mContext));

        umengEnabled = false;

        writeImmediately = true;
        cacheSizeThreshold = 0;
        writeFileInterval = 0;
        cacheEventList = new ArrayList<String>();
        cacheEventSize = 0;
    }

    /**
     * Keys on the application context, so every component of one app gets the same instance; the
     * appKey argument reaches the constructor as serverUrl. Only the first call's appType and
     * appKey are used, and later calls return the stored instance.
     */
    public static AnalyticsMessages getInstance(Context messageContext, int appType, String appKey) {
        synchronized (instances) {
            Context appContext = messageContext.getApplicationContext();
            AnalyticsMessages ret;
            if (!instances.containsKey(appContext)) {
                ret = new AnalyticsMessages(appContext, appType, appKey);
                instances.put(appContext, ret);
            } else {
                ret = instances.get(appContext);
            }
            return ret;
        }
    }

    /**
     * Replaces an empty session_id with the current SessionInfo id when that id is not empty. A
     * missing session_id key makes getString throw, which is printed and leaves the object
     * unchanged. Null input comes back as null, and any other Throwable is swallowed.
     */
    private JSONObject makeSureSessionId(JSONObject json) {
        if (null != json){
            try {
                try {
                    String sessionId = json.getString("session_id");
                    if (TextUtils.isEmpty(sessionId)) {
                        Logger.logError(LOG_TAG, "makeSureSessionID: old session_id is empty!");

                        String replaceSessionId = SessionInfo.getInstance(mContext).getSessionId();
                        if (!TextUtils.isEmpty(replaceSessionId)) {
                            json.remove("session_id");
                            json.put("session_id", replaceSessionId);
                            Logger.logDebug(LOG_TAG, "makeSureSessionID: use real session_id" + replaceSessionId);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }catch (Throwable t){

            }
        }
        return json;
    }

    /*
     * 写入文件
     */
    private void writeFile(JSONObject json) {
        // Appends one event to <data path>/<session id>, or <session id>-<fileSuffixIndex>. A new
        // or empty file first gets the device-parameter header, so every file opens with it and
        // each later record is preceded by DATA_SPLITTER.
        String path = DeviceInfo.getDataPath(mContext);
        if (TextUtils.isEmpty(path)) {
            Logger.logError(LOG_TAG, "writeFile: failed, path is empty");
            return;
        }

        String fullPath = path + File.separator + SessionInfo.getInstance(mContext).getSessionId();
        if (fileSuffixIndex > 0) {
            fullPath += "-" + String.valueOf(fileSuffixIndex);
        }

        boolean need_device_params = false;
        long fileLength;
        if (!FileUtils.fileExists(fullPath)) {
            FileUtils.createFile(fullPath);
            fileLength = 0;
            need_device_params = true;
        } else {
            fileLength = FileUtils.getFileLength(fullPath);
            if (fileLength == 0) {
                need_device_params = true;
            }
        }

        //文件超过大小限制，切换新文件
        if (fileLength > MAX_FILE_SIZE){
            // Size is checked before appending, so a file can pass MAX_FILE_SIZE by the record
            // that crosses it. For example, a file at 8388600 bytes still takes the next event,
            // and only the call after that moves to the next suffix.
            ++fileSuffixIndex;
            fullPath = path + File.separator + SessionInfo.getInstance(mContext).getSessionId() + "-" + String.valueOf(fileSuffixIndex);
            FileUtils.createFile(fullPath);
            need_device_params = true;

            String msg = "writeFile: reach file size limit and new file: " + fullPath;
            Log.i(LOG_TAG, msg);
        }

        String dataSplit = DATA_SPLITTER;

        String info;
        if (need_device_params) {
            Logger.logDebug(LOG_TAG, "writeFile: current file is empty and write device info");

            // The global-event fields and the device parameters are combined through
            // JsonUtils.copyJson, and deviceObject is what gets written as the header.
            JSONObject commonJson = SessionInfo.getInstance(mContext).buildEventJson("global");
            JSONObject deviceObject  = JsonUtils.toJsonObject(SessionInfo.getInstance(mContext).getDeviceParams());
            JsonUtils.copyJson(commonJson,deviceObject);

            info = deviceObject.toString() + dataSplit;
        } else {
            Logger.logDebug(LOG_TAG, "writeFile: current file is not empty");
            info = dataSplit;
        }

        String data = info + json.toString();

        // A failed write is only logged; the event is not retried.
        boolean success = FileUtils.writeFile(fullPath, data, true);
        if (!success) {
            Logger.logError(LOG_TAG, "writeFile: write file failed");
        } else {
            Logger.logDebug(LOG_TAG, "writeFile: end and success");
        }

    }

    private void addDataToFile(JSONObject json, boolean isNeedWriteFile) {

        // Runs on the worker thread for MSG_DATA2FILE. A null json, as sent by the flush messages,
        // skips the direct write and reaches cacheData, which then only flushes.
        json = makeSureSessionId(json);

        String info =(null == json)? "null" : json.toString();

        Logger.logDebug(LOG_TAG, "addDataToFile: start content: " + info + ", isNeedWriteFile:" + isNeedWriteFile);

        // Nothing is written or cached without a data path and a session id, so events handled
        // while the session id is empty are dropped.
        if (TextUtils.isEmpty(DeviceInfo.getDataPath(mContext))) {
            Logger.logError(LOG_TAG, "addDataToFile: failed, path is empty");
            return;
        }
        if (TextUtils.isEmpty(SessionInfo.getInstance(mContext).getSessionId())) {
            Logger.logError(LOG_TAG, "addDataToFile: failed, sessionID is empty");
            return;
        }
        // writeImmediately stays true until setWriteLogCacheToFile turns caching on.
        if (writeImmediately && json != null) {
            writeFile(json);
        } else {
            //缓存事件串
            cacheData(json, isNeedWriteFile);
        }
    }
    /*
     * 发送文件到服务器
     */
    private void sendData2Srv(String fullPath) {
        // Uploads one file and deletes it only on HTTP 200. No network, a non-WIFI type while
        // sendOnlyWifi is set, an empty path, an empty first line or any other status leaves the
        // file for a later pass.
        Logger.logDebug(LOG_TAG, "sendData2Srv: start file: " + fullPath);

        if (!DeviceInfo.isNetworkConnected(mContext)) {
            Logger.logDebug(LOG_TAG, "sendData2Srv: failed because network is not available");
            return;
        }
        if (sendOnlyWifi && !DeviceInfo.getNetworkTypeName(mContext).equals("WIFI")) {
            Logger.logDebug(LOG_TAG, "sendData2Srv: failed because network type is not wifi");
            return;
        }
        if (TextUtils.isEmpty(fullPath)) {
            return;
        }

        // Only the first line of the file is read, and it is posted as the request body.
        String content = FileUtils.readFirstLine(fullPath);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Logger.logDebug(LOG_TAG, "sendData2Srv: start file: " + fullPath + ", content: " + content);
        // The upload URL is the session token followed by the common query parameters, as built by
        // appendCommonParams.
        int ret = HttpUtils.post(appendCommonParams(SessionInfo.getInstance(mContext).getToken()), content);
        if (ret == 200) {
            Logger.logDebug(LOG_TAG, "sendData2Srv: sendPost success");
            boolean success = FileUtils.deleteFile(fullPath);
            if (!success) {
                Logger.logError(LOG_TAG, "sendData2Srv: delete file failed, file: " + fullPath);
            } else {
                Log.i(LOG_TAG, "sendData2Srv: delete file success");
            }
        } else {
            Logger.logError(LOG_TAG, "sendData2Srv: sendPost failed ret = " + String.valueOf(ret));
        }
    }

    /*
     * 获取SESSION配置
     */
    private void getConfig() {
        String url = generateGetConfigureURL();
        String result = null;
        if (url.startsWith("http://")) {
            result = HttpUtils.get(url);
        } else {
            result = HttpUtils.getViaHttps(url);
        }
        String resp = result;
        String boolTemp = "";
        String IPTemp = "";
        String SessionIDTemp = "";
        String URLTemp = "";
        boolean bUpload = false;
        if (!TextUtils.isEmpty(resp)) {

            Logger.logDebug(LOG_TAG, "getConfig: resp: " + resp);

            // Any bUpload value other than the exact string "true" stops the worker for good, so
            // every later message is dropped.
            boolTemp = JsonUtils.getStringFromJson(resp, "bUpload", "");
            if (boolTemp.equals("true")) {
                bUpload = true;
            } else {
                bUpload = false;
                worker.quit();
                return;
            }
            // Values read here are stored by the setters below: sessionID goes to setSessionId,
            // uploadURL to setToken (the base URL sendData2Srv posts to) and clientIP to setIp.
            IPTemp = JsonUtils.getStringFromJson(resp, "sessionID", "");
            SessionIDTemp = JsonUtils.getStringFromJson(resp, "uploadURL", "");
            URLTemp = JsonUtils.getStringFromJson(resp, "clientIP", "");
        } else {
            Logger.logError(LOG_TAG, "getConfig: failed resp is empty");

            // An empty response is retried by re-queueing MSG_GET_CONFIG. Counts 0, 1 and 2 retry
            // and count 3 quits, so at most four requests are made before the worker stops.
            if (retryCount < 3) {
                ++retryCount;
                requestConfig();
            } else {
                worker.quit();
            }
            return;
        }
        SessionInfo.getInstance(mContext).setSessionId(IPTemp);
        SessionInfo.getInstance(mContext).setEnabled(bUpload);
        SessionInfo.getInstance(mContext).setToken(SessionIDTemp);
        SessionInfo.getInstance(mContext).setIp(URLTemp);

        // The upload of earlier sessions' files is queued before the activation event, so it runs
        // first on the worker thread.
        Message msg = Message.obtain();
        msg.what = MSG_UPLOAD_LAST_FILES;
        worker.sendMessage(msg);

        // The activation event is sent on a successful config only while DeviceInfo reports the
        // first day; marking the device first keeps it from repeating.
        if (DeviceInfo.isFirstDay(mContext)) {
            DeviceInfo.markNotFirstDay(mContext);
            addActivationEvent();
        }
        msg = Message.obtain();
        msg.what = MSG_CHECK_DATA_INTERVAL;
        // Starts the periodic upload timer; with the default 10 minutes the delay is 10 * 60 *
        // 1000 = 600000 ms.
        worker.sendMessageDelayed(msg, uploadIntervalMinutes * 60 * 1000);
    }

    /**
     * Queues one MSG_SEND per file whose path does not contain the current session id. Files of
     * the running session, including its -N suffixed files, are left to the periodic upload. With
     * an empty session id every file is queued.
     */
    private void uploadLastFiles() {
        Logger.logDebug(LOG_TAG, "uploadLastFiles: enter");

        // 对于当前session的记录不上传
        String dataPath = DeviceInfo.getDataPath(mContext);
        List<String> fileList = FileUtils.listFileNames(dataPath);
        for (int i = 0; i < fileList.size(); i++) {
            String fullPath = dataPath + File.separator + fileList.get(i);
            String curSessionId = SessionInfo.getInstance(mContext).getSessionId();
            if (TextUtils.isEmpty(curSessionId) || fullPath.indexOf(curSessionId) == -1) {
                Logger.logDebug(LOG_TAG, "uploadLastFiles: file: " + fullPath);
                Message msg = Message.obtain();
                msg.what = MSG_SEND;
                JSONObject json = null;
                try {
                    json = new JSONObject();
                    json.put("file", fullPath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The path travels as a JSON object under "file", which the MSG_SEND case reads
                // back.
                msg.obj = json;
                worker.sendMessage(msg);
            } else {
                Logger.logDebug(LOG_TAG, "uploadLastFiles: file: " + fullPath + ", curSessionID: " + curSessionId + ", file is not lastFiles and skip!");
            }
        }

        Logger.logDebug(LOG_TAG, "uploadLastFiles: end");
    }

    /**
     * Queues the activation event with arg1 1, then a realtime upload, so the event is handled
     * before the files are sent. With caching on, arg1 1 also forces the cache to flush.
     */
    private void addActivationEvent() {
        Logger.logDebug(LOG_TAG, "addActivationEvent: enter");

        Message msg = Message.obtain();
        msg.what = MSG_DATA2FILE;
        msg.arg1 = 1;
        JSONObject json = SessionInfo.getInstance(mContext).buildEventJson("activation");
        msg.obj = json;
        worker.sendMessage(msg);

        Logger.logDebug(LOG_TAG, "addActivationEvent realtime upload data.");
        msg = Message.obtain();
        msg.what = MSG_REALTIME_UPLOAD_DATA;
        worker.sendMessage(msg);

        Logger.logDebug(LOG_TAG, "addActivationEvent: end");
    }

    /**
     * 写缓存日志到文件
     */
    private void writeCacheDataToFile() {

        // Writes each cached chunk to its own file from genCacheDataFile, prefixed by the
        // device-parameter header. A chunk already starts with DATA_SPLITTER, so the layout
        // matches writeFile's. All cached state is cleared afterwards, including chunks whose
        // write failed.
        if (cacheEventList.isEmpty()) {
            return;
        }
        for (int i = 0; i < cacheEventList.size(); i++) {
            String fullPath = genCacheDataFile();
            Logger.logDebug(LOG_TAG, "writeCacheDataToFile: write file:" + fullPath);

            JSONObject commonJson = SessionInfo.getInstance(mContext).buildEventJson("global");
            JSONObject deviceObject  = JsonUtils.toJsonObject(SessionInfo.getInstance(mContext).getDeviceParams());
            JsonUtils.copyJson(commonJson,deviceObject);

            String data = deviceObject.toString() + cacheEventList.get(i);
            Logger.logDebug(LOG_TAG, "writeCacheDataToFile: write content size:" + data.getBytes().length
                    + "B, " + data.getBytes().length / 1024 + "KB");
            Logger.logDebug(LOG_TAG, "writeCacheDataToFile: write content:" + data);

            boolean success = FileUtils.writeFile(fullPath, data, true);
            if (!success) {
                Logger.logError(LOG_TAG, "writeCacheDataToFile: write file failed！ file:" + fullPath);
            } else {
                Logger.logDebug(LOG_TAG, "writeCacheDataToFile: end and success！ file:" + fullPath);
            }
        }

        cacheEventList.clear();
        cacheEventString = "";
        cacheEventSize = 0;

    }

    /**
     * Gives a cached chunk an empty file. That is the current session file if it is new or empty;
     * otherwise fileSuffixIndex is raised and the next suffixed file is created, so the chunk does
     * not follow records already in the current file. Later writeFile calls continue in the file
     * chosen here.
     */
    private String genCacheDataFile() {
        String fullPath = DeviceInfo.getDataPath(mContext) + File.separator + SessionInfo.getInstance(mContext).getSessionId();
        if (fileSuffixIndex > 0) {
            fullPath += "-" + String.valueOf(fileSuffixIndex);
        }
        long fileLength = 0;
        if (!FileUtils.fileExists(fullPath)) {
            FileUtils.createFile(fullPath);
        } else {
            fileLength = FileUtils.getFileLength(fullPath);
        }

        //忽略原有文件内容
        if (fileLength > 0) {
            ++fileSuffixIndex;
            fullPath = DeviceInfo.getDataPath(mContext) + File.separator + SessionInfo.getInstance(mContext).getSessionId()
                    + "-" + String.valueOf(fileSuffixIndex);
            FileUtils.createFile(fullPath);

            Log.i(LOG_TAG, "genCacheDataFile: ignore old file and new file: " + fullPath);
        }
        return fullPath;
    }

    /**
     * Runs on the MSG_CHECK_DATA_INTERVAL timer: tries to send every file in the data path, the
     * current session's included, then re-arms itself after uploadIntervalMinutes. An empty data
     * path returns before re-arming, which ends the timer.
     */
    private void checkSendDataInterval() {

        Logger.logInfo(LOG_TAG, "checkSendDataInterval: enter");

        String dataPath = DeviceInfo.getDataPath(mContext);
        if (TextUtils.isEmpty(dataPath)) {
            return;
        }
        List<String> fileList = FileUtils.listFileNames(dataPath);
        for (int i = 0; i < fileList.size(); i++) {
            String fullPath = dataPath + File.separator + fileList.get(i);
            Logger.logInfo(LOG_TAG, "checkSendDataInterval: file: " + fullPath);
            sendData2Srv(fullPath);
        }
        Message msg = Message.obtain();
        msg.what = MSG_CHECK_DATA_INTERVAL;
        worker.sendMessageDelayed(msg, uploadIntervalMinutes * 60 * 1000);

        Logger.logInfo(LOG_TAG, "checkSendDataInterval: end");
    }

    /**
     * Same file pass as checkSendDataInterval, but it runs once without re-arming; it is queued
     * after events flagged for immediate upload.
     */
    private void realtimeUploadData() {

        Logger.logInfo(LOG_TAG, "realtimeUploadData: enter");

        String dataPath = DeviceInfo.getDataPath(mContext);
        if (TextUtils.isEmpty(dataPath)) {
            return;
        }
        List<String> fileList = FileUtils.listFileNames(dataPath);
        for (int i = 0; i < fileList.size(); i++) {
            String fullPath = dataPath + File.separator + fileList.get(i);
            Logger.logInfo(LOG_TAG, "realtimeUploadData: file: " + fullPath);
            sendData2Srv(fullPath);
        }

        Logger.logInfo(LOG_TAG, "realtimeUploadData: end");
    }

    /**
     * Runs on the write-cache timer: queues a flush (arg1 1, null event) and re-arms itself after
     * writeFileInterval ms. setWriteLogCacheToFile ends the cycle by removing the pending message.
     */
    private void checkWriteCacheToFileInterval() {

        Logger.logInfo(LOG_TAG, "checkWriteCacheToFileInterval: enter :" + writeFileInterval/60/1000 + "minute");
        Message msg = Message.obtain();
        msg.what = MSG_DATA2FILE;
        msg.arg1 = 1;
        msg.obj = null;
        worker.sendMessage(msg);

        msg = Message.obtain();
        msg.what = MSG_CHECK_WRITE_CACHE_TO_FILE_INTERVAL;
        worker.sendMessageDelayed(msg, writeFileInterval);
        Logger.logInfo(LOG_TAG, "checkWriteCacheToFileInterval: end");
    }

    /**
     * Starts the upload flow; getConfig also calls it to retry.
     */
    public void requestConfig() {

        Message msg = Message.obtain();
        msg.what = MSG_GET_CONFIG;
        worker.sendMessage(msg);
    }

    /**
     * Example: token T gives T?AppName=Open&OSType=android&AppVer=2&AppId=<app id>.
     */
    String appendCommonParams(String uploadUrl) {
        String commonParams = getCommonParams();
        uploadUrl += "?" + commonParams;
        return uploadUrl;
    }

    /**
     * Picks the test controller path when SessionInfo reports closed, which openTestMode sets, and
     * appends the common parameters after the trailing question mark.
     */
    String generateGetConfigureURL() {
        String url;

        // The system property cn.jj.collector, when set, points the controller at another
        // server (scheme, host and port), such as a collection server on this machine.
        String controller = System.getProperty("cn.jj.collector", "https://controller.example");
        if (SessionInfo.getInstance(mContext).isClosed()) {
            url = controller + "/v1/open/test/controller?";
            Log.i(LOG_TAG, "generateGetConfigureURL  Under TestMode");
        } else {
            url = controller + "/v1/open/controller?";
            Log.i(LOG_TAG, "generateGetConfigureURL  NOT Under TestMode");
        }
        url += getCommonParams();

        return url;
    }

    /**
     * Values below 10 are ignored, so the interval never drops under the 10-minute default.
     */
    public void setUploadInterval(int minutes) {
        Logger.logDebug(LOG_TAG, "setUploadInterval: interval: " + String.valueOf(minutes));

        if (minutes >= 10) {
            uploadIntervalMinutes = minutes;
        }
    }


    /*
     * 缓存事件记录的缓存时间(分钟)
     */
    public void setWriteLogCacheToFile(int interval, int cacheSizeThreshold) {
        // Units: interval in minutes, cacheSizeThreshold in megabytes. A value over 60 minutes or
        // 200 MB is rejected with nothing changed.
        Logger.logDebug(LOG_TAG, "setWriteLogCacheToFile: interval: " + String.valueOf(interval) + ", " +
                "cacheSize:" + String.valueOf(cacheSizeThreshold));

        if(interval>60||cacheSizeThreshold>200){
            Logger.logError(LOG_TAG, "setWriteLogCacheToFile failed with too large param! interval: " + String.valueOf(interval) + ", " +
                    "cacheSize:" + String.valueOf(cacheSizeThreshold));
            return;
        }
        // Zero or a negative value in either argument turns caching off: writes go straight to
        // files, the write-cache timer is removed and a flush message writes out whatever was
        // cached.
        if (interval <= 0 || cacheSizeThreshold <= 0) {
            writeImmediately = true;
            writeFileInterval = 0;
            this.cacheSizeThreshold = 0;
            if(worker.hasMessage(MSG_CHECK_WRITE_CACHE_TO_FILE_INTERVAL)){
                Logger.logDebug(LOG_TAG, "setWriteLogCacheToFile hasMessage");
                worker.handler.removeMessages(MSG_CHECK_WRITE_CACHE_TO_FILE_INTERVAL);
            }else{
                Logger.logDebug(LOG_TAG, "setWriteLogCacheToFile not hasMessage");
            }

            //停用后写入缓冲数据至文件
            Message msg = Message.obtain();
            msg.what = MSG_DATA2FILE;
            msg.arg1 = 1;
            msg.obj = null;
            worker.sendMessage(msg);

        } else {
            // Example: (5, 2) stores 300000 ms and 2097152 bytes. A timer is started only when
            // none is pending, so a changed interval takes effect from the next re-arm.
            writeImmediately = false;
            writeFileInterval = interval * 60 * 1000;
            this.cacheSizeThreshold = cacheSizeThreshold * 1024 * 1024;
            Logger.logDebug(LOG_TAG, "setWriteLogCacheToFile mWriteFileInterval:" + writeFileInterval
                    + ", mCacheSizeThreshold:" + this.cacheSizeThreshold);
            if(!worker.hasMessage(MSG_CHECK_WRITE_CACHE_TO_FILE_INTERVAL)) {
                Logger.logDebug(LOG_TAG, "setWriteLogCacheToFile not hasMessage");
                Message msg = Message.obtain();
                msg.what = MSG_CHECK_WRITE_CACHE_TO_FILE_INTERVAL;
                worker.sendMessageDelayed(msg, writeFileInterval);
            }else{
                Logger.logDebug(LOG_TAG, "setWriteLogCacheToFile hasMessage");
            }
        }
    }

    /**
     * An empty appKey leaves umengEnabled as it was; an exception from init sets it to false.
     */
    public void enableUMeng(String appKey, String channel) {
        if (!TextUtils.isEmpty(appKey)) {
            Log.i(LOG_TAG, "enableUMeng");
            try {
                UMConfigure.init(this.mContext, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
                this.umengEnabled = true;
            } catch (Exception e) {
                e.printStackTrace();
                umengEnabled = false;
                Log.i(LOG_TAG, "disableUMeng");
            }
        }
    }

    /**
     * Events are dropped while SessionInfo is not enabled, which getConfig sets from bUpload.
     * isNeedWriteFile travels in arg1, and when it is true a realtime upload is queued after the
     * write so the event is sent right away.
     */
    public void enqueueEventMessage(JSONObject json, boolean isNeedWriteFile) {

        if (!SessionInfo.getInstance(mContext).isEnabled()) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = MSG_DATA2FILE;
        msg.arg1 = isNeedWriteFile ? 1 : 0;
        msg.obj = json;
        worker.sendMessage(msg);

        if (isNeedWriteFile) {
            Logger.logDebug(LOG_TAG, "enqueueEventMessage realtime upload data.");
            msg = Message.obtain();
            msg.what = MSG_REALTIME_UPLOAD_DATA;
            worker.sendMessage(msg);
        }
    }

    public void setSendDataOnlyWifi(boolean set) {
        Logger.logDebug(LOG_TAG, "setSendDataOnlyWifi: onlyWifi: " + String.valueOf(set));

        this.sendOnlyWifi = set;
    }

    public void setChannel(String channel) {
        Logger.logDebug(LOG_TAG, "setChannel: " + channel);

        SessionInfo.getInstance(mContext).setChannel(channel);
    }

    /**
     * setStarted decides whether Logger.logInfo and logDebug print; Logger.logError prints
     * regardless.
     */
    public void setLogEnabled(boolean enabled) {
        Logger.logDebug(LOG_TAG, "setLogEnabled: value: " + String.valueOf(enabled));

        SessionInfo.getInstance(mContext).setStarted(enabled);
    }

    /**
     * Appends each record, with its DATA_SPLITTER prefix, to the open chunk; a chunk that reaches
     * MAX_FILE_SIZE (8388608 bytes) moves to cacheEventList. A flush happens when isNeedWriteFile
     * is set or the cached byte total reaches cacheSizeThreshold. With the threshold at 0, as when
     * caching is off, a null record still flushes.
     */
    private void cacheData(JSONObject json, boolean isNeedWriteFile) {
        if (cacheEventList == null) {
            cacheEventList = new ArrayList<String>();
        }
        if (json != null) {
            String data = DATA_SPLITTER + json.toString();

            cacheEventString += data;
            if (cacheEventString.getBytes().length >= MAX_FILE_SIZE) {
                Logger.logDebug(LOG_TAG, "cacheData: 1  mCacheEventList.add(mCacheEventString):");
                cacheEventList.add(cacheEventString);
                cacheEventString = "";
            }
            // Counts bytes since the last flush, apart from chunking; only writeCacheDataToFile
            // resets it.
            cacheEventSize += data.getBytes().length;
        }
        if (isNeedWriteFile || cacheEventSize >= cacheSizeThreshold) {
            if (!TextUtils.isEmpty(cacheEventString)) {
                Logger.logDebug(LOG_TAG, "cacheData: 2  mCacheEventList.add(mCacheEventString):");
                cacheEventList.add(cacheEventString);
                cacheEventString = "";
            }

            Logger.logDebug(LOG_TAG, "cacheData: isNeedWriteFile:" + isNeedWriteFile
                    + ", mCurrentCacheEventListSize:" + cacheEventSize
                    + ", mCacheSizeThreshold:" + cacheSizeThreshold);
            writeCacheDataToFile();
        }
    }

    /*
     * 获得设备唯一识别id
     */
    public String getDeviceId() {
        return DeviceInfo.getDeviceId(mContext);
    }

    /*
     * 开启测试模式
     */
    public void openTestMode() {

        // Marks the session closed, which makes generateGetConfigureURL use the test controller
        // path on the next config request.
        Log.i(LOG_TAG, "openTestMode called");
        SessionInfo.getInstance(mContext).close();
    }

    /**
     * AppId comes from SessionInfo; the other parameters are fixed.
     */
    String getCommonParams() {
        return "AppName=Open" + "&OSType=android" + "&AppVer=2" +
                "&AppId=" + String.valueOf(SessionInfo.getInstance(mContext).getAppId());

    }

    public boolean isUMengEnabled() {
        return this.umengEnabled;
    }

    /**
     * handler is null after quit. From then on every send is logged and dropped, and the lock
     * keeps the null check and the send together.
     */
    private class Worker {
        private final Object lock = new Object();
        private Handler handler;

        /**
         * Starts a low-priority HandlerThread. Every message handler of the outer class runs on it
         * one at a time, so undelayed messages are handled in send order.
         */
        public Worker() {
            HandlerThread thread = new HandlerThread("cn.jj.analytics.core.AnalyticsMessages.Worker",
                    Thread.MIN_PRIORITY);
            thread.start();
            handler = new WorkerHandler(thread.getLooper());
        }

        /**
         * Looper.quit drops messages still queued, so pending writes and uploads are not handled.
         */
        public void quit() {
            Logger.logDebug(LOG_TAG, "quit: handler thread");
            synchronized (lock) {
                handler.getLooper().quit();
                handler = null;
            }
        }

        public void sendMessage(Message msg) {
            synchronized (lock) {
                if (handler == null) {
                    Log.i(LOG_TAG, "Dead worker dropping a message: " + msg.what);
                } else {
                    handler.sendMessage(msg);
                }
            }
        }

        /**
         * Unlike sendMessage, a delayed message is dropped when one with the same what is already
         * queued, so each timer has at most one pending tick.
         */
        public void sendMessageDelayed(Message msg, long delay) {
            synchronized (lock) {
                if (handler == null) {
                    Log.i(LOG_TAG, "Dead worker dropping a message: " + msg.what);
                } else {
                    if(!handler.hasMessages(msg.what)){
                        handler.sendMessageDelayed(msg, delay);
                    }
                }
            }
        }

        /**
         * False after quit.
         */
        public boolean hasMessage(int what) {
            synchronized (lock) {
                return handler != null && handler.hasMessages(what);
            }
        }

        private class WorkerHandler extends Handler {
            public WorkerHandler(Looper looper) {
                super(looper);
            }

            /**
             * Dispatches on what to the outer methods; a RuntimeException from any of them is
             * logged, and the thread keeps serving later messages.
             */
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case MSG_DATA2FILE:
                            JSONObject jsonObj = ((JSONObject)msg.obj);
                            // arg1 of 1 means write now, or flush the cache when caching is on.
                            addDataToFile(jsonObj, (1 == msg.arg1));
                            break;
                        case MSG_SEND:
                            JSONObject json = (JSONObject) msg.obj;
                            // A missing file key leaves the path empty, and sendData2Srv returns
                            // on an empty path.
                            String filePath = "";
                            try {
                                filePath = (String) json.get("file");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            sendData2Srv(filePath);
                            break;
                        case MSG_GET_CONFIG:
                            getConfig();
                            break;
                        case MSG_UPLOAD_LAST_FILES:
                            uploadLastFiles();
                            break;
                        case MSG_CHECK_DATA_INTERVAL:
                            checkSendDataInterval();
                            break;
                        case MSG_REALTIME_UPLOAD_DATA:
                            realtimeUploadData();
                            break;
                        case MSG_CHECK_WRITE_CACHE_TO_FILE_INTERVAL:
                            checkWriteCacheToFileInterval();
                            break;
                        default:
                            Log.e(LOG_TAG, "handleMessage: invalid message: " + String.valueOf(msg.what));
                            break;
                    }
                } catch (final RuntimeException e) {
                    Log.i(LOG_TAG, "Worker threw an unhandled exception", e);
                }
            }
        }
    }

    private static final String LOG_TAG = "JA.AnalyticsMessages";
    /**
     * Message codes routed by WorkerHandler; delayed timers are deduplicated on these values in
     * sendMessageDelayed.
     */
    private static final int MSG_DATA2FILE = 5;
    private static final int MSG_GET_CONFIG = 3;
    private static final int MSG_UPLOAD_LAST_FILES = 4;
    private static final int MSG_CHECK_DATA_INTERVAL = 7;
    private static final int MSG_SEND = 6;
    private static final int MSG_REALTIME_UPLOAD_DATA = 8;
    private static final int MSG_CHECK_WRITE_CACHE_TO_FILE_INTERVAL = 9;

    /**
     * Separates records inside a data file and inside a cached chunk.
     */
    private static final String DATA_SPLITTER = "__cn_jj_sdk_analytics_splitter__";

    /**
     * 8 * 1024 * 1024 = 8388608 bytes, used both as the file rollover size in writeFile and as the
     * chunk size in cacheData.
     */
    private static final int MAX_FILE_SIZE = 8 * 1024 * 1024;// 发送到后台的数据文件大小限制

}
