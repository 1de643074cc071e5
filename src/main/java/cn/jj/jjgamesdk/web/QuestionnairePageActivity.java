/*
 * Shows the URL from the "URL" intent extra in a full-screen WebView with JavaScript enabled and
 * this activity bound as JavaScriptInterface. Links stay in the page through
 * WebViewConfig.loadInPage. The page can ask for one cookie reload on login failure, close the
 * activity with and_gotopage(1), and take over the back key with and_gotopage(3, ...).
 */
package cn.jj.jjgamesdk.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.jj.util.CommonUtil;
import cn.jj.util.Logger;
import cn.jj.webpage.callback.Callback;
import cn.jj.webpage.impl.WebCookieManager;

import java.util.Map;

public class QuestionnairePageActivity extends Activity {
    /**
     * Finishes before building any view when the extra is missing or empty. requestWindowFeature
     * must come before setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        url = getIntent().getStringExtra("URL");

        Logger.info(TAG, "onCreate url :" + this.url);

        if (CommonUtil.isNullOrEmpty(url)) {
            Logger.error(TAG, "onCreate url is empty!");
            finish();
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //设置布局为相对布局
        RelativeLayout baseLayout = new RelativeLayout(this);
        //创建WebView对象
        webView = new WebView(this);
        //设置webView的布局参数
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        baseLayout.addView(webView);

        //设置本Activity的显示View
        setContentView(baseLayout);

        initWebView();

        webView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Every link is sent to WebViewConfig.loadInPage with the starting url and returns true,
        // so the WebView never navigates by itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebViewConfig.loadInPage(webView, QuestionnairePageActivity.this.url, url);
                return true;
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "JavaScriptInterface");
    }

    /**
     * Back goes to the page's web_gotopage once and_gotopage(3, ...) has marked the page usable;
     * before that the activity finishes.
     */
    @Override
    public void onBackPressed() {
        Logger.info(TAG, "onBackPressed isWebPageUsable:" + this.webpageUsable);
        if (this.webpageUsable) {
            this.webView.loadUrl("javascript:web_gotopage()");
        } else {
            finish();
        }
    }

    /**
     * hasRefreshed is set as soon as the reload is requested, so only the first call per activity
     * triggers one, even if it fails.
     */
    @JavascriptInterface
    public void onLoginFail() {
        Logger.info(TAG, " onLoginFail hasRefresh:" + hasRefreshed);

        if (hasRefreshed) {
            return;
        }

        WebCookieManager.getInstance(this).reloadCookies(url, new Callback() {
            @Override
            public void onResult(int code, Map dataMap) {
                if (code == 0) {
                    Logger.error(TAG, " onLoginFail requestCookie success!");

                    //请求新的Cookie成功后，通知web刷新页面，重新获取用户信息
                    webView.loadUrl("javascript:web_url_reload()");
                } else {
                    Logger.error(TAG, " onLoginFail request new cookie failed!");
                }
            }
        });

        hasRefreshed = true;
    }

    @JavascriptInterface
    public void gotoLobby(String pkg) {

    }

    @JavascriptInterface
    public void and_gotopage(int action) {
        Logger.info(TAG, " and_gotopage code:" + action);

        if (1 == action) {
            finish();
        }
    }

    /**
     * Only action 3 is acted on here; msg is just logged.
     */
    @JavascriptInterface
    public void and_gotopage(int action, String msg) {
        Logger.info(TAG, " and_gotopage code:" + action + ", msg:" + msg);
        if (3 == action) {
            this.webpageUsable = true;
        }
    }

    private static final String TAG = "QuestionnairePageActivity";

    WebView webView = null;
    private boolean hasRefreshed = false;
    /**
     * The starting page, passed to loadInPage as the base for every navigation.
     */
    String url = "";
    private boolean webpageUsable = false;
}
