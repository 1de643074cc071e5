package cn.jj.router;

import cn.jj.router.callbacks.CallbackManager;

public class RouterFacade {

	/**
	 * Holder fetches the CallbackManager only when a static method first runs, and all methods
	 * then share that one instance.
	 */
	private static class Holder {
		private static final CallbackManager instance = CallbackManager.getInstance();
	}
	
	/**
	 * 分发消息，
	 * @param respType 消息的指令码
	 * @param respCode 消息返回的状态码
	 * @param jsonData 消息所携带的数据，使用JSON格式装入
	 */
	public static void dispatchMessage(int respType,int respCode,String jsonData) {
		// A message whose respType has no callback goes to the global callback.
		Holder.instance.handleMessage(respType, respCode, jsonData);
	}
	
	/**
	 * 添加一个回调，当收到respType类型的消息时，调用cb。<br>
	 * 每种消息类型只保存一个回调，后添加的会覆盖之前的。
	 * 
	 * @param respType <code>int</code> 消息类型
	 * @param cb <code>IGeneralCallback</code> 回调对象
	 * @param toRemove  <code>boolean</code> 是否在回调完成后，立即移除该回调
	 */
	public static void addCallback(int respType,IGeneralCallback cb,boolean toRemove) {
		// A null cb is ignored, and any existing registration for respType is kept.
		Holder.instance.addCallback(respType, cb, toRemove);
	}
	
	/**
	 * 设置公共回调对象，若未能收到specific callback，则调用这个。
	 * @param cb
	 */
	public static void setGlobalCallback(IGlobalCallback cb) {
		Holder.instance.setGlobalCallback(cb);
	}
	
	/**
	 * 把指定key的callback去除掉
	 * @param key
	 */
	public static void removeKeyedCallback(String key) {
		Holder.instance.removeKeyedCallback(key);
	}
	
	/**
	 * 添加与key关联的回调
	 */
	public static void addKeyedCallback(String key,IKeyedCallback cb) {
		Holder.instance.addKeyedCallback(key, cb);
	}
	
	/**
	 * 分发消息，该消息只向Router维护的Keyed Callback发送。
	 * @param respType
	 * @param respCode
	 * @param jsonData
	 */
	public static void dispatchKeyedMessage(int respType,int respCode,String jsonData) {
		Holder.instance.dispatchKeyedMessage(respType, respCode, jsonData);
	}
}
