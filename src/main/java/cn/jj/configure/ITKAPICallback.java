package cn.jj.configure;

import cn.jj.router.IGlobalCallback;

/**
 * SDK连接回调接口
 */
public interface ITKAPICallback extends IGlobalCallback{

	/**
	 * 连接失败回调
	 */
    public void onConnectFailed();

	/**
	 * 连接成功回调
	 */
	public void onConnectSuccess();

	/**
	 * 断开连接回调
	 */
	public void onDisconnect();
}
