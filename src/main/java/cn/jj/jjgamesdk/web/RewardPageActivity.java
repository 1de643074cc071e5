/*
 * Hosts a full-screen reward H5 page in a WebView and connects it to native payment and result
 * reporting. Page script calls the @JavascriptInterface methods on a WebView bridge thread.
 * Payment requests become handler messages, so doPay and every page callback run on the main
 * looper. A pay outcome arrives as message 1001, is mapped by toJsPayCode, and is sent as message
 * 2, which loads javascript:callbackFunction(code) into the page. gotoLobby reports 10301 or 10302
 * through WebPageManagerImpl.onRewardResult and finishes; onDestroy reports 10300 when nothing was
 * reported before.
 */
package cn.jj.jjgamesdk.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.jj.util.CommonUtil;
import cn.jj.util.JsonUtils;
import cn.jj.util.Logger;
import cn.jj.util.PackageUtils;
import cn.jj.util.model.StringPair;
import cn.jj.paytool.PayManager;
import cn.jj.webpage.callback.Callback;
import cn.jj.webpage.impl.WebCookieManager;
import cn.jj.webpage.impl.WebPageManagerImpl;

import java.util.Map;

/**
 * 奖励页面H5的Activity
 *
 */
public class RewardPageActivity extends Activity {

    /**
     * Created in onCreate only after a non-empty URL is found, so it stays null when the activity
     * finishes early; onDestroy checks for that.
     */
    private WebView webView = null;
    /**
     * Set by the first onLoginFail call, which limits the cookie reload and page reload to one
     * attempt per activity instance.
     */
    private boolean hasRefreshed = false;
    /**
     * Page URL from the "URL" intent extra. It is the page that is loaded, the reference site for
     * every loadInPage same-site check, and the address whose cookies onLoginFail reloads.
     */
    private String url = "";
    // H5页面是否可用
    private boolean webPageUsable = false;
    // 结果是否已通知，已通知过则关闭页面时不再通知
    private boolean resultReported = false;
    // payResult的回调函数名称
    private String callbackFunction = "";
    // 支付回调
    private Handler handler = null;
    // 支付消息处理
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The handler is bound to the main looper, so these cases run on the main thread even
            // though requests start on the JavaScript bridge thread. What 1 comes from
            // sendDoPayMessage and what 2 from sendCallbackMessage; what 1001 carries a pay result
            // code in arg2 and a text in obj. Any other what is consumed without action, because
            // true is always returned.
            switch (msg.what) {
                // 执行支付，msg的arg1是支付渠道
                case 1:
                    int payChannel = msg.arg1;
                    String payParam = (String) msg.obj;
                    doPay(payChannel, payParam);

                    break;
                // 回调H5，msg的arg1是JS回调码
                case 2:
                    String callbackUrl = buildCallbackUrl(msg.arg1);
                    Logger.info("RewardPageActivity",
                            "doPay in RewardPage result, loadUrl(" + callbackUrl + ");");
                    // Loading a javascript: URL runs the call inside the current page instead of
                    // navigating, so the page's own callback receives the code.
                    webView.loadUrl(callbackUrl);
                    break;
                // 支付结果回调，msg的arg2是支付结果码
                case 1001:
                    int payRetCode = msg.arg2;
                    String retInfo = (String) msg.obj;
                    int payCodeToJS = toJsPayCode(payRetCode);
                    Logger.info("RewardPageActivity",
                            "doPay in RewardPage result, payRetCode:" + payRetCode + ", retInfo:"
                                    + retInfo + ", payCodeToJS:" + payCodeToJS);
                    // The mapped code travels as a what 2 message rather than being loaded here,
                    // so every page callback is built by buildCallbackUrl on one path.
                    sendCallbackMessage(payCodeToJS);
                    break;
            }

            return true;
        }
    };

    /**
     * 初始化WebView，定义WebView在本类中的行为
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Every link the page follows is intercepted. Returning true stops the WebView's own load,
        // and loadInPage then either loads a same-site URL into this WebView itself or hands a
        // foreign one to an external viewer.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.error("RewardPageActivity", "shouldOverrideUrlLoading "
                        + System.currentTimeMillis() + " url:" + RewardPageActivity.this.url);
                WebViewConfig.loadInPage(webView, RewardPageActivity.this.url, url);
                return true;
            }
        });
        // Caps the app cache at 8 * 1024 * 1024 = 8388608 bytes.
        WebViewConfig.configure(webView, this, 8 * 1024 * 1024);
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes this activity's @JavascriptInterface methods to page script as
        // JavaScriptInterface. The bridge applies from the next page load, which is why onCreate
        // calls initWebView before loadUrl.
        webView.addJavascriptInterface(this, "JavaScriptInterface");
    }

    /**
     * Queues a page callback as a what 2 message. After onDestroy the handler is null, so a
     * callback arriving then is dropped silently.
     */
    private void sendCallbackMessage(int jsCode) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(2);
        msg.arg1 = jsCode;
        handler.sendMessage(msg);
    }

    // 在主线程中通知结果，然后关闭页面
    private void reportResultAndFinish(final int resultCode, final String imgBase64AndZipLogs) {
        // Set before finish so that the onDestroy which follows does not send a second report with
        // 10300.
        resultReported = true;
        reportResult(resultCode, imgBase64AndZipLogs);
        finish();
    }

    /**
     * Calls the function the page named in gotoLobby. For callbackFunction "onPay" and jsCode 3,
     * the result is javascript:onPay(3).
     */
    private String buildCallbackUrl(int jsCode) {
        StringBuffer sb = new StringBuffer();
        sb.append("javascript:");
        sb.append(callbackFunction);
        sb.append("(");
        sb.append(jsCode);
        sb.append(")");
        return sb.toString();
    }

    // 在主线程中通知结果
    private void reportResult(final int resultCode, final String imgBase64AndZipLogs) {
        // runOnUiThread runs the block at once when called on the main thread, as from onDestroy.
        // When called from the JavaScript bridge thread through gotoLobby, it posts the block to
        // the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebPageManagerImpl.getInstance(getApplicationContext())
                        .onRewardResult(resultCode, imgBase64AndZipLogs);
            }
        });
    }

    // PayCode 转换为JS回调通知码
    private int toJsPayCode(int payCode) {
        // Any pay code not listed below maps to 1. Examples: 0 and 108 give 0, 102 gives 4, 105
        // gives 2, and 999 falls to the default and gives 1.
        int retCode = 1;
        switch (payCode) {
            case 0:
            case 108:
                retCode = 0;
                break;
            case 102:
                retCode = 4;
                break;
            case 103:
                retCode = 3;
                break;
            case 104:
                retCode = 5;
                break;
            case 105:
                retCode = 2;
                break;
            case 106:
                retCode = 6;
                break;
            default:
        }
        return retCode;
    }

    // 通过Handler执行支付操作
    private void sendDoPayMessage(int payChannel, String payParam) {
        // An empty payment parameter ends the request here with no callback message, so the page
        // gets no result for it.
        if (CommonUtil.isNullOrEmpty(payParam)) {
            Logger.error("RewardPageActivity",
                    "sendDoPayMessage in RewardPage payParam is Empty!");
            return;
        }

        // Uses the handler created at the end of onCreate; what 1 makes the handler callback run
        // doPay on the main thread.
        Message msg = handler.obtainMessage(1);
        msg.arg1 = payChannel;
        msg.obj = payParam;
        handler.sendMessage(msg);
    }

    // 支付操作
    private void doPay(int payChannel, String payParam) {
        boolean payRet;
        // Only channels 1025 and 1035 are handled, and both pass this activity and the handler to
        // PayManager. Any other channel sets payRet false.
        switch (payChannel) {
            case 1025:
                payRet = PayManager.payAlipay(payParam, this, handler);
                break;
            // 需要安装微信
            case 1035:
                // Channel 1035 needs the checked package to be installed. Without it the page gets
                // -2, and payRet is set true so that the generic -1 below is not sent as well.
                boolean isWeChatInstalled = PackageUtils.hasPackage(this, "com.tencent.mm");
                if (!isWeChatInstalled) {
                    Logger.info("RewardPageActivity",
                            "doPay in RewardPage not install wechat");
                    sendCallbackMessage(-2);
                    payRet = true;
                } else {
                    payRet = PayManager.payH5(payParam, this, handler);
                }
                break;
            default:
                Logger.error("RewardPageActivity",
                        "doPay in RewardPage payChannel is not Support! payChannel:" + payChannel);
                payRet = false;
                break;
        }

        Logger.info("RewardPageActivity", "doPay in RewardPage payRet:" + payRet);
        // A false payRet sends -1 to the page. It comes from an unsupported channel or from a
        // false PayManager return.
        if (!payRet) {
            sendCallbackMessage(-1);
        }
    }

	@JavascriptInterface
	public void and_gotopage(int code) {
		Logger.info("RewardPageActivity", " and_gotopage code:" + code);
		if (1 == code) {
			finish();
		}
	}
    @JavascriptInterface
    public void and_gotopage(int code, String jump_url) {
        Logger.info("RewardPageActivity", " and_gotopage code:" + code + ", msg:" + jump_url);
        if (3 == code) {
            webPageUsable = true;
        }

        if (2 == code) {
            if (!CommonUtil.isNullOrEmpty(jump_url)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WebViewConfig.loadInPage(webView, url, jump_url);
                    }
                });
            }
        }
    }

    @JavascriptInterface
    public void gotoLobby(String jsonstr)
    {
        // Dispatches on the JSON field "type". Types 1 and 4 report 10301 and 10302 and finish the
        // page, and type 1 clears cookies first. Type 18 starts a payment. Any other type,
        // including a missing one read as 0, does nothing.
        Logger.info("RewardPageActivity", " gotoLobby jsonstr:" + jsonstr);
        // cbtype is read only for logging.
        int cbType = JsonUtils.getInt(jsonstr, "cbtype", 0);
        int gotoid = JsonUtils.getInt(jsonstr, "type", 0);
        Logger.info("RewardPageActivity", " gotoLobby error cbtype:" + cbType);
        if (1 == gotoid) {
            // 清除cookie
            WebCookieManager wcm = WebCookieManager.getInstance(this);
            wcm.clearCookies();
            reportResultAndFinish(10301, "");
        } else {
            if (4 == gotoid) {
                reportResultAndFinish(10302, "");
            } else {
                if (18 == gotoid) {
                    // Stored before paying so that the later what 2 message calls this function. A
                    // second type 18 call replaces it for any result still pending.
                    this.callbackFunction =
                            JsonUtils.getString(jsonstr, "callback", "");
                    int payChannel =
                            JsonUtils.getInt(jsonstr, "paymentChannel", 0);
                    String paymentParam = JsonUtils.getString(jsonstr, "paymentParam", "");
                    // paymentParam is itself a JSON string, and its paParam field is the pay
                    // parameter. If either is missing the result is "", and sendDoPayMessage drops
                    // the request.
                    String payParam = JsonUtils.getString(paymentParam, "paParam", "");
                    JsonUtils.pairsToJson(
                            new StringPair("gotoLobbyParam", jsonstr),
                            new StringPair("type", "" + gotoid),
                            new StringPair("payChannel",
                                    String.valueOf(payChannel)),
                            new StringPair("payParam", payParam),
                            new StringPair("cbtype", "" + cbType)
                    );
                    Logger.info("RewardPageActivity",
                            " gotoLobby param parse result,cbtype:" + cbType + ", type:" + gotoid
                                    + ", payChannel:" + payChannel + ", payParam:" + payParam);
                    sendDoPayMessage(payChannel, payParam);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Logger.info("RewardPageActivity", " onBackPressed isWebPageUsable:" + webPageUsable);
        // Once the page has sent code 3, Back is passed to the page's web_gotopage() instead of
        // closing the activity.
        if (webPageUsable) {
            this.webView.loadUrl("javascript:web_gotopage()");
        } else {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        this.url = intent.getStringExtra("URL");
        Logger.info("RewardPageActivity", "onCreate url:" + url);
        // Without a URL extra the activity finishes before the WebView or the handler exists.
        if (CommonUtil.isNullOrEmpty(url)) {
            Logger.error("RewardPageActivity", "onCreate url is empty!");
            finish();
            return;
        }
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        RelativeLayout relativeLayout = new RelativeLayout(this);

        this.webView = new WebView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);

        relativeLayout.addView(webView);

        this.setContentView(relativeLayout);
        this.initWebView();
        this.webView.loadUrl(url);

        if (handler == null) {
            handler = new Handler(this.getMainLooper(), handlerCallback);
        }
    }

    @Override
    protected void onDestroy() {
        // 页面关闭时通知结果，除非已通知过
        if (!resultReported) {
            reportResult(10300, "");
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();

        // Clearing the handler turns any later sendCallbackMessage call into a no-op.
        handler = null;
    }

    @JavascriptInterface
    public void onLoginFail() {
        Logger.error("RewardPageActivity", " onLoginFail hasRefresh:" + hasRefreshed);
        if (this.hasRefreshed) {
            // 已刷新过cookie，不再重试
            return;
        }

        // 刷新cookie
        WebCookieManager wcm = WebCookieManager.getInstance(this);
        // On success, the page's web_url_reload() runs so that it loads again with the refreshed
        // cookies; on failure, only an error is logged.
        wcm.reloadCookies(url, new Callback() {
            @Override
            public void onResult(int resultCode, Map outParams) {
                if (resultCode == 0) {
                    webView.loadUrl("javascript:web_url_reload()");
                } else {
                    Logger.error("RewardPageActivity",
                            " onLoginFail request new cookie failed!");
                }
            }
        });

        // 只刷新一次
        hasRefreshed = true;
    }
}
