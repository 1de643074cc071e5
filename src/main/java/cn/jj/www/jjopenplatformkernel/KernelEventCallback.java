/*
 * Forwards each kernel event to a KernelNotifier, which re-posts it to the main thread. Until
 * setKernelNotify receives a non-null notifier, every event is only logged and dropped.
 */
package cn.jj.www.jjopenplatformkernel;

import android.util.Log;

public class KernelEventCallback {
	private KernelNotifier notifier = null;

	public void setKernelNotify(KernelNotifier notifier) {
		// A null argument is ignored, so an installed notifier cannot be cleared through this
		// method.
		if (notifier == null) {
			Log.i("KernelEventCallback",
					"KernelEventCallback:setKernelNotify kerNotify == null");
			return;
		}
		this.notifier = notifier;
	}

	public void OnNotifyConnectSuccess(int proSerial) {
		if (notifier != null) {
			notifier.notifyConnectSuccess(proSerial);
		} else {
			Log.i("KernelEventCallback",
					"KernelEventCallback:OnNotifyConnectSuccess mKernelNotify == null");
		}
	}

	/**
	 * msgInfo is passed on as raw bytes; KernelNotifier converts it into a String.
	 */
	public void OnNotifyMsg(int proSerial, int result, byte[] msgInfo) {
		if (notifier != null) {
			notifier.notifyMsg(proSerial, result, msgInfo);
		} else {
			Log.i("KernelEventCallback",
					"KernelEventCallback:OnNotifyMsg mKernelNotify == null");
		}
	}

	public void OnNotifyConnectExceededRetryCount(int result) {
		if (notifier != null) {
			notifier.notifyConnectExceededRetryCount(result);
		} else {
			Log.i("KernelEventCallback",
					"KernelEventCallback:OnNotifyConnectExceededRetryCount mKernelNotify == null");
		}
	}

	public void OnNotifyTimeout(int proSerial) {
		if (notifier != null) {
			notifier.notifyTimeout(proSerial);
		} else {
			Log.i("KernelEventCallback",
					"KernelEventCallback:OnNotifyTimeout mKernelNotify == null");
		}
	}

	public void OnNotifyDisconnect(int result) {
		if (notifier != null) {
			notifier.notifyDisconnect(result);
		} else {
			Log.i("KernelEventCallback",
					"KernelEventCallback:OnNotifyDisconnect mKernelNotify == null");
		}
	}
}
