/*
 * Shared WebView setup and navigation policy used by RewardPageActivity and
 * SubmissionPageActivity. configure turns on storage and caches, and loadInPage keeps same-site
 * URLs in the page's WebView while openIfForeign hands other sites to an external viewer.
 */
package cn.jj.jjgamesdk.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
        // Databases use the private directory from getDir("cache"), while the app cache uses
        // getCacheDir with the caller's size cap.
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

    /**
     * 其他站点的地址交给系统浏览器打开，不在带JS接口的WebView中加载，返回true；同一站点
     * （主机名的最后两段相同，如 bbs.platform.example 与 m.platform.example）或没有主机的地址返回false，
     * 由页面自己加载
     */
    public static boolean openIfForeign(Context context, String pageUrl, String url) {
        Uri uri = Uri.parse(url);
        // An opaque URL such as a javascript: URL has no host, so it stays in the page.
        String host = uri.getHost();
        if (host == null || siteOf(host).equals(siteOf(Uri.parse(pageUrl).getHost()))) {
            return false;
        }
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the start work from any Context. If nothing can open the
            // URL, it is only logged, and true is still returned so the page does not load it.
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Logger.error("WebViewConfigUtils", "no browser for " + url);
        }
        return true;
    }

    /**
     * 同一站点的地址在页面中加载，其他站点的交给系统浏览器
     */
    public static void loadInPage(WebView webView, String pageUrl, String url) {
        if (!openIfForeign(webView.getContext(), pageUrl, url)) {
            webView.loadUrl(url);
        }
    }

    private static String siteOf(String host) {
        if (host == null) {
            return "";
        }
        // Keeps the last two labels. For "Img.News.Site.example" the dots are at 13 and 8, giving
        // "site.example". A host with one dot or none is returned whole, lowercased.
        return host.substring(host.lastIndexOf('.', host.lastIndexOf('.') - 1) + 1).toLowerCase();
    }
}
