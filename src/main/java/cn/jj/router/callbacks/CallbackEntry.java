/*
 * Pairs a per-type callback with a flag; handleMessage calls the callback and drops the entry
 * afterwards when the flag is set.
 */
package cn.jj.router.callbacks;

import cn.jj.router.IGeneralCallback;

/**
 * 通用回调实体<br>
 * 封装了{@code IGeneralCallback}对象<br>
 * 管理回调调用后是否移除<br>
 * 
 */
public class CallbackEntry {

	private boolean oneShot = false;
	private IGeneralCallback callback;
	
	CallbackEntry(IGeneralCallback cb,boolean toRemove) {
		this.callback = cb;
		this.oneShot = toRemove;
	}

	public IGeneralCallback getCallback() {
		return this.callback;
	}

	public boolean isOneShot() {
		return this.oneShot;
	}
}
