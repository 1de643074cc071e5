/*
 * Checks the rules for when analytics data leaves or stays. init is refused without a network.
 * With a network and a collector that refuses uploads, a failed POST leaves the event in the
 * session file. A controller configuration without uploads then stops both posting and writing to
 * that file. The steps share one SDK and one server, so their order matters.
 */
package cn.jj.analytics;

import static cn.jj.analytics.JJAnalyticsSDKTest.controllerAsked;
import static cn.jj.analytics.JJAnalyticsSDKTest.sessionId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import cn.jj.analytics.utils.DeviceInfo;
import cn.jj.analytics.utils.FileUtils;
import cn.jj.TestSdk;
import cn.jj.stubs.CollectionServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsRulesTest {

	/**
	 * Only POST requests count; requests with other methods leave the figure unchanged.
	 */
	private static int posts(CollectionServer server) {
		int posts = 0;
		for (CollectionServer.Request request : server.requests()) {
			posts += request.method.equals("POST") ? 1 : 0;
		}
		return posts;
	}

	@Test
	public void noNetworkRefusedUploadsAndAConfigurationWithoutUploads() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		// The active network is saved and restored, so the second init sees the same network as
		// before.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(JJAnalyticsSDK.init(context, 1001, "channel-a"));
		shadowOf(connectivity).setActiveNetworkInfo(network);

		CollectionServer server = TestSdk.collector();
		server.acceptUploads = false;
		DeviceInfo.markNotFirstDay(context);
		assertTrue(JJAnalyticsSDK.init(context, 1001, "channel-a"));
		sessionId(context);

		// A failed upload keeps the file.
		JJAnalyticsSDK.enterLoginPage();
		// Waits up to 100 polls of 50 ms, five seconds, for the first POST.
		for (int i = 0; i < 100 && posts(server) == 0; i++) {
			Thread.sleep(50);
		}
		assertEquals(1, posts(server));
		// The session file is named by the session id in the analytics data folder.
		File file = new File(DeviceInfo.getDataPath(context), sessionId(context));
		assertTrue(FileUtils.readFirstLine(file.getPath()).contains("enter_login_page"));

		// A configuration without bUpload "true" stops the uploads and the writing.
		server.allowUploads = false;
		server.acceptUploads = true;
		JJAnalyticsSDK.openTestMode();
		assertTrue(controllerAsked(server, "/v1/open/test/controller"));
		Thread.sleep(200);
		JJAnalyticsSDK.userLogout();
		Thread.sleep(300);
		// Still one POST after logout shows nothing more was sent once the configuration arrived.
		assertEquals(1, posts(server));
		assertFalse(FileUtils.readFirstLine(file.getPath()).contains("logout"));
		server.stop();
	}
}
