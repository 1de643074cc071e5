package cn.jj.paytool.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jj.util.CommonUtil;
import cn.jj.util.JsonUtils;
import cn.jj.util.Logger;
import cn.jj.util.RepeatTask;
import cn.jj.util.callback.VoidCallback;
import cn.jj.util.model.StringPair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class H5PayAdapter extends BasePayAdapter {

	private WebView webView;  
    private String url = "";
    private String referer = "";

    /**
     * Text the page script passes back through JsBridge; it is reset on each dispatch and appears
     * only in failure reports.
     */
    private String pageSource = "";
    private String payParams = "";
    
    private RepeatTask timer;
    private boolean timedOut = false;
       
    public H5PayAdapter(Activity act, Handler h) {
		super(act, h);
	}

	@Override
	public void dispatch(Object payParams) {
		String params = (String) payParams;
		if(params != null && params.contains("&pay_domain=")) {
            int index = params.lastIndexOf("&pay_domain=");
			this.payParams = params;
            pageSource = "";
            url = params.substring(0, index);
            // 12 is the length of "&pay_domain=", so "U&pay_domain=R" gives url "U" and referer
            // "R"; the last occurrence is used, so the URL part may itself contain the key.
            referer = params.substring(index + 12);//去除KEY的字符长度
            launchPay();
		}
		else
			postPayResult(109, "dopay wxPay param error!");
	}
	
	void launchPay() {
        // On releases 4.4.3 and 4.4.4 the page is fetched directly with a 5000 ms connect and read
        // timeout; every other release uses the WebView.
        if ("4.4.3".equals(Build.VERSION.RELEASE)
                || "4.4.4".equals(Build.VERSION.RELEASE)) {
            fetchRedirectAsync(5000);
        } else {
            startWebPay();
        }
	}

	void fetchRedirectAsync(final int timeout)
	{
        new Thread() {
            @Override
            public void run() {
                fetchRedirect(timeout);
            }
        }.start();
	}


    void postPayResult(int code, String info) {
        // Code 108 keeps the plain info text; any other code replaces it with a JSON object of the
        // native message plus the saved page, parameters, URL and Referer.
        if (108 != code) {
            StringPair nativeInfo = new StringPair("nativeInfo",info);
            StringPair wxErrorInfo = new StringPair("wxErrorInfo",pageSource);
            StringPair payInfo = new StringPair("payInfo",payParams);
            StringPair paramInfo = new StringPair("paramInfo",url);
            StringPair pay_domain = new StringPair("pay_domain", referer);
            info = JsonUtils.pairsToString(nativeInfo, wxErrorInfo, payInfo, paramInfo, pay_domain);
        }
        Logger.info("WechatPayH5Adapter", "postPayResult info:" + info);

        if (handler != null) {
            Message m = handler.obtainMessage(
                    1001,
                    1035,
                    code,
                    info);
            // Sent after a 500 ms delay, as what 1001, arg1 1035, arg2 the result code.
            handler.sendMessageDelayed(m, 500L);
        } else
            Logger.error(Logger.callerInfo("WechatPayH5Adapter"), "postPayResult---handler == null, payResCode:" + code + ", info:" + info);
    }

    public final class JsBridge{

        @JavascriptInterface
        public void showSource(String html) {
            // Called by page script from onPageFinished; the stored text is used only in later
            // failure reports.
            pageSource = html;
            Logger.error("WechatPayH5Adapter", "showSource-->html=" + html);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    void startWebPay() {

        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.addJavascriptInterface(new JsBridge(), "java_obj");
        webView.setWebViewClient(new WebViewClient() {//不设置这个，loadUrl会调一个新的浏览器来做
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hands the inner HTML of the element with id "111" to JsBridge.showSource through
                // the "java_obj" name registered above.
                view.loadUrl("javascript:window.java_obj.showSource(document.getElementById('111').innerHTML);");
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("weixin://") && !timedOut) {
                    if (timer != null)
                        timer.stop();
                    openWeChatScheme(url);
                } else
                    view.loadUrl(url);
                return true;
            }
        });
        // Cleared before each load; the timer below sets it if no scheme link arrives first.
        timedOut = false;
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Referer", referer);
        webView.loadUrl(url, headers);

        timer = new RepeatTask();
        timer.start(6000L, 6000L, timeoutCallback);
    }

    VoidCallback timeoutCallback = new VoidCallback() {
        @Override
        public void execute() {
            // Set before posting, so a scheme link that arrives later is loaded in the view rather
            // than opened.
            timedOut = true;
            postPayResult(109, "webview request time out");
            timer.stop();
        }
    };



    void fetchRedirect(int timeout) {

        String redirection = null;
        try {
            URL _url = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) _url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestProperty("Referer", referer);
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len = -1;
                while ((len = is.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.close();
                is.close();
                byte[] data = out.toByteArray();
                String result = CommonUtil.bytesToString(data);

                if (result.contains("weixin://")) {

                    int begin = result.indexOf("weixin://");
                    String fromScheme = result.substring(begin);
                    int end = fromScheme.indexOf('"');
                    if (end != -1)
                        redirection = fromScheme.substring(0, end);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A non-200 reply, any exception, or a body without a complete link all end here with 109.
        if (redirection != null && redirection.startsWith("weixin://")) {
            openWeChatScheme(redirection);
        }else
            postPayResult(109, "http request Error!");
    }
    
    private void openWeChatScheme(String scheme) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(scheme));
        activity.startActivity(intent);

        // 108 is posted right after the scheme Intent is started, not after the payment finishes.
        postPayResult(108, "success");
    }
}
