package cn.jj;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.jj.configure.ITKAPICallback;
import cn.jj.configure.TKConfigureManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Connects the SDK to the kernel stand-in as an app does, and records what reaches the app's
 * ITKAPICallback: "connect", "failed", "disconnect" and "type:code:data" for router results.
 */
public class TestSdk {

	public static final List<String> events = new ArrayList<String>();

	public static final ITKAPICallback callback = new ITKAPICallback() {
		@Override
		public void onMsgResp(int type, int code, String data) {
			events.add(type + ":" + code + ":" + data);
		}

		@Override
		public void onConnectFailed() {
			events.add("failed");
		}

		@Override
		public void onConnectSuccess() {
			events.add("connect");
		}

		@Override
		public void onDisconnect() {
			events.add("disconnect");
		}
	};

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static void connect() {
		events.clear();
		TKConfigureManager config = TKConfigureManager.getInstance(context());
		config.init(1001);
		config.setITKAPICallback(callback);
		config.open();
		idle();
	}

	public static void release() {
		TKConfigureManager.getInstance(context()).uninit();
		idle();
	}

	/** Runs what the main looper holds, delayed messages too. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).runToEndOfTasks();
	}

	/** Idles the main looper until a result of the type arrives, for ten seconds at most. */
	public static JSONObject await(int type) throws Exception {
		for (int i = 0; i < 200; i++) {
			idle();
			for (int j = events.size() - 1; j >= 0; j--) {
				String[] parts = events.get(j).split(":", 3);
				if (parts.length == 3 && parts[0].equals(String.valueOf(type))) {
					events.remove(j);
					JSONObject result = new JSONObject().put("code", Integer.parseInt(parts[1]));
					return result.put("data", parts[2].startsWith("{") ? new JSONObject(parts[2]) : parts[2]);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no result " + type + " in " + events);
	}
}
