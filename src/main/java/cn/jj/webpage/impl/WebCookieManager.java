/*
 * Reads, writes and clears the system WebView cookie store for the SDK's pages, and renews the
 * ticket cookie. reloadCookies asks the SDK for a ticket, waits for the router's 10108 reply,
 * writes the ticket as a cookie and reports to the caller. One instance is kept, and it holds the
 * application context.
 */
package cn.jj.webpage.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.jj.callback.JJCoreManager;
import cn.jj.router.IGeneralCallback;
import cn.jj.router.RouterFacade;
import cn.jj.util.CommonUtil;
import cn.jj.util.JsonUtils;
import cn.jj.webpage.callback.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * Cookies of the SDK's web pages. The user's cookie is the login ticket, under the name "ticket".
 */
public class WebCookieManager {

	private static WebCookieManager instance = null;

	private Context context = null;

	private WebCookieManager(Context context) {
		// The application context is stored so that the singleton never holds on to an activity.
		this.context = context.getApplicationContext();
	}

	public static WebCookieManager getInstance(Context context) {
		if (instance == null) {
			instance = new WebCookieManager(context);
		}
		return instance;
	}

	public boolean hasUserCookie(String url) {
		// A plain substring test on the cookie header for that address.
		return getCookies(url).contains("ticket=");
	}

	/**
	 * "name=value; name2=value2", or "" when the address has none.
	 */
	public String getCookies(String url) {
		String cookies = CookieManager.getInstance().getCookie(url);
		return cookies == null ? "" : cookies;
	}

	public void setCookies(String url, String cookie) {
		if (CommonUtil.isNullOrEmpty(cookie)) {
			return;
		}
		CookieManager cookieManager = CookieManager.getInstance();
		// Each ;-separated pair is trimmed and set on its own, because setCookie takes one cookie
		// at a time; flush then writes them all to storage.
		for (String pair : cookie.split(";")) {
			cookieManager.setCookie(url, pair.trim());
		}
		cookieManager.flush();
	}

	public void clearCookies() {
		// createInstance has to run before CookieSyncManager.getInstance, which throws otherwise.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Asks the SDK for a fresh login ticket and sets it as the page's cookie. cb gets 0 and the
	 * ticket, or the error code, on the main thread.
	 */
	public void reloadCookies(final String url, final Callback cb) {
		final int ret = JJCoreManager.getInstance(context).getTicket();
		// A refused request is still answered through a main-thread post, so on this path cb
		// always runs after this method has returned.
		if (ret != 0) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					cb.onResult(ret, null);
				}
			});
			return;
		}
		// The listener is registered only after getTicket has accepted the request.
		RouterFacade.addCallback(10108, new IGeneralCallback() {
			@Override
			public void onMsgResp(int errCode, String data) {
				String ticket = JsonUtils.getString(data, "Ticket", "");
				// A success code that comes with an empty ticket is reported as 1.
				if (errCode != 0 || CommonUtil.isNullOrEmpty(ticket)) {
					cb.onResult(errCode != 0 ? errCode : 1, null);
					return;
				}
				setCookies(url, "ticket=" + ticket);
				Map<String, String> outParams = new HashMap<String, String>();
				outParams.put("Ticket", ticket);
				cb.onResult(0, outParams);
			}
		}, true);
	}
}
