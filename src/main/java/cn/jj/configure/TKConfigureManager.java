/*
 * A singleton front end that passes every call straight to the shared ConfigureService and returns
 * its result unchanged.
 */
package cn.jj.configure;

import android.content.Context;

/**
 * TK管理器主类
 */
public class TKConfigureManager {

	private static TKConfigureManager instance = null;
	private ConfigureService service = null;

	public static TKConfigureManager getInstance(Context context) {
		if (instance == null) {
			// Gets the service through ConfigureService.getInstance. If that returns null because
			// the context is null, every later call here throws NullPointerException.
			instance = new TKConfigureManager(context);
		}
		return instance;
	}

	/**
	 * 构造函数
	 * @param context
	 */
	private TKConfigureManager(Context context) {
		service = ConfigureService.getInstance(context);
	}

	/**
	 * 初始化
	 * @param appId
	 * @return
	 */
	public int init(int appId){
		return service.init(appId);
	}

	/**
	 * 设置SDK的回调接口
	 * @param iCallback
	 * @return
	 */
	public int setITKAPICallback(ITKAPICallback iCallback){
		return service.setCallback(iCallback);
	}

	/**
	 * 释放资源
	 */
	public void uninit(){
		service.release();
		// The service's release has already cleared its own instance, so the next getInstance
		// builds both objects from scratch.
		instance = null;
	}

	/**
	 * 供SDK使用者向SDK内部配置服务器地址
	 * @param host
	 * @param port
     */
	public void setSasAddr(String host, short port) {
		service.setSasAddr(host, port);
	}

	public int open(){
		return service.open();
	}

	public void openTestMode(int mode) {
		service.openTestMode(mode);
	}

	public void close() {
		service.close();
	}

	public boolean isOpen() {
		return service.isOpen();
	}

	public String getServerConfig() {
		return service.getServerConfig();
	}
}
