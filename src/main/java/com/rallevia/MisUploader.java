/*
 * Sends data to a collection service in two steps. First comes a GET to the controller endpoint,
 * with the caller's parameters as the query string. A callback object then handles the reply and
 * can post the data. One shared instance, made by createInstance, holds the Context used for all
 * requests, and buildUrl is also used by UploadSessionCallback to build the second URL.
 */
package com.rallevia;

import android.content.Context;

import java.net.URLEncoder;
import java.util.HashMap;

public class MisUploader {
    private static MisUploader instance;
    private final Context context;

    private MisUploader(Context context) {
        this.context = context;
        // Only probes whether android.util.Base64 exists; a missing class is logged and nothing
        // else changes.
        try {
            Class.forName("android.util.Base64");
        } catch (ClassNotFoundException e) {
            Logger.info("[UCMisUploader] Error: Can not find Base64 class, will not use stronger security way to upload");
        }
    }

    public static synchronized MisUploader getInstance() {
        // Returns null until createInstance has been called.
        return instance;
    }

    public static synchronized MisUploader createInstance(Context context) {
        // Later calls keep the first instance and ignore their context argument.
        if (instance == null) {
            instance = new MisUploader(context);
        }
        return instance;
    }

    /**
     * The control endpoint. The system property cn.jj.collector, when set, points it at another
     * server (scheme, host and port), such as a collection server on this machine.
     */
    static String controllerUrl() {
        return System.getProperty("cn.jj.collector", "https://control.example") + "/v1/app/controller";
    }

    static String buildUrl(String strUrl, HashMap params) {
        try {
            // A null map gives a null URL rather than the bare base URL.
            if (params == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            int i = 0;
            // Pairs appear in HashMap iteration order and values are form-encoded, so {k="a b"} on
            // base B gives "B?k=a+b"; non-String keys or values throw, are logged, and give null.
            for (Object keyObject : params.keySet()) {
                String key = (String) keyObject;
                if (i > 0) {
                    sb.append("&");
                }
                sb.append(String.format("%s=%s", key, URLEncoder.encode((String) params.get(key), "utf-8")));
                i++;
            }
            return String.format("%s?%s", strUrl, sb.toString());
        } catch (Exception e) {
            Logger.error("Post crash file Error" + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    public final boolean uploadFile(byte[] buffer, Callback listener, HashMap params) {
        try {
            UploadSessionCallback handle = new UploadSessionCallback(this, params, listener, this.context, buffer);
            String url = buildUrl(controllerUrl(), params);
            // Returns true once the request thread is started, before the server has answered; the
            // upload itself happens later in UploadSessionCallback.
            HttpRequester.getAsync(this.context, url, handle);
            return true;
        } catch (SecurityException e) {
            Logger.error("android.permission.INTERNET is required");
            Logger.error("崩溃文件上传需要网络访问权限");
            return false;
        } catch (Exception e) {
            Logger.error("HttpURLConnection error" + e.toString());
            return false;
        }
    }

    public final boolean sendUploadRequest(byte[] buffer, Callback listener, HashMap params) {
        try {
            PostFileCallback handle = new PostFileCallback(this, params, listener, this.context, buffer);
            String url = buildUrl(controllerUrl(), params);
            // Runs the controller GET on the calling thread; the outcome reaches only
            // PostFileCallback, and the method returns false on every path.
            HttpRequester.getSync(this.context, url, handle);
        } catch (SecurityException e) {
            Logger.error("android.permission.INTERNET is required");
        } catch (Exception e) {
            Logger.error("HttpURLConnection error" + e.toString());
        }
        return false;
    }

    public final boolean uploadJson(byte[] body, Callback listener, HashMap params) {
        // A null body is refused before any request is made.
        if (body == null) {
            return false;
        }
        try {
            Logger.debug(" MisServer upload Json Asyn to mis");
            PostCrashFileCallback handle = new PostCrashFileCallback(this, params, listener, this.context, body);
            String url = buildUrl(controllerUrl(), params);
            HttpRequester.getAsync(this.context, url, handle);
            return true;
        } catch (SecurityException e) {
            Logger.error("android.permission.INTERNET is required");
            Logger.error("JSON文件上传需要网络访问权限");
            return false;
        } catch (Exception e) {
            Logger.error("HttpURLConnection error" + e.toString());
            return false;
        }
    }
}
