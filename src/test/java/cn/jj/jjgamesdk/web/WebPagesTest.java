package cn.jj.jjgamesdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.jj.TestSdk;
import cn.jj.webpage.TKWebPageManager;
import cn.jj.webpage.callback.Callback;
import cn.jj.webpage.impl.WebCookieManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	@Before
	public void setUp() throws Exception {
		TestSdk.connect();
		TestSdk.bridge.LoginWithGuestAccount();
		TestSdk.await(4);
	}

	@After
	public void tearDown() {
		TestSdk.release();
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String lastLoaded(Activity page) {
		ViewGroup content = (ViewGroup) page.findViewById(android.R.id.content);
		WebView webView = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void rewardAndSubmissionPagesOpenAtTheConfiguredAddresses() throws Exception {
		assertEquals(0, TestSdk.bridge.OpenRewardPage());
		Intent reward = nextStarted();
		assertEquals(RewardPageActivity.class.getName(), reward.getComponent().getClassName());
		assertEquals("https://m.platform.example/reward", reward.getStringExtra("URL"));
		assertTrue((reward.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		assertEquals(0, TestSdk.bridge.OpenSubmissionPage("game", "server 1", "alice"));
		Intent submission = nextStarted();
		assertEquals(SubmissionPageActivity.class.getName(), submission.getComponent().getClassName());
		String url = submission.getStringExtra("URL");
		assertEquals("https://m.platform.example/submission?appName=game&openServerName=server%201&userName=alice", url);
		SubmissionPageActivity page = Robolectric.buildActivity(SubmissionPageActivity.class, submission).setup().get();
		assertEquals(url, lastLoaded(page));
		// The page uploads a photo from the album.
		pickPhoto(page);
		assertTrue(page.getPicDataStr().length() > 0);
	}

	/** Lets the page pick a small picture from the album, as the user would. */
	private static void pickPhoto(Activity page) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (page instanceof BBSPageActivity) {
			((BBSPageActivity) page).openPhotoLib(1, false, 0);
		} else {
			((SubmissionPageActivity) page).openPhotoLib(1, false, 0);
		}
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = new File(page.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(android.util.Base64.decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0));
		out.close();
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	@Test
	public void rewardPagePaysInPageAndReportsItsResults() throws Exception {
		final List<Integer> results = new ArrayList<Integer>();
		TKWebPageManager.getInstance(TestSdk.context()).openRewardPage(new Callback() {
			@Override
			public void onResult(int resultCode, Map outParams) {
				results.add(resultCode);
			}
		});
		ActivityController<RewardPageActivity> controller = Robolectric.buildActivity(RewardPageActivity.class, nextStarted()).setup();
		RewardPageActivity page = controller.get();
		assertEquals("https://m.platform.example/reward", lastLoaded(page));

		// The page pays through Alipay; the stand-in answers that the user cancelled (3 to the page).
		page.gotoLobby("{\"type\":18,\"callback\":\"payDone\",\"paymentChannel\":1025,\"paymentParam\":\"{\\\"paParam\\\":\\\"out_trade_no=1\\\"}\"}");
		for (int i = 0; i < 100 && !"javascript:payDone(3)".equals(lastLoaded(page)); i++) {
			Thread.sleep(50);
			TestSdk.idle();
		}
		assertEquals("javascript:payDone(3)", lastLoaded(page));

		page.gotoLobby("{\"type\":4}");
		controller.destroy();
		assertEquals("[10302, 10300]", results.toString());
	}

	@Test
	public void bbsPageShowsTheForumPhotosAndNewPages() throws Exception {
		String url = "https://bbs.platform.example/forum";
		ActivityController<BBSPageActivity> controller =
				Robolectric.buildActivity(BBSPageActivity.class, new Intent().putExtra("URL", url)).setup();
		BBSPageActivity page = controller.get();
		assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());

		page.startWebNew("https://bbs.platform.example/topic/1", "topic", false);
		Intent next = nextStarted();
		assertEquals(BBSPageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("https://bbs.platform.example/topic/1", next.getStringExtra("URL"));

		pickPhoto(page);
		assertTrue(page.getPicDataStr().startsWith("[\""));
	}

	@Test
	public void questionnaireReloadsItsCookieOnceAfterAFailedLogin() throws Exception {
		String url = "https://survey.platform.example/q1";
		QuestionnairePageActivity page =
				Robolectric.buildActivity(QuestionnairePageActivity.class, new Intent().putExtra("URL", url)).setup().get();
		assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
		WebCookieManager cookies = WebCookieManager.getInstance(page);
		cookies.clearCookies();

		page.onLoginFail();
		TestSdk.idle();
		assertTrue(cookies.hasUserCookie(url));
		assertEquals("javascript:web_url_reload()", shadowOf(page.webView).getLastLoadedUrl());

		cookies.clearCookies();
		page.onLoginFail();
		TestSdk.idle();
		assertEquals(false, cookies.hasUserCookie(url));
	}
}
