/*
 * Tests sharing to Weibo, QQ, Qzone and WeChat, and WeChat login, through the share managers. A
 * share starts that platform's share activity. The activity either finishes at once, when the
 * other app is missing or the content is unusable, or it starts the other app for a result. The
 * code from that answer reaches the callback, which collects it in results. Apps are made present
 * with TestSdk.install or installWeChat, and WeChat's answers are delivered to WXEntryActivity.
 * PlatformDispatcher is checked on its own for argument handling.
 */
package cn.jj.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;

import cn.jj.TestSdk;
import cn.jj.share.shareobject.TKShareImageObject;
import cn.jj.share.shareobject.TKShareMessageObject;
import cn.jj.share.shareobject.TKShareWebpageObject;
import cn.jj.share.sinawb.SinaWeiboShareActivity;
import cn.jj.share.tencent.QQShareActivity;
import cn.jj.shooter.wxapi.WXEntryActivity;
import cn.jj.weixinext.WXExtManager;
import cn.jj.weixinext.WXResultCallback;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TKShareManagerTest {

	/**
	 * Holds codes in the order the callback got them. The main test clears it between platforms,
	 * so each platform's asserts start from an empty list.
	 */
	private final List<Integer> results = new ArrayList<Integer>();
	private final ITKShareCallback callback = new ITKShareCallback() {
		@Override
		public void onShareResult(int respCode) {
			results.add(respCode);
		}
	};

	/**
	 * thumb is an Object, so tests can pass a Bitmap, a URL, other text or null and see how each
	 * platform takes it.
	 */
	private static TKShareMessageObject webpage(Object thumb) {
		TKShareWebpageObject page = new TKShareWebpageObject();
		page.title = "Title";
		page.descr = "Description";
		page.webpageUrl = "https://game.example/share";
		page.thumb = thumb;
		TKShareMessageObject message = new TKShareMessageObject();
		message.text = "Come and play";
		message.shareObject = page;
		return message;
	}

	private static TKShareMessageObject image(Object image) {
		TKShareImageObject picture = new TKShareImageObject();
		picture.image = image;
		TKShareMessageObject message = new TKShareMessageObject();
		message.shareObject = picture;
		return message;
	}

	/** Starts the share activity the manager asked for. */
	private static Activity started(Class<? extends Activity> page) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(page.getName(), intent.getComponent().getClassName());
		// Creates the activity from the very intent that was started, so it reads the manager's
		// extras.
		return Robolectric.buildActivity(page, intent).create().get();
	}

	/** The other app answers the share the activity handed it. */
	private static void answer(Activity page, Intent result) {
		// Replies to the request the share page started, with RESULT_OK and the other app's
		// extras; the page turns these into the callback's code.
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
	}

	@Test
	public void platformsNeedAnAppIdAndAKnownType() {
		PlatformDispatcher share = new PlatformDispatcher(TestSdk.context());
		assertFalse(share.initPlatform(TKShareConst.TKSharePlatformType_QQ, ""));
		assertFalse(share.initPlatform(TKShareConst.TKSharePlatformType_UnKnown, "id"));
		assertFalse(share.initPlatform(6, "id"));
		// share returns ITKShareCallback_Code_Unknown for type 7 and for Qzone on this dispatcher,
		// where no platform was initialised. A null message gives 5.
		assertEquals(ITKShareCallback.ITKShareCallback_Code_Unknown, share.share(7, webpage(null), callback));
		assertEquals(ITKShareCallback.ITKShareCallback_Code_Unknown, share.share(TKShareConst.TKSharePlatformType_Qzone, webpage(null), callback));
		assertEquals(5, share.share(TKShareConst.TKSharePlatformType_QQ, null, callback));
	}

	/**
	 * The share managers keep the context they are first given for the life of the process, so
	 * every platform is shared to in this one test.
	 */
	@Test
	public void sharesToEveryPlatformAndLogsInWithWeChat() throws Exception {
		TKShareManager share = TKShareManager.getInstance(TestSdk.context());
		weibo(share);
		results.clear();
		qq(share);
		results.clear();
		weChat(share);
	}

	private void weibo(TKShareManager share) {
		assertTrue(share.setPlatform(TKShareConst.TKSharePlatformType_Sina, "weibo-key"));
		// Without the Weibo app the share fails.
		assertEquals(0, share.shareToPlatform(TKShareConst.TKSharePlatformType_Sina, webpage(null), callback));
		// With no Weibo app, the page finishes without starting anything and the callback gets 4.
		assertTrue(started(SinaWeiboShareActivity.class).isFinishing());
		assertEquals("[4]", results.toString());

		// Registers com.sina.weibo as installed, with a signature, so the next share goes on to
		// the app.
		TestSdk.install("com.sina.weibo", new Signature("01"), null);
		TKShareMessageObject withImage = webpage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		// With no text, the Bitmap thumb alone is shared, as imageData bytes.
		withImage.text = null;
		share.shareToPlatform(TKShareConst.TKSharePlatformType_Sina, withImage, callback);
		Activity page = started(SinaWeiboShareActivity.class);
		Intent handed = shadowOf(page).peekNextStartedActivityForResult().intent;
		assertEquals("com.sina.weibo", handed.getPackage());
		assertTrue(handed.getByteArrayExtra("imageData").length > 0);
		answer(page, new Intent().putExtra("errCode", 0));
		share.shareToPlatform(TKShareConst.TKSharePlatformType_Sina, webpage(null), callback);
		answer(started(SinaWeiboShareActivity.class), new Intent().putExtra("errCode", 1));
		// Traced: no app gives 4, errCode 0 gives 0, and errCode 1 gives 2.
		assertEquals("[4, 0, 2]", results.toString());

		// Neither text nor a picture: the share fails.
		TKShareMessageObject empty = webpage("not a bitmap");
		// A thumb that is not a Bitmap counts as no picture here.
		empty.text = null;
		share.shareToPlatform(TKShareConst.TKSharePlatformType_Sina, empty, callback);
		assertTrue(started(SinaWeiboShareActivity.class).isFinishing());
		assertEquals("[4, 0, 2, 4]", results.toString());
	}

	private void qq(TKShareManager share) {
		assertTrue(share.setPlatform(TKShareConst.TKSharePlatformType_QQ, "1101"));
		// A URL thumb does not help without QQ installed; the share still ends in 4.
		share.shareToPlatform(TKShareConst.TKSharePlatformType_QQ, webpage("https://game.example/icon.png"), callback);
		assertTrue(started(QQShareActivity.class).isFinishing());
		assertEquals("[4]", results.toString());

		TestSdk.install("com.tencent.mobileqq", new Signature("02"), null);
		share.shareToPlatform(TKShareConst.TKSharePlatformType_QQ, webpage(null), callback);
		Activity page = started(QQShareActivity.class);
		// QQ shares start QQ with request code 10103, and the Qzone share below uses 10104.
		assertEquals(10103, shadowOf(page).peekNextStartedActivityForResult().requestCode);
		answer(page, new Intent().putExtra("result", "complete"));

		share.shareToPlatform(TKShareConst.TKSharePlatformType_Qzone, image("/sdcard/DCIM/shot.png"), callback);
		page = started(QQShareActivity.class);
		assertEquals(10104, shadowOf(page).peekNextStartedActivityForResult().requestCode);
		answer(page, new Intent().putExtra("result", "cancel"));
		share.shareToPlatform(TKShareConst.TKSharePlatformType_QQ, image("/sdcard/DCIM/shot.png"), callback);
		answer(started(QQShareActivity.class), new Intent().putExtra("result", "error").putExtra("errorCode", -4));
		// Traced: complete gives 0, cancel gives 2, and error with errorCode -4 gives 4.
		assertEquals("[4, 0, 2, 4]", results.toString());

		// A web page without a title cannot be shared: the share fails.
		TKShareMessageObject untitled = webpage(null);
		untitled.shareObject.title = "";
		share.shareToPlatform(TKShareConst.TKSharePlatformType_QQ, untitled, callback);
		assertTrue(started(QQShareActivity.class).isFinishing());
		assertEquals("[4, 0, 2, 4, 4]", results.toString());
	}

	private void weChat(TKShareManager share) throws Exception {
		// setPlatform for WeChat is false until WeChat is installed, unlike Weibo and QQ, which
		// took their keys with no app present.
		assertFalse(share.setPlatform(TKShareConst.TKSharePlatformType_WechatSession, "wx-app"));
		TestSdk.installWeChat();
		assertTrue(share.setPlatform(TKShareConst.TKSharePlatformType_WechatSession, "wx-app"));
		assertTrue(share.setPlatform(TKShareConst.TKSharePlatformType_WechatTimeLine, "wx-app"));

		Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// shareToPlatform returns 0 once the share starts; the outcome arrives later, through
		// WXEntryActivity.
		assertEquals(0, share.shareToPlatform(TKShareConst.TKSharePlatformType_WechatSession, webpage(picture), callback));
		SendMessageToWX.Resp sent = new SendMessageToWX.Resp();
		sent.errCode = 0;
		TestSdk.answerFromWeChat(WXEntryActivity.class, sent);
		assertEquals(0, share.shareToPlatform(TKShareConst.TKSharePlatformType_WechatTimeLine, image(picture), callback));
		// The same Resp is sent again with errCode -2, which reaches the callback as 2.
		sent.errCode = -2;
		TestSdk.answerFromWeChat(WXEntryActivity.class, sent);
		assertEquals("[0, 2]", results.toString());
		// An image given as a path is refused at once with 5 for WeChat, whereas Qzone took one.
		assertEquals(5, share.shareToPlatform(TKShareConst.TKSharePlatformType_WechatTimeLine, image("path"), callback));

		final List<String> logins = new ArrayList<String>();
		WXResultCallback login = new WXResultCallback() {
			@Override
			public void onResult(int errCode, String msg) {
				logins.add(errCode + ":" + msg);
			}
		};
		// Traced: errCode 0 gives 0 with the auth code as msg, and -4 gives 1 with a message
		// naming the errCode.
		assertEquals(0, WXExtManager.getInstance().loginWithWX(login));
		SendAuth.Resp auth = new SendAuth.Resp();
		auth.errCode = 0;
		auth.code = "auth-code";
		TestSdk.answerFromWeChat(WXEntryActivity.class, auth);
		auth.errCode = -4;
		TestSdk.answerFromWeChat(WXEntryActivity.class, auth);
		assertEquals("[0:auth-code, 1:wx onResp errCode:-4]", logins.toString());
	}
}
