/*
 * Runs the crash reporter against a local CollectionServer from TestSdk.collector(). init opens
 * the crash database, registers a receiver, uploads and deletes a dump left by an earlier process,
 * and posts a usage report. A native crash is then saved, uploaded, marked uploaded and cleaned
 * up. This work does not finish on the test thread, so the test polls: each round it idles the
 * main looper, sleeps 50 ms and checks the server's request log, the database or the files, for at
 * most 200 rounds.
 */
package com.rallevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.jj.TestSdk;
import cn.jj.stubs.CollectionServer;

import com.rallevia.bugly.core.crash.jni.NativeCrashHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private CollectionServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSdk.collector();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs the main looper until the server has had count requests to the path, ten seconds at most. */
	static int awaitRequests(CollectionServer server, String path, int count) throws InterruptedException {
		// 200 rounds with a 50 ms sleep make the ten seconds. -1 means the count was never
		// reached, and a count of 0 returns at once with the number seen so far.
		for (int i = 0; i < 200; i++) {
			int seen = 0;
			for (CollectionServer.Request request : server.requests()) {
				seen += request.path.equals(path) ? 1 : 0;
			}
			if (seen >= count) {
				return seen;
			}
			// Runs whatever has been posted to the main looper before sleeping again.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return -1;
	}

	/**
	 * Polls the same way as awaitRequests, stopping as soon as the file is gone. It is true if the
	 * file went within ten seconds.
	 */
	static boolean awaitGone(File file) throws InterruptedException {
		for (int i = 0; i < 200 && file.exists(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return !file.exists();
	}

	@Test
	public void startUploadsEarlierDumpsReportsUsageAndCatchesNativeCrashes() throws Exception {
		// A .dmp in the files directory, as an earlier process would leave it before this init.
		File earlierDump = new File(context.getFilesDir(), "1700000000000.dmp");
		FileOutputStream out = new FileOutputStream(earlierDump);
		out.write("MDMP earlier crash".getBytes());
		out.close();

		CrashReporter.init(context);
		assertTrue(context.getDatabasePath("JJBugly.db_").exists());
		assertEquals("stub-1.0", AppInfo.getInstance().nativeVersion);
		// The receiver can be registered after init returns, so this waits up to two seconds (100
		// × 20 ms) for it.
		for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty(); i++) {
			Thread.sleep(20);
		}
		assertEquals(CrashReporter.receiver, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().get(0).broadcastReceiver);

		// The dump an earlier process left is uploaded, then deleted.
		assertTrue(awaitGone(earlierDump));

		// The usage report, with the launch counter.
		JSONObject usage = null;
		for (int i = 0; i < 200 && usage == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			for (CollectionServer.Request request : server.requests()) {
				// The usage report is the POST whose body is JSON. Each round rescans the whole
				// log, and the last such request found is the one kept.
				if (request.method.equals("POST") && new String(request.body).startsWith("{")) {
					usage = new JSONObject(new String(request.body));
				}
			}
		}
		assertEquals(0, usage.getLong("launchIndex"));
		assertEquals(1001, usage.getLong("appid"));
		assertEquals(1, CrashDatabaseManager.getInstance().getChannelId());

		// A native crash: saved in t_cr, uploaded, its row marked uploaded and its dump deleted.
		int uploads = awaitRequests(server, "/v1/app/upload", 0);
		NativeCrashHandler.testNativeCrash();
		List<SendState> saved = CrashManager.loadRecentCrashes();
		assertEquals(1, saved.size());
		assertTrue(new String(saved.get(0).data, 0, 7).equals("JJSecA2"));
		assertEquals(uploads + 1, awaitRequests(server, "/v1/app/upload", uploads + 1));
		for (CollectionServer.Request request : server.requests()) {
			// ISO-8859-1 maps every byte to one char, so binary multipart content does not break
			// the text checks.
			String body = new String(request.body, "ISO-8859-1");
			if (request.path.equals("/v1/app/upload") && !body.startsWith("{")) {
				// A multipart body: the boundary line first, the closing boundary last.
				assertTrue(body.startsWith("--") && body.endsWith("--\r\n"));
			}
		}
		// loadRecentCrashes gives null, not an empty list, once no crash is left to upload.
		for (int i = 0; i < 200 && CrashManager.loadRecentCrashes() != null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(null, CrashManager.loadRecentCrashes());
		assertTrue(((SendState) CrashDatabaseManager.loadCrashRecords().get(0)).uploaded);
		// Counts the dumps left in the files directory: both the earlier one and the native
		// crash's must be gone.
		assertEquals(0, context.getFilesDir().list((dir, name) -> name.endsWith(".dmp")).length);
	}
}
