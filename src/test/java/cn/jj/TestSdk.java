/*
 * Test helpers that start the SDK, drive it and read its answers. connect clears the Unity message
 * list, builds the game activity with Robolectric and calls the bridge's Init; release closes the
 * bridge. Answers collect in UnityPlayer.messages, and received and await each take one matching
 * message off that list. idle drains the main looper, and both answer readers rely on it for
 * answers posted there. collector, install, installWeChat and answerFromWeChat set up the outside
 * world the SDK talks to.
 */
package cn.jj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import cn.jj.mengdong.JJSDKUnityBridge;
import cn.jj.stubs.CollectionServer;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the SDK as the game does, through the Unity bridge with the kernel stand-in, and reads
 * what the bridge sends to Unity (UnityPlayer.messages).
 */
public class TestSdk {

	/**
	 * One bridge for every test, so each test that connects must release it afterwards.
	 */
	public static final JJSDKUnityBridge bridge = JJSDKUnityBridge.Instance;

	/** The game's activity. */
	public static Activity game;

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static void connect() {
		connect(new Intent(Intent.ACTION_MAIN));
	}

	/** Starts the game's activity with the start intent and initialises the SDK. */
	public static void connect(Intent start) {
		// Cleared first so a message left by an earlier test cannot match this test's awaits.
		UnityPlayer.messages.clear();
		game = Robolectric.buildActivity(Activity.class, start).setup().get();
		// The last argument is the same name that begins the messages await looks for.
		bridge.Init(game, 1001, 0, "JJGame");
		idle();
	}

	public static void release() {
		bridge.Close();
		idle();
	}

	/** Runs what the main looper holds, delayed messages too. */
	public static void idle() {
		// runToEndOfTasks also runs delayed messages by moving the looper's clock on, and runs
		// tasks posted while it runs.
		shadowOf(Looper.getMainLooper()).runToEndOfTasks();
	}

	/** Starts a collection server on a free loopback port and points the SDK's clients at it. */
	public static CollectionServer collector() throws Exception {
		// Port 0 lets the server take any free port; its address then goes into the system
		// property the SDK's clients read.
		CollectionServer server = new CollectionServer(0);
		System.setProperty("cn.jj.collector", server.address());
		return server;
	}

	/** The activity of WeChat that takes pay requests. */
	public static final String WECHAT_PAY = "com.tencent.mm.plugin.base.stub.WXPayEntryActivity";

	/**
	 * Installs an app named as WeChat, signed with WeChat's certificate and naming its pay
	 * activity in its meta-data, which the WeChat SDK checks.
	 */
	public static void installWeChat() throws Exception {
		// The signature is read by reflection from the SDK's own constant, so the installed
		// package matches the certificate the SDK compares against.
		Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		certificate.setAccessible(true);
		Bundle metaData = new Bundle();
		metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WECHAT_PAY);
		install("com.tencent.mm", new Signature((String) certificate.get(null)), metaData);
	}

	public static void install(String packageName, Signature signature, Bundle metaData) {
		PackageInfo app = new PackageInfo();
		app.packageName = packageName;
		app.signatures = new Signature[] {signature};
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = packageName;
		app.applicationInfo.metaData = metaData;
		shadowOf(context().getPackageManager()).installPackage(app);
	}

	/** Hands a WeChat answer to the app's entry activity, as WeChat does. */
	public static void answerFromWeChat(Class<? extends Activity> entry, BaseResp resp) {
		Bundle bundle = new Bundle();
		// The response is packed into a bundle and sent with the token the same way WeChat sends
		// it; Robolectric records the started intent instead of launching it.
		resp.toBundle(bundle);
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = context().getPackageName();
		args.targetClassName = entry.getName();
		args.token = "com.tencent.mm.openapi.token";
		args.bundle = bundle;
		MMessageActV2.send(context(), args);
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Other activities started by the send are skipped until the intent for the entry class
		// comes up.
		while (!answer.getComponent().getClassName().equals(entry.getName())) {
			answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		// The same token as args.token goes on the intent before the entry activity is created
		// from it.
		answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
		Robolectric.buildActivity(entry, answer).create();
		idle();
	}

	/** Whether Unity got a message starting with the text; it is taken off the list. */
	public static boolean received(String text) {
		// Synchronized on the list because SDK threads may add messages while it is searched.
		synchronized (UnityPlayer.messages) {
			for (int i = 0; i < UnityPlayer.messages.size(); i++) {
				if (UnityPlayer.messages.get(i).startsWith(text)) {
					UnityPlayer.messages.remove(i);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Waits, ten seconds at most, for Unity's OnMsgResponse of the type and takes it off the
	 * list: "code", "data" (the result, as JSON where it is an object) and "param".
	 */
	public static JSONObject await(int type) throws Exception {
		String prefix = "JJGame.OnMsgResponse ";
		// 200 polls of 50 ms give the ten seconds; each poll runs idle first so answers posted to
		// the main looper arrive.
		for (int i = 0; i < 200; i++) {
			idle();
			synchronized (UnityPlayer.messages) {
				for (int j = 0; j < UnityPlayer.messages.size(); j++) {
					String message = UnityPlayer.messages.get(j);
					// Messages without the prefix are skipped; a prefixed message that is not JSON
					// throws JSONException and fails the test.
					JSONObject resp = message.startsWith(prefix) ? new JSONObject(message.substring(prefix.length())) : null;
					if (resp != null && resp.getInt("onMsgResp_type") == type) {
						UnityPlayer.messages.remove(j);
						String data = resp.getString("onMsgResp_result");
						return new JSONObject().put("code", resp.getInt("onMsgResp_errCode"))
								.put("data", data.startsWith("{") ? new JSONObject(data) : data)
								.put("param", resp.optString("onMsgResp_param"));
					}
				}
			}
			Thread.sleep(50);
		}
		// The message lists what is left on the list, to show which answers did come.
		throw new AssertionError("no result " + type + " in " + UnityPlayer.messages);
	}
}
