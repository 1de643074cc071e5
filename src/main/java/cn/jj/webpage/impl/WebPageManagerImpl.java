/*
 * Turns a page request into an activity start. The address comes from the server configuration
 * JSON under a fixed key and is passed in the intent's URL extra; an empty address stops the
 * request with 1. The reward page keeps the caller's callback in the single instance, where
 * onRewardResult hands it each result until release drops it.
 */
package cn.jj.webpage.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.jj.configure.TKConfigureManager;
import cn.jj.jjgamesdk.web.RewardPageActivity;
import cn.jj.jjgamesdk.web.SubmissionPageActivity;
import cn.jj.util.CommonUtil;
import cn.jj.util.JsonUtils;
import cn.jj.util.Logger;
import cn.jj.webpage.callback.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the web pages whose addresses the server configuration names (reward_page_url,
 * submission_page_url), and hands the reward page's results to the caller's callback.
 */
public class WebPageManagerImpl {

	private static WebPageManagerImpl instance = null;

	private Context context = null;
	private Callback rewardCallback = null;

	private WebPageManagerImpl(Context context) {
		// Only the application context is kept, which is why the page start below needs NEW_TASK.
		this.context = context.getApplicationContext();
	}

	public static WebPageManagerImpl getInstance(Context context) {
		if (instance == null) {
			instance = new WebPageManagerImpl(context);
		}
		return instance;
	}

	/**
	 * Starts the page activity with the address in its URL extra; 1 when there is no address.
	 */
	private int openPage(Class<?> page, String url) {
		if (CommonUtil.isNullOrEmpty(url)) {
			Logger.error("WebPageManagerImpl", "openPage " + page.getSimpleName() + " url is empty!");
			return 1;
		}
		Intent intent = new Intent(context, page);
		// Android requires this flag to start an activity from a context that is not itself an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("URL", url);
		context.startActivity(intent);
		return 0;
	}

	private String getPageUrl(String key) {
		// A missing configuration key gives "", which openPage answers with 1.
		return JsonUtils.getString(TKConfigureManager.getInstance(context).getServerConfig(), key, "");
	}

	public int openRewardPage(Callback cb) {
		// The callback is stored before the address is checked, so even a failed open replaces the
		// earlier callback.
		this.rewardCallback = cb;
		return openPage(RewardPageActivity.class, getPageUrl("reward_page_url"));
	}

	public int openSubmissionPage(String appName, String openServerName, String userName) {
		String url = getPageUrl("submission_page_url");
		if (!CommonUtil.isNullOrEmpty(url)) {
			// Query values are appended encoded, in this order. For example, a page address ending
			// in /p with appName a becomes /p?appName=a&openServerName=…&userName=…. An empty
			// address skips this step and ends with 1.
			url = Uri.parse(url).buildUpon().appendQueryParameter("appName", appName)
					.appendQueryParameter("openServerName", openServerName)
					.appendQueryParameter("userName", userName).build().toString();
		}
		return openPage(SubmissionPageActivity.class, url);
	}

	/**
	 * 奖励页面结果: 10300 页面关闭, 10301 回大厅, 10302 跳转
	 */
	public void onRewardResult(int resultCode, String data) {
		Logger.info("WebPageManagerImpl", "onRewardResult resultCode:" + resultCode);
		// A result that arrives with no callback set is only logged; one callback can receive
		// several results.
		if (rewardCallback != null) {
			Map<String, String> outParams = new HashMap<String, String>();
			outParams.put("data", data);
			rewardCallback.onResult(resultCode, outParams);
		}
	}

	public void release() {
		rewardCallback = null;
		// Clearing the singleton makes the next getInstance build a new one with the context it is
		// then given.
		instance = null;
	}
}
