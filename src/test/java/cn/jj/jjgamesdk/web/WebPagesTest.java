/*
 * Tests the SDK's web page activities: the reward, submission, forum and questionnaire pages.
 * setUp connects the SDK and logs in as a guest, waiting for the type-4 login result, and tearDown
 * releases the SDK. Pages are built from the intents the SDK started, taken off the shadow
 * application's queue, and their WebView is reached through the content view to read the last
 * loaded URL. pickPhoto answers the album and crop requests with files written by the test, and
 * follow drives the WebView client's link handling.
 */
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
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	@Before
	public void setUp() throws Exception {
		TestSdk.connect();
		TestSdk.bridge.LoginWithGuestAccount();
		// Waits for the type-4 login result, so every test starts with a user logged in.
		TestSdk.await(4);
		// Robolectric's stand-in decoder would take any bytes for a picture.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Each test has a new data folder; FileProvider would keep the first one's roots.
		java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		// getDeclaredField plus setAccessible reach the field whatever its access; get(null) works
		// because the field is static.
		roots.setAccessible(true);
		((Map) roots.get(null)).clear();
	}

	@After
	public void tearDown() {
		TestSdk.release();
	}

	private static Intent nextStarted() {
		// Each call removes the next started intent from the queue, so the calls must follow the
		// order in which activities were started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static WebView webView(Activity page) {
		ViewGroup content = (ViewGroup) page.findViewById(android.R.id.content);
		// Relies on the WebView being the first child of the first child of the content view;
		// another layout would make these casts fail.
		return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	private static String lastLoaded(Activity page) {
		return shadowOf(webView(page)).getLastLoadedUrl();
	}

	@Test
	public void rewardAndSubmissionPagesOpenAtTheConfiguredAddresses() throws Exception {
		// The return value 0 means the open was accepted.
		assertEquals(0, TestSdk.bridge.OpenRewardPage());
		Intent reward = nextStarted();
		assertEquals(RewardPageActivity.class.getName(), reward.getComponent().getClassName());
		assertEquals("https://m.platform.example/reward", reward.getStringExtra("URL"));
		assertTrue((reward.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		assertEquals(0, TestSdk.bridge.OpenSubmissionPage("game", "server 1", "alice"));
		Intent submission = nextStarted();
		assertEquals(SubmissionPageActivity.class.getName(), submission.getComponent().getClassName());
		String url = submission.getStringExtra("URL");
		// Query values are URL-encoded, so the space in the server name becomes %20.
		assertEquals("https://m.platform.example/submission?appName=game&openServerName=server%201&userName=alice", url);
		// setup() runs the page through create, start and resume, so the URL is loaded before the
		// check.
		SubmissionPageActivity page = Robolectric.buildActivity(SubmissionPageActivity.class, submission).setup().get();
		assertEquals(url, lastLoaded(page));
		// The page uploads a photo from the album.
		pickPhoto(page, 0, PNG);
		// A real picture gives the page non-empty picture data.
		assertTrue(page.getPicDataStr().length() > 0);
		// A file that is no picture gives the page nothing.
		pickPhoto(page, 0, "not a picture".getBytes());
		// Bytes that are no picture reset the data to empty instead of keeping the previous
		// picture.
		assertEquals("", page.getPicDataStr());
	}

	/**
	 * Decoded with flags 0, which is Base64.DEFAULT; the tests use these bytes wherever the page
	 * must accept the picture.
	 */
	private static final byte[] PNG = android.util.Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0);

	/** Lets the page pick a file from the album, as the user would; cut asks for cropping. */
	private static void pickPhoto(Activity page, int cut, byte[] data) throws Exception {
		// The storage permission is granted so that openPhotoLib goes on to start the picker
		// asserted below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (page instanceof BBSPageActivity) {
			((BBSPageActivity) page).openPhotoLib(1, false, cut);
		} else {
			((SubmissionPageActivity) page).openPhotoLib(1, false, cut);
		}
		// The page must have started the pick for a result; the reply then points at the file
		// written below.
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The same cache file is reused, so each call overwrites the bytes of the previous one.
		File photo = new File(page.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(data);
		out.close();
		// Delivers RESULT_OK with the file's URI as data, as the album app would.
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	/** A link the page follows: its client either loads it in the page or hands it on. */
	private static void follow(Activity page, String url) {
		WebView webView = webView(page);
		// A true return means the client took charge of the link itself, by loading it in the page
		// or by passing it to another app.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
	}

	@Test
	public void rewardPagePaysInPageAndReportsItsResults() throws Exception {
		final List<Integer> results = new ArrayList<Integer>();
		// Every result code the manager reports is collected, so the final check can prove only
		// one was sent.
		TKWebPageManager.getInstance(TestSdk.context()).openRewardPage(new Callback() {
			@Override
			public void onResult(int resultCode, Map outParams) {
				results.add(resultCode);
			}
		});
		// The page is built from the intent the manager started, so it gets the address the
		// manager chose.
		ActivityController<RewardPageActivity> controller = Robolectric.buildActivity(RewardPageActivity.class, nextStarted()).setup();
		RewardPageActivity page = controller.get();
		assertEquals("https://m.platform.example/reward", lastLoaded(page));

		// The page pays through Alipay; the stand-in answers that the user cancelled (3 to the page).
		page.gotoLobby("{\"type\":18,\"callback\":\"payDone\",\"paymentChannel\":1025,\"paymentParam\":\"{\\\"paParam\\\":\\\"out_trade_no=1\\\"}\"}");
		// Polls up to 100 rounds of 50 ms, idling the SDK each time, until the page's callback is
		// run through a javascript: URL with code 3.
		for (int i = 0; i < 100 && !"javascript:payDone(3)".equals(lastLoaded(page)); i++) {
			Thread.sleep(50);
			TestSdk.idle();
		}
		assertEquals("javascript:payDone(3)", lastLoaded(page));

		// A link on the same site opens in the page; one to another site goes to the browser.
		follow(page, "https://m.platform.example/reward/rules");
		assertEquals("https://m.platform.example/reward/rules", lastLoaded(page));
		// Type 2 with an address on another site leaves the page where it was and starts a view
		// intent instead.
		page.and_gotopage(2, "https://ads.example.com/offer");
		TestSdk.idle();
		assertEquals("https://m.platform.example/reward/rules", lastLoaded(page));
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

		// The page's own result is the only one reported.
		page.gotoLobby("{\"type\":4}");
		controller.destroy();
		assertEquals("[10302]", results.toString());
	}

	@Test
	public void bbsPageShowsTheForumPhotosAndNewPages() throws Exception {
		String url = "https://bbs.platform.example/forum";
		ActivityController<BBSPageActivity> controller =
				Robolectric.buildActivity(BBSPageActivity.class, new Intent().putExtra("URL", url)).setup();
		BBSPageActivity page = controller.get();
		assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());

		// A new forum page opens as another BBSPageActivity carrying the address in its URL extra.
		page.startWebNew("https://bbs.platform.example/topic/1", "topic", false);
		Intent next = nextStarted();
		assertEquals(BBSPageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("https://bbs.platform.example/topic/1", next.getStringExtra("URL"));

		// A page on another site opens in the browser, without the forum's cookie.
		WebCookieManager.getInstance(page).setCookies(url, "ticket=t1");
		page.startweb("https://other.example/page", "other");
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://other.example/page", browser.getDataString());
		// The cookie set for the forum address is not sent to the other site.
		assertEquals("", WebCookieManager.getInstance(page).getCookies("https://other.example/page"));
		follow(page, "https://other.example/link");
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
		// Following a link to another site leaves the WebView on the forum address.
		assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());

		// A cropped photo: the crop app gets a content address it may write to.
		pickPhoto(page, 1, PNG);
		// With cut 1, the picked photo leads to a crop request for a result, whose output is a
		// content URI.
		Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
		Uri output = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		assertEquals("content", output.getScheme());
		assertTrue((crop.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
		// Granting write access and listing the same URI as clip data let the crop app write to
		// the output.
		assertEquals(output, crop.getClipData().getItemAt(0).getUri());
		// The test writes the cropped picture to the output itself, as the crop app would, before
		// replying with an empty intent.
		java.io.OutputStream cropped = page.getContentResolver().openOutputStream(output);
		cropped.write(PNG);
		cropped.close();
		shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The picture data after cropping is text starting with [", the opening of a JSON array of
		// strings.
		assertTrue(page.getPicDataStr().startsWith("[\""));
		pickPhoto(page, 0, new byte[] {1, 2, 3});
		assertEquals("", page.getPicDataStr());
	}

	@Test
	public void questionnaireReloadsItsCookieOnceAfterAFailedLogin() throws Exception {
		String url = "https://survey.platform.example/q1";
		QuestionnairePageActivity page =
				Robolectric.buildActivity(QuestionnairePageActivity.class, new Intent().putExtra("URL", url)).setup().get();
		assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
		WebCookieManager cookies = WebCookieManager.getInstance(page);
		// The cookies are cleared so that only the page's own reload can bring a user cookie back.
		cookies.clearCookies();

		page.onLoginFail();
		TestSdk.idle();
		assertTrue(cookies.hasUserCookie(url));
		// The first failed login reloads the cookie and asks the page to reload through
		// web_url_reload.
		assertEquals("javascript:web_url_reload()", shadowOf(page.webView).getLastLoadedUrl());

		cookies.clearCookies();
		page.onLoginFail();
		TestSdk.idle();
		// A second failed login brings no cookie back, so the reload happens only once per page.
		assertEquals(false, cookies.hasUserCookie(url));
	}
}
