/*
 * Public entry point for sharing: a lazily created singleton owning one PlatformDispatcher, to
 * which setPlatform and shareToPlatform delegate directly. Callers must call setPlatform for a
 * platform before sharing to it, or shareToPlatform returns Unknown.
 */
package cn.jj.share;

import android.content.Context;

import cn.jj.share.shareobject.TKShareMessageObject;

public class TKShareManager {

	private static TKShareManager instance = null;
	private Context context = null;
	private PlatformDispatcher dispatcher = null;

	private TKShareManager(Context context) {
		this.context = context;
		dispatcher = new PlatformDispatcher(context);
	}

	/**
	 * The context from the first call builds the dispatcher; contexts passed to later calls are
	 * ignored.
	 */
	public static TKShareManager getInstance(Context context) {
		if (instance == null) {
			instance = new TKShareManager(context);
		}

		return instance;
	}

	/**
	 * 设置各个分享平台的app key
	 * 
	 * @param platformType
	 *            平台类型常量
	 * @param appid
	 *            平台的APPID
	 * @return
	 */
	public boolean setPlatform(int platformType, String appid) {
		return this.dispatcher.initPlatform(platformType, appid);
	}

	/**
	 * 分享内容到制定的platformType分享平台
	 * 
	 * @param platformType
	 *            应用平台号
	 * @param msgObject
	 *            待分享的消息内容
	 * @param shareCallback
	 *            分享回调接口
	 * @return
	 */
	public int shareToPlatform(int platformType, TKShareMessageObject msgObject, ITKShareCallback shareCallback) {
		return dispatcher.share(platformType, msgObject, shareCallback);
	}
}
