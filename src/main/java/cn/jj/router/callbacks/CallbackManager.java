/*
 * Routes incoming messages to listeners through one lazily created instance, which RouterFacade
 * reaches via its Holder. handleMessage calls the entry for the message type and drops it if
 * one-shot. With no entry it falls back to the global callback, or else only logs.
 * dispatchKeyedMessage is a separate path that sends the message, with its type, to every keyed
 * callback.
 */
package cn.jj.router.callbacks;

import android.util.Log;

import cn.jj.router.IGeneralCallback;
import cn.jj.router.IGlobalCallback;
import cn.jj.router.IKeyedCallback;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 回调管理类<br>
 * 维护了一个HashMap，<br>
 * 键为消息类型，指令码，使用int类型，IGeneralCallback会在收到对应指令码的消息时被调用<br>
 * 系统中的回调最终都会汇总到这里，这个类提供一个消息分发的接口入口，<br>
 * 当收到任务回复时调用RouterFacade.dispatchMessage(int respType,int respCode,String jsonData)<br>
 * respType是指令码，respCode是指令的回复状态，jsonData则是将需要通知的数据结构化成JSON格式。<br>
 * 每一个通用回调都在IGeneralCallback接口中实现，当收到消息时通知到各个模块<br>
 * 
 */
public class CallbackManager {

	/**
	 * Created on the first getInstance call; every later call returns this same object.
	 */
	private static CallbackManager instance;
	
	/**
	 * Stays null until setGlobalCallback gets a non-null value, and cannot be reset to null
	 * afterwards.
	 */
	private IGlobalCallback globalCallback = null;
	private HashMap<Integer,CallbackEntry> generalCallbacks = null;
	private HashMap<String,IKeyedCallback> keyedCallbacks = null;
	
	CallbackManager() {
		this.generalCallbacks = new HashMap<Integer,CallbackEntry>();
		this.keyedCallbacks = new HashMap<String,IKeyedCallback>();
	}
	
	public static CallbackManager getInstance() {
		if (instance == null) {
			instance = new CallbackManager();
		}
		return instance;
	}
	
	public void removeCallback(int respType) {
		this.generalCallbacks.remove(respType);
	}
	
	public void handleMessage(int respType,int respCode,String jsonData) {
		// Example: with an entry only for type 7, a type 8 message goes to the global callback, or
		// is logged and dropped if none is set.
		final CallbackEntry entry = this.generalCallbacks.get(respType);
		if (entry == null) {
			// 如果这里都没有对应的回调，先试看一下有无全局回调，如果还没有，放弃处理，打印日志
			if (this.globalCallback != null) {
				this.globalCallback.onMsgResp(respType, respCode, jsonData);
			} else {
				Log.e("JR.JJRouterManagerImpl", "handleMessage: global callback is null! type is " + String.valueOf(respType));
			}
		} else {
			// 利用entry进行回调
			if (entry.getCallback() != null) {
				entry.getCallback().onMsgResp(respCode, jsonData);
				
				// 看看是否需要移除
				if (entry.isOneShot()) {
					// Removal happens after the callback returns, so a one-shot callback that
					// throws stays registered for the next message of this type.
					this.removeCallback(respType);
				}
			} else {
				Log.e("JR.JJRouterManagerImpl", "handleMessage: general callback is null! type is " + String.valueOf(respType));
			}
		}
	}
	
	public void addCallback(int respType,IGeneralCallback cb,boolean toRemove) {
		// A null callback is refused, so any entry already stored for this type stays in place.
		if (cb == null) {
			Log.e("JR.JJRouterManagerImpl", "addCallback: cb is null!");
		} else {
			final CallbackEntry entry = new CallbackEntry(cb,toRemove);
			this.generalCallbacks.put(respType, entry);
		}
	}
	
	/**
	 * 设置一个全局回调，当收不到指定指令码回调时，调用这个回调
	 * @param cb <code>IGlobalCallback</code>
	 */
	public void setGlobalCallback(IGlobalCallback cb) {
		if (cb == null) {
			Log.e("JR.JJRouterManagerImpl", "setGlobalCallback: cb is null!");
		} else {
			this.globalCallback = cb;
		}
	}
	
	/**
	 * 删除一个与指定key关联的回调
	 * @param key
	 */
	public void removeKeyedCallback(String key) {
		// An absent key changes nothing.
		if (this.keyedCallbacks != null && !this.keyedCallbacks.isEmpty()) {
			this.keyedCallbacks.remove(key);
		}
	}
	
	/**
	 * 添加一个与指定key关联的回调，这个回调与generalCallback不同，
	 * 可以添加多个，在dispatchKeyedMessage()方法中会统一调用。
	 * @param key
	 * @param cb
	 */
	public void addKeyedCallback(String key,IKeyedCallback cb) {
		if (this.keyedCallbacks == null) {
			this.keyedCallbacks = new HashMap<String,IKeyedCallback>();
		}
		
		// Reusing a key replaces its callback; a null callback is stored but skipped when
		// dispatching.
		this.keyedCallbacks.put(key, cb);
	}
	
	/**
	 * 给与其关联的回调发送消息
	 * @param respType
	 * @param respCode
	 * @param jsonData
	 */
	public void dispatchKeyedMessage(int respType,int respCode,String jsonData) {
		// 这里同步调用各个回调
		if (this.keyedCallbacks != null && !this.keyedCallbacks.isEmpty()) {
			// Callbacks run synchronously in HashMap order, which is unspecified; they must not
			// add or remove keyed callbacks, since changing the map during iteration makes the
			// iterator throw ConcurrentModificationException.
			final Iterator<IKeyedCallback> iter = this.keyedCallbacks.values().iterator();
			IKeyedCallback cb = null;
			while (iter.hasNext()) {
				cb = iter.next();
				if (cb != null) {
					cb.onMsgResp(respType, respCode, jsonData);
				}
			}
		}
	}
}
