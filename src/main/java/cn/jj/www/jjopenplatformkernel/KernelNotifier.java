/*
 * Moves kernel events onto the main thread. Each notify method posts a Message whose what code is
 * read back by messageCallback on the main looper and passed to the listener: 0 is connect
 * success, 1 is retries exceeded, 2 is timeout, 3 is disconnect and 4 is a message. If no listener
 * is set when a message is handled, the event is dropped.
 */
package cn.jj.www.jjopenplatformkernel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class KernelNotifier {
	public interface KernelNotifyListener {
		void onMsg(int pt, int errCode, String msg);

		void onTimeout(int pt);

		void onConnectExceeded(int state);

		void onDisconnect(int state);

		void onConnectSuccess(int state);
	};

	private Handler handler = null;
	private KernelNotifyListener listener = null;

	public KernelNotifier(Context context) {
		// Because the Handler is bound to the main looper, listener methods run on the UI thread
		// whichever thread calls the notify methods.
		handler = new Handler(context.getMainLooper(), messageCallback);
	}

	private void dispatchMsg(int pt, int errCode, String msg) {
		// Error codes below 1000 are mapped to 1001
		if (errCode != 0 && errCode < 1000) {
			int originalErrCode = errCode;
			errCode = 1001;
			Log.e("KernelNotify", "notifyMsgDeal trans errCode:" + originalErrCode
					+ ", protocolType:" + pt);
		}
		if (listener == null) {
			return;
		}
		listener.onMsg(pt, errCode, msg);
	}

	public void setListener(KernelNotifyListener listener) {
		// A null listener is ignored, so the current listener cannot be removed.
		if (listener == null) {
			return;
		}
		this.listener = listener;
	}

	private Handler.Callback messageCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (listener != null) {
					listener.onConnectSuccess((Integer) msg.obj);
				}
				break;
			case 1:
				if (listener != null) {
					listener.onConnectExceeded((Integer) msg.obj);
				}
				break;
			case 2:
				if (listener != null) {
					listener.onTimeout((Integer) msg.obj);
				}
				break;
			case 3:
				if (listener != null) {
					listener.onDisconnect((Integer) msg.obj);
				}
				break;
			case 4:
				dispatchMsg(msg.arg1, msg.arg2, (String) msg.obj);
			default:
				break;
			}
			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// for a plain Handler.
			return false;
		}
	};

	public void notifyConnectSuccess(int proSerial) {
		// The int is boxed into msg.obj, and handleMessage casts it back to Integer.
		handler.sendMessage(handler.obtainMessage(0, proSerial));
	}

	public void notifyConnectExceededRetryCount(int result) {
		handler.sendMessage(handler.obtainMessage(1, result));
	}

	public void notifyTimeout(int proSerial) {
		handler.sendMessage(handler.obtainMessage(2, proSerial));
	}

	public void notifyDisconnect(int result) {
		handler.sendMessage(handler.obtainMessage(3, result));
	}

	// Without data an empty string is passed on
	public void notifyMsg(int protocolType, int result, byte[] msgInfo) {
		if (msgInfo != null) {
			// new String(byte[]) decodes with the platform default charset, which is UTF-8 on
			// Android.
			String msg = new String(msgInfo);
			handler.sendMessage(handler.obtainMessage(4, protocolType, result,
					msg));
		} else {
			handler.sendMessage(handler.obtainMessage(4, protocolType, result,
					""));

		}

	}
}
