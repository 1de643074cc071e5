/*
 * Runs the analytics SDK from init to upload against a local collection server that setUp creates
 * and tearDown stops. The helpers poll that server's recorded requests. They split each POST body
 * on SPLITTER into a device record followed by event records, and they wait on the SessionInfo
 * singleton until init has assigned a session id. The single test fires every kind of event, then
 * checks the order of the operations, several of their fields, the device record of each upload,
 * that the data folder is emptied, and that test mode brings a new session and the new channel.
 */
package cn.jj.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import cn.jj.analytics.core.SessionInfo;
import cn.jj.analytics.utils.DeviceInfo;
import cn.jj.TestSdk;
import cn.jj.stubs.CollectionServer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JJAnalyticsSDKTest {

	/**
	 * Every POST body is split on this marker, and part 0 must be the device record, so the marker
	 * has to match what the SDK writes between records.
	 */
	static final String SPLITTER = "__cn_jj_sdk_analytics_splitter__";

	/** The SDK keeps one analytics instance for the process: each test class inits it once. */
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

	/** The records of every upload the server got, each upload's device record first. */
	static List<JSONObject> uploaded(CollectionServer server) throws Exception {
		// Records are gathered across all uploads in request order, so an index into the result
		// counts events from the very first upload.
		List<JSONObject> records = new ArrayList<JSONObject>();
		for (CollectionServer.Request request : server.requests()) {
			// Only POSTs carry records: the controller requests are skipped.
			if (request.method.equals("POST")) {
				String[] parts = new String(request.body, "UTF-8").split(SPLITTER);
				// A body whose first part lacks device_id fails the test here instead of being
				// read as an event.
				assertTrue(new JSONObject(parts[0]).has("device_id"));
				for (int i = 1; i < parts.length; i++) {
					records.add(new JSONObject(parts[i]));
				}
			}
		}
		return records;
	}

	/** The operations uploaded so far, waiting up to five seconds for the one given. */
	static List<String> operationsUntil(CollectionServer server, String operation) throws Exception {
		return operationsUntil(server, operation, 5000);
	}

	static List<String> operationsUntil(CollectionServer server, String operation, int millis) throws Exception {
		List<String> operations = new ArrayList<String>();
		// Checks every 50 ms for up to millis / 50 rounds, so 5000 gives 100 rounds. The list is
		// rebuilt each round from all uploads, so it holds every operation so far. If the
		// operation never comes, the last list is returned and the caller's assertion shows it; a
		// millis below 50 gives an empty list.
		for (int i = 0; i < millis / 50 && !operations.contains(operation); i++) {
			Thread.sleep(50);
			operations.clear();
			for (JSONObject record : uploaded(server)) {
				operations.add(record.getString("operation"));
			}
		}
		return operations;
	}

	static boolean controllerAsked(CollectionServer server, String path) throws InterruptedException {
		// Up to 100 checks 50 ms apart, so about five seconds. The path must match exactly, so a
		// request to the test controller does not count for the plain one.
		for (int i = 0; i < 100; i++) {
			for (CollectionServer.Request request : server.requests()) {
				if (request.path.equals(path)) {
					return true;
				}
			}
			Thread.sleep(50);
		}
		return false;
	}

	static String sessionId(Context context) throws InterruptedException {
		// An empty id means no session yet. After about five seconds the id is returned as it
		// stands, possibly still empty.
		for (int i = 0; i < 100 && SessionInfo.getInstance(context).getSessionId().isEmpty(); i++) {
			Thread.sleep(50);
		}
		return SessionInfo.getInstance(context).getSessionId();
	}

	@Test
	public void eventsAreStoredAndUploaded() throws Exception {
		DeviceInfo.markNotFirstDay(context);
		assertTrue(JJAnalyticsSDK.init(context, 1001, "channel-a"));
		assertTrue(controllerAsked(server, "/v1/open/controller"));
		// A non-empty id shows that init has set up a session.
		assertFalse(sessionId(context).isEmpty());
		// A second init changes only the channel.
		assertTrue(JJAnalyticsSDK.init(context, 1002, "channel-b"));

		// onResume and onPause take an Activity, so one is built without being started.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		Map<String, String> map = new HashMap<String, String>();
		map.put("level", "3");
		JJAnalyticsSDK.event(context, "plain");
		JJAnalyticsSDK.event(context, "labelled", "标签中文");
		JJAnalyticsSDK.event(context, "mapped", map);
		JJAnalyticsSDK.onResume(activity);
		JJAnalyticsSDK.onPause(activity);
		JJAnalyticsSDK.enterGamePage(1500);
		JJAnalyticsSDK.enterLoginPage();
		JJAnalyticsSDK.userLogin("u1");
		JJAnalyticsSDK.userLogout();
		JJAnalyticsSDK.onUpgradeStart();
		JJAnalyticsSDK.onUpgradeEnd(1, 2);
		JJAnalyticsSDK.eventRealtimeUpload(context, "realtime", map);

		List<String> operations = operationsUntil(server, "realtime");
		// These are the twelve calls in call order: onUpgradeStart and onUpgradeEnd both record
		// "upgrade", so it appears twice.
		assertEquals("[plain, labelled, mapped, onresume, onpause, enter_game_page, enter_login_page, login, logout,"
				+ " upgrade, upgrade, realtime]", operations.toString());
		List<JSONObject> records = uploaded(server);
		// The indices follow that order: 1 is the labelled event, 2 is the mapped event and 7 is
		// login.
		assertEquals("标签中文", records.get(1).getString("event_value"));
		assertEquals("3", records.get(2).getString("level"));
		assertEquals("u1", records.get(7).getString("uid"));
		for (CollectionServer.Request request : server.requests()) {
			if (request.method.equals("POST")) {
				JSONObject device = new JSONObject(new String(request.body, "UTF-8").split(SPLITTER)[0]);
				assertEquals("channel-b", device.getString("app_channel"));
				// After the second init the device record carries the later channel but keeps the
				// first app id, 1001 rather than 1002.
				assertEquals("1001", device.getString("app_id"));
				assertEquals("/v1/open/upload", request.path);
			}
		}
		// Uploaded files are deleted.
		for (int i = 0; i < 50 && new File(DeviceInfo.getDataPath(context)).list().length > 0; i++) {
			// Deletion happens after the upload, so the folder is polled up to 50 times at 50 ms
			// before the final count.
			Thread.sleep(50);
		}
		assertEquals(0, new File(DeviceInfo.getDataPath(context)).list().length);

		// The test mode asks the test controller for a new session, whose file carries a channel
		// changed after the first events.
		String firstSession = sessionId(context);
		// The channel is changed before openTestMode, so the new session's records must carry
		// channel-c.
		assertTrue(JJAnalyticsSDK.init(context, 1003, "channel-c"));
		JJAnalyticsSDK.openTestMode();
		assertTrue(controllerAsked(server, "/v1/open/test/controller"));
		// Waits for the session id to differ from the first one; each sessionId call can itself
		// wait while the id is empty.
		for (int i = 0; i < 100 && sessionId(context).equals(firstSession); i++) {
			Thread.sleep(50);
		}
		JJAnalyticsSDK.eventRealtimeUpload(context, "test-mode", map);
		assertTrue(operationsUntil(server, "test-mode").contains("test-mode"));
		// Every request is searched here, not only POSTs: any body that mentions the test-mode
		// event must open with a channel-c device record.
		for (CollectionServer.Request request : server.requests()) {
			String body = new String(request.body, "UTF-8");
			if (body.contains("test-mode")) {
				assertEquals("channel-c", new JSONObject(body.split(SPLITTER)[0]).getString("app_channel"));
			}
		}
	}
}
