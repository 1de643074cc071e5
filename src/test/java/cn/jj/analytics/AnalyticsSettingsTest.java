/*
 * Walks through the analytics settings in one test, each step building on the state the last one
 * left. The steps cover the log switch, the cache, sending only on Wi-Fi, the upload interval and
 * the Umeng SDK. A fresh collection server is started before the test and stopped after it.
 * advance moves Robolectric's clock and then lets the background worker catch up; the sleeps give
 * that worker time to act.
 */
package cn.jj.analytics;

import static cn.jj.analytics.JJAnalyticsSDKTest.operationsUntil;
import static cn.jj.analytics.JJAnalyticsSDKTest.sessionId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.jj.analytics.core.AnalyticsMessages;
import cn.jj.analytics.utils.DeviceInfo;
import cn.jj.TestSdk;
import cn.jj.stubs.CollectionServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsSettingsTest {

	private CollectionServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = TestSdk.collector();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Moves the clock on, then gives the analytics worker time to run what fell due. */
	private static void advance(int minutes) throws InterruptedException {
		// idleFor moves the main looper's clock on and runs what falls due, but the analytics
		// worker runs on its own thread, hence the sleep.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
		Thread.sleep(300);
	}

	@Test
	public void settings() throws Exception {
		DeviceInfo.markNotFirstDay(context);
		JJAnalyticsSDK.init(context, 1001, "channel-a");
		sessionId(context);
		// The analytics device id is the same one cn.jj.util.DeviceInfo returns.
		assertEquals(cn.jj.util.DeviceInfo.getDeviceId(context), JJAnalyticsSDK.getDeviceId());

		// Log switch and channel.
		ShadowLog.clear();
		// Set before logging is switched on, so it must not appear in the log.
		JJAnalyticsSDK.setChannel("quiet");
		JJAnalyticsSDK.setLogEnabled(true);
		JJAnalyticsSDK.setChannel("heard");
		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JA.AnalyticsMessages")) {
			logged.add(item.msg);
		}
		assertFalse(logged.contains("setChannel: quiet"));
		assertTrue(logged.contains("setChannel: heard"));

		// Cached events reach the file only with the next flushed one.
		JJAnalyticsSDK.setWriteLogCacheToFile(5, 1);
		JJAnalyticsSDK.event(context, "cached");
		Thread.sleep(300);
		assertEquals(0, new File(DeviceInfo.getDataPath(context)).list().length);
		JJAnalyticsSDK.enterLoginPage();
		// The cached event goes out ahead of the event that flushed it.
		assertEquals("[cached, enter_login_page]", operationsUntil(server, "enter_login_page").toString());
		// Turns the cache back off for the steps below.
		JJAnalyticsSDK.setWriteLogCacheToFile(0, 0);

		// Only on Wi-Fi: nothing leaves on a mobile network, all of it once on Wi-Fi.
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		JJAnalyticsSDK.setSendDataOnlyWifi(true);
		JJAnalyticsSDK.enterGamePage(10);
		Thread.sleep(300);
		// enterGamePage adds no upload while the network is mobile.
		assertEquals(2, JJAnalyticsSDKTest.uploaded(server).size());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		JJAnalyticsSDK.userLogout();
		// The held event goes out with logout once Wi-Fi is back, in the order the events
		// happened.
		assertEquals("[cached, enter_login_page, enter_game_page, logout]", operationsUntil(server, "logout").toString());

		// The upload interval: a plain event waits for the periodic check, every 30 minutes once
		// the one pending (10 minutes after the configuration) has run.
		JJAnalyticsSDK.setSendDataInterval(30);
		// The clock reaches the pending check at 10 minutes; the next check then falls at 40.
		advance(10);
		JJAnalyticsSDK.event(context, "periodic");
		// At 30 minutes the next check, at 40, has not run, so the event waits.
		advance(20);
		// Looking for an operation that is never sent returns whatever arrived, and that must not
		// include periodic.
		assertFalse(operationsUntil(server, "none", 300).contains("periodic"));
		// At 41 minutes the check at 40 has run and sent the event.
		advance(11);
		assertTrue(operationsUntil(server, "periodic").contains("periodic"));

		// With Umeng on, events go to the Umeng SDK as well.
		JJAnalyticsSDK.enableUMeng("5f0000000000000000000000", "channel-a");
		// The flag is read from the analytics singleton.
		assertTrue(AnalyticsMessages.getInstance(context, 0, "").isUMengEnabled());
		// A real-time event is sent without waiting for the interval, so it reaches the server at
		// once.
		JJAnalyticsSDK.eventRealtimeUpload(context, "with-umeng", null);
		assertTrue(operationsUntil(server, "with-umeng").contains("with-umeng"));
	}
}
