/*
 * Keeps one manager that forwards page requests to the WebPageManagerImpl singleton it fetched
 * when it was built.
 */
package cn.jj.webpage;

import android.content.Context;

import cn.jj.webpage.callback.Callback;
import cn.jj.webpage.impl.WebPageManagerImpl;

/**
 * 网页管理器: facade over WebPageManagerImpl. Only the context from the first getInstance call is
 * used.
 */
public class TKWebPageManager {

	private static TKWebPageManager instance = null;
	/**
	 * Held for the manager's whole life; after uninit, the next getInstance builds a manager that
	 * fetches a fresh impl.
	 */
	private WebPageManagerImpl impl = null;

	private TKWebPageManager(Context context) {
		impl = WebPageManagerImpl.getInstance(context);
	}

	public static TKWebPageManager getInstance(Context context) {
		if (instance == null) {
			instance = new TKWebPageManager(context);
		}
		return instance;
	}

	/**
	 * 打开奖励页面
	 * @param cb 页面结果回调, 可以为 null
	 * @return 0 表示页面已启动, 1 服务器配置中没有页面地址
	 */
	public int openRewardPage(Callback cb) {
		return impl.openRewardPage(cb);
	}

	/**
	 * 打开投稿页面
	 * @return 0 表示页面已启动, 1 服务器配置中没有页面地址
	 */
	public int openSubmissionPage(String appName, String openServerName, String userName) {
		return impl.openSubmissionPage(appName, openServerName, userName);
	}

	/**
	 * Clears both singletons, so the next getInstance builds a new manager and a new impl.
	 */
	public void uninit() {
		// release runs first, so the old impl drops its reward callback before this manager is
		// forgotten.
		impl.release();
		instance = null;
	}
}
