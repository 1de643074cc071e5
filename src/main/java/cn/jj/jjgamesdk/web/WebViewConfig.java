package cn.jj.jjgamesdk.web;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.jj.util.Logger;

public class WebViewConfig {
    /**
     * WebView的配置
     *
     */
    public static void configure(WebView webView, Context context, long appCacheMaxSize) {
        webView.getSettings().setDatabaseEnabled(true);
        String dir = context.getDir("cache", Context.MODE_PRIVATE).getPath();
        Logger.info("WebViewConfigUtils", "database path:" + dir);
        webView.getSettings().setDatabasePath(dir);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        String appCachePath = context.getCacheDir().getAbsolutePath();
        Logger.info("WebViewConfigUtils", "appCachePath:" + appCachePath);
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAppCacheMaxSize(appCacheMaxSize);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
    }
}
