/*
 * Drives payment through the Unity bridge as the game would. An order from PayOrder or
 * PayForJJCurrency opens a PaymentDialog whose list rows are the payment methods. A row is picked,
 * and the outcome arrives as reply type 52, which result() reads. The helpers find views by ids
 * that ResourceUtil resolves from names, build rows through the list's adapter and click them as
 * the ListView would. Each test connects and logs in as a guest first and releases the SDK
 * afterwards, so a test that changes the device configuration releases and reconnects itself.
 */
package cn.jj.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jj.TestSdk;
import cn.jj.mengdong.JJSDKUnityBridge;
import cn.jj.pay.payment.PaymentDialog;
import cn.jj.shooter.wxapi.WXPayEntryActivity;
import cn.jj.util.ResourceUtil;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
/** Goods and payment as the game reaches them through the bridge. */
public class PaymentTest {

	/**
	 * The order text is left without its closing brace, so tests can append fields such as
	 * PayChannelPattern and then close it with "}".
	 */
	private static final String GOLD = "{\"GoodsID\":101,\"GoodsAmount\":1,\"AppOrder\":\"o1\",\"AppOrderSign\":\"s1\",\"AppReqTime\":\"1700000000\"";

	private final JJSDKUnityBridge bridge = TestSdk.bridge;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		connect();
	}

	private void connect() throws Exception {
		TestSdk.connect();
		// This is read after TestSdk.connect on every connect, so it is always the game activity
		// of the current connection.
		activity = TestSdk.game;
		bridge.LoginWithGuestAccount();
		TestSdk.await(4);
	}

	@After
	public void tearDown() {
		TestSdk.release();
	}

	/** Starts the payment and answers the payment dialog it shows. */
	private PaymentDialog dialogFor(String goods) throws Exception {
		assertEquals(0, bridge.PayOrder(goods));
		// The dialog is looked for only after TestSdk.idle(), so any work that PayOrder left
		// queued has run by then.
		TestSdk.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PaymentDialog && dialog.isShowing());
		return (PaymentDialog) dialog;
	}

	private static ListView list(Dialog dialog) {
		return (ListView) dialog.findViewById(ResourceUtil.getViewId(dialog.getContext(), "jjgmsdk_paymth_listview"));
	}

	private static ImageView ecaIcon(Dialog dialog, int position) {
		ListView list = list(dialog);
		// Builds a fresh row through the adapter with no view to reuse, so the row shows the
		// adapter's data for that position whether or not the list has laid it out.
		return (ImageView) list.getAdapter().getView(position, null, list).findViewById(ResourceUtil.getViewId(dialog.getContext(), "jjgmsdk_payitem_eca_icon"));
	}

	private static String cost(Dialog dialog, int position) {
		ListView list = list(dialog);
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(ResourceUtil.getViewId(dialog.getContext(), "jjgmsdk_payitem_cost_tv"))).getText().toString();
	}

	private static void pick(Dialog dialog, int position) {
		ListView list = list(dialog);
		// The list's item click listener gets the position as both the position and the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static JSONObject result() throws Exception {
		// Every payment outcome comes as reply type 52. It holds a code and, once paid, data with
		// PaymentMethod and JJOrder.
		return TestSdk.await(52);
	}

	@Test
	public void goodsListHasEachGoodsOnce() throws Exception {
		assertEquals(0, bridge.GetGoodsList());
		// The goods list sits in data as JSON array text, hence the second parse. Each entry is
		// itself JSON text, which is parsed again below.
		JSONObject result = TestSdk.await(51);
		JSONArray goods = new JSONArray(result.getString("data"));
		assertEquals(2, goods.length());
		assertEquals(101, new JSONObject(goods.getString(0)).getInt("GoodsID"));
		// A second request must give the identical list, not the goods listed twice.
		assertEquals(0, bridge.GetGoodsList());
		assertEquals(goods.toString(), TestSdk.await(51).getString("data"));
	}

	@Test
	public void alipayOrderReportsTheAlipayAnswer() throws Exception {
		PaymentDialog dialog = dialogFor(GOLD + "}");
		// Goods 101 without PayChannelPattern offer two methods.
		assertEquals(2, list(dialog).getAdapter().getCount());
		TextView info = (TextView) dialog.findViewById(ResourceUtil.getViewId(activity, "jjgmsdk_paymth_boughtinfo"));
		assertEquals("购买：金币", info.getText().toString());
		pick(dialog, 0);
		assertFalse(dialog.isShowing());
		// Alipay answers unpaid: the user cancelled.
		assertEquals(10201, result().getInt("code"));

		// setNextAnswer fixes the text the next PayTask call gives back. Traced through the picks
		// below: the 9000 answer gives code 0 with PaymentMethod 10, the 8000 answer gives 10202,
		// and the 4000 answer gives 10200. The first pick, made before any answer was set, gave
		// 10201.
		PayTask.setNextAnswer("resultStatus={9000};memo={};result={\"trade_no\":\"1\"}");
		pick(dialogFor(GOLD + "}"), 0);
		JSONObject paid = result();
		assertEquals(0, paid.getInt("code"));
		assertEquals(10, paid.getJSONObject("data").getInt("PaymentMethod"));
		assertTrue(paid.getJSONObject("data").getString("JJOrder").startsWith("JJ"));

		PayTask.setNextAnswer("resultStatus={8000};memo={processing};result={}");
		pick(dialogFor(GOLD + "}"), 0);
		assertEquals(10202, result().getInt("code"));
		PayTask.setNextAnswer("resultStatus={4000};memo={failed};result={}");
		pick(dialogFor(GOLD + "}"), 0);
		assertEquals(10200, result().getInt("code"));
	}

	@Test
	public void jjCurrencyPaymentInLandscape() throws Exception {
		// Qualifiers affect resources loaded after they are set, so the SDK is released and
		// connected again for the dialog to be built in landscape.
		TestSdk.release();
		RuntimeEnvironment.setQualifiers("+land");
		connect();
		// Goods 102, amount 1, paid in JJ currency: this dialog lists four rows, two of them
		// priced in yuan (rows 0 and 2) and the last in the game currency.
		assertEquals(0, bridge.PayForJJCurrency(102, 1));
		TestSdk.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(4, list(dialog).getAdapter().getCount());
		assertEquals("¥30", cost(dialog, 0));
		assertEquals("¥29.99", cost(dialog, 2));
		// The game's own currency is listed, and without enough of it the row does nothing.
		assertEquals("3000", cost(dialog, 3));
		pick(dialog, 3);
		// The dialog staying open is the only sign that the row did nothing.
		assertTrue(dialog.isShowing());
		// Only the price with an ECA scheme shows the ECA icon.
		assertEquals(View.VISIBLE, ecaIcon(dialog, 0).getVisibility());
		// getCreatedFromResId checks which image the icon was made from, not just that it is
		// visible.
		assertEquals(ResourceUtil.getDrawableId(activity, "jjgamesdk_pay_eca"), shadowOf(ecaIcon(dialog, 0).getDrawable()).getCreatedFromResId());
		// INVISIBLE still takes up its space in the row, unlike GONE.
		assertEquals(View.INVISIBLE, ecaIcon(dialog, 1).getVisibility());
		pick(dialog, 0);
		// Picking row 0 with no PayTask answer set in this connection ends with 10201.
		assertEquals(10201, result().getInt("code"));
	}

	@Test
	public void weChatPaymentNeedsWeChatAndReportsItsAnswer() throws Exception {
		// PayChannelPattern 1 makes row 1 the WeChat app payment. Without it, row 1 is the page
		// payment that the H5 test picks.
		PaymentDialog dialog = dialogFor(GOLD + ",\"PayChannelPattern\":1}");
		pick(dialog, 1);
		// With WeChat absent, the toast reports it missing and the dialog stays open, so the same
		// row is picked again below once WeChat is installed.
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		TestSdk.installWeChat();
		pick(dialog, 1);
		TestSdk.idle();
		// The pay request is an activity start whose target class is TestSdk.WECHAT_PAY.
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TestSdk.WECHAT_PAY, request.getComponent().getClassName());

		// WeChat hands its answer to the app's WXPayEntryActivity.
		PayResp resp = new PayResp();
		resp.errCode = 0;
		// The answer is delivered to WXPayEntryActivity. errCode 0 ends in code 0 with
		// PaymentMethod 21.
		TestSdk.answerFromWeChat(WXPayEntryActivity.class, resp);
		JSONObject paid = result();
		assertEquals(0, paid.getInt("code"));
		assertEquals(21, paid.getJSONObject("data").getInt("PaymentMethod"));
		// The request is signed with the order's sign, not its sign type.
		String order = paid.getJSONObject("data").getString("JJOrder");
		assertEquals(String.valueOf(order.hashCode()), request.getStringExtra("_wxapi_payreq_sign"));
	}

	@Test
	public void h5PaymentTimesOutWithoutTheWeChatPage() throws Exception {
		TestSdk.installWeChat();
		// Row 1 without PayChannelPattern, with WeChat installed: no WeChat page ever answers, and
		// the outcome is 10200.
		pick(dialogFor(GOLD + "}"), 1);
		JSONObject failed = result();
		assertEquals(10200, failed.getInt("code"));
	}

	@Test
	public void closingOrLoggingOutEndsTheDialog() throws Exception {
		PaymentDialog dialog = dialogFor(GOLD + "}");
		dialog.findViewById(ResourceUtil.getViewId(activity, "jjgmsdk_paymth_close")).performClick();
		// Closing the dialog reports 20000, a code distinct from the payment failures.
		assertEquals(20000, result().getInt("code"));

		dialog = dialogFor(GOLD + "}");
		bridge.Logout();
		// Logout dismisses the showing dialog; no result is read after it.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void badOrdersAndChannels() throws Exception {
		// PayOrder returns 5 at once, starting nothing, for an order without AppOrder,
		// AppOrderSign and AppReqTime, and for text that is not JSON.
		assertEquals(5, bridge.PayOrder("{\"GoodsID\":101,\"GoodsAmount\":1}"));
		assertEquals(5, bridge.PayOrder("not json"));
		// doPay with a null second argument is refused with 5 as well.
		assertEquals(5, TKPayManager.getInstance(TestSdk.context()).doPay(GOLD + "}", null));
		// A dialog built from non-JSON text reports that its init failed and shows a
		// parameter-error toast.
		assertFalse(new PaymentDialog(activity, "not json").isInitSuccess());
		assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
		// Goods the configuration does not sell: the dialog cannot start.
		assertEquals(0, bridge.PayOrder("{\"GoodsID\":101,\"GoodsAmount\":5,\"AppOrder\":\"o\",\"AppOrderSign\":\"s\",\"AppReqTime\":\"1\"}"));
		assertEquals(20001, result().getInt("code"));
		// A channel the SDK cannot pay through.
		pick(dialogFor("{\"GoodsID\":102,\"GoodsAmount\":1,\"AppOrder\":\"o\",\"AppOrderSign\":\"s\",\"AppReqTime\":\"1\"}"), 2);
		// For goods 102, row 2 fails with 10200, and ErrorInfo names the unsupported channel.
		JSONObject unsupported = result();
		assertEquals(10200, unsupported.getInt("code"));
		assertEquals("pay channel not support", unsupported.getJSONObject("data").getString("ErrorInfo"));
	}
}
