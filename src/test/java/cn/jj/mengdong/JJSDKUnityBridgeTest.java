/*
 * Drives JJSDKUnityBridge, the game's entry points, against the SDK connected by TestSdk and
 * checks what reaches Unity. Each call returns a code at once, 0 meaning sent, and its result
 * comes later as a message of a numbered type that TestSdk.await waits for; ok() and loggedIn()
 * wrap that pattern. Tests change the KernelServer's play allowance and rest hours, so tearDown
 * puts back 5400 seconds and 22 to 8 before releasing the SDK, since those fields would otherwise
 * carry into later tests.
 */
package cn.jj.mengdong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.jj.TestSdk;
import cn.jj.configure.TKConfigureManager;
import cn.jj.stubs.KernelServer;
import cn.jj.util.PrefsUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's calls on the bridge and what reaches Unity. */
@RunWith(RobolectricTestRunner.class)
public class JJSDKUnityBridgeTest {

	/**
	 * The same bridge object from TestSdk is used by every test, so its state lasts only until
	 * tearDown releases the SDK.
	 */
	private final JJSDKUnityBridge bridge = TestSdk.bridge;

	@After
	public void tearDown() {
		KernelServer.allowSeconds = 5400;
		KernelServer.restFromHour = 22;
		KernelServer.restToHour = 8;
		TestSdk.release();
	}

	private JSONObject ok(int sent, int type) throws Exception {
		assertEquals(0, sent);
		// Waits for the result message of the given type, whose code 0 means success.
		JSONObject result = TestSdk.await(type);
		assertEquals(0, result.getInt("code"));
		return result;
	}

	private JSONObject loggedIn(int sent) throws Exception {
		// Type 4 is the login result, and its data is the logged-in user.
		JSONObject user = ok(sent, 4).getJSONObject("data");
		assertTrue(bridge.IsLogin());
		return user;
	}

	@Test
	public void startOpenAndCloseAndCallsOutsideASession() throws Exception {
		// With no connection, login returns -1 and an error naming accountMgr is sent to Unity.
		bridge.Close();
		assertEquals(-1, bridge.LoginWithGuestAccount());
		assertTrue(TestSdk.received("JJGame.LogError __jjsdkforunity.aar::LogError => accountMgr is null"));

		TestSdk.connect();
		assertTrue(TestSdk.received("JJGame.OnConnectSuccess"));
		assertTrue(bridge.isOpen());
		assertEquals(0, bridge.Open());
		String config = TKConfigureManager.getInstance(TestSdk.context()).getServerConfig();
		assertTrue(new JSONObject(config).getBoolean("aa_popup_when_exceed_time"));
		// The activate flag reaches the preferences after open returns, so it is polled up to 100
		// times at 20 ms.
		for (int i = 0; i < 100 && !PrefsUtil.getBoolean(TestSdk.context(), "cn.jj.jjgamesdk.config", "com.config.activate", false); i++) {
			Thread.sleep(20);
			TestSdk.idle();
		}
		assertTrue(PrefsUtil.getBoolean(TestSdk.context(), "cn.jj.jjgamesdk.config", "com.config.activate", false));

		bridge.Close();
		TestSdk.idle();
		assertTrue(TestSdk.received("JJGame.OnDisconnect"));
		assertFalse(bridge.isOpen());
		// After Close, pay calls return -1 and log an error naming payMgr.
		assertEquals(-1, bridge.GetGoodsList());
		assertTrue(TestSdk.received("JJGame.LogError __jjsdkforunity.aar::LogError => payMgr is null"));
	}

	@Test
	public void lobbyHandOffLogsTheLobbyUserInOnce() throws Exception {
		// The launch intent carries the lobby user in its param extra, as a JSON with UserID and
		// Token.
		TestSdk.connect(new Intent(Intent.ACTION_MAIN).putExtra("param", "{\"UserID\":123,\"Token\":\"t\"}"));
		assertTrue(bridge.IsStartFromLobby());
		JSONObject user = loggedIn(bridge.LoginWithJJLobby());
		assertEquals(123, user.getInt("UserID"));
		// A lobby login has LoginType 3.
		assertEquals(3, user.getInt("LoginType"));

		bridge.Logout();
		bridge.ClearLobbyParam();
		assertFalse(bridge.IsStartFromLobby());
		// Once the lobby param is cleared, a lobby login is refused with -1.
		assertEquals(-1, bridge.LoginWithJJLobby());
	}

	@Test
	public void everyLoginKind() throws Exception {
		TestSdk.connect();
		JSONObject guest = loggedIn(bridge.LoginWithGuestAccount());
		assertTrue(guest.getString("LoginName").startsWith("guest"));

		// The caller's last argument comes back as the result's param; a login-name login has
		// LoginType 2.
		JSONObject login = ok(bridge.LoginWithLoginName("alice", "secret1", "", "p1"), 4);
		assertEquals("p1", login.getString("param"));
		JSONObject alice = login.getJSONObject("data");
		assertEquals("alice", alice.getString("LoginName"));
		assertEquals(2, alice.getInt("LoginType"));
		login = ok(bridge.LoginWithPhoneNumberAndSMSCode("13800000001", "1234", "p2"), 4);
		assertEquals("p2", login.getString("param"));
		assertEquals("13800000001", login.getJSONObject("data").getString("LoginName"));
		// A login by history user id logs in the same user again.
		assertEquals(alice.getInt("UserID"), loggedIn(bridge.LoginWithHistoryUserId(alice.getInt("UserID"))).getInt("UserID"));

		assertEquals(0, bridge.Logout());
		assertFalse(bridge.IsLogin());
		assertEquals(alice.getInt("UserID"), loggedIn(bridge.AutoLogin()).getInt("UserID"));
		bridge.Logout();
		assertEquals("QQ_qq-token", loggedIn(bridge.LoginWithQQ("qq-token", 1700000000)).getString("LoginName"));
		// While the QQ user is still logged in, the WeChat login returns 7 instead of 0; after
		// Logout the same call succeeds.
		assertEquals(7, bridge.LoginWithWX("wx-token", 1700000000));
		bridge.Logout();
		assertEquals("WX_wx-token", loggedIn(bridge.LoginWithWX("wx-token", 1700000000)).getString("LoginName"));

		// The server keeps its users when the SDK is closed and started again.
		TestSdk.release();
		TestSdk.connect();
		assertEquals("WX_wx-token", loggedIn(bridge.AutoLogin()).getString("LoginName"));
	}

	@Test
	public void tokensCarryTheCallersParam() throws Exception {
		TestSdk.connect();
		loggedIn(bridge.LoginWithGuestAccount());
		// The OID token comes as type 20 and the SSO token as type 7, each echoing its param.
		JSONObject oid = ok(bridge.GetOIDRequestToken("oid-param"), 20);
		assertEquals("oid-param", oid.getString("param"));
		assertTrue(oid.getJSONObject("data").has("OIDToken"));
		assertTrue(ok(bridge.GetSSORequestToken("sso-param"), 7).getJSONObject("data").has("Token"));
	}

	@Test
	public void accountUpkeep() throws Exception {
		TestSdk.connect();
		// Register answers as type 1, and the phone number becomes the login name.
		JSONObject registered = ok(bridge.Register("Bob", "1234", "13800000002", "secret1"), 1).getJSONObject("data");
		assertEquals("13800000002", registered.getString("LoginName"));
		assertEquals("Bob", registered.getString("Nickname"));
		// A second registration with the same phone is still sent, with 0, but its result code is
		// 1001.
		assertEquals(0, bridge.Register("Bob", "1234", "13800000002", "secret1"));
		assertEquals(1001, TestSdk.await(1).getInt("code"));

		loggedIn(bridge.LoginWithGuestAccount());
		// The result types are 2 for upgrade, 9 for a password change, 10 for a reset, 15 for
		// binding, 12 for the query and 11 for an SMS code.
		assertEquals("13800000003", ok(bridge.UpgradeGuestAccount("13800000003", "1234", "secret1", ""), 2).getJSONObject("data").getString("LoginName"));
		ok(bridge.ModifyPassword("secret1", "secret2"), 9);
		assertEquals("13800000003", ok(bridge.ResetPassword("13800000003", "1234", "secret3"), 10).getJSONObject("data").getString("LoginName"));
		assertEquals("13800000004", ok(bridge.BindPhoneNumber("13800000004", "secret3", "1234"), 15).getJSONObject("data").getString("Mobile"));
		JSONObject bound = ok(bridge.QueryBindPhoneNumber1("q1"), 12);
		assertEquals("q1", bound.getString("param"));
		assertEquals("13800000004", bound.getJSONObject("data").getString("Mobile"));
		assertEquals("q2", ok(bridge.QueryBindPhoneNumber2("13800000003", "q2"), 12).getString("param"));
		ok(bridge.GetSMSCodeWithPhoneNumber("13800000004", 1), 11);
		ok(bridge.GetSMSCodeWithLoginName("13800000004", 1), 11);
		// An SMS purpose of 9 is refused with 5 before anything is sent.
		assertEquals(5, bridge.GetSMSCodeWithPhoneNumber("13800000004", 9));
	}

	@Test
	public void profileRealNameAndPlayTime() throws Exception {
		TestSdk.connect();
		loggedIn(bridge.LoginWithGuestAccount());
		assertEquals("https://img.platform.example/figure/12.png", bridge.BuildHeadImgUrl(12));

		// No play time left: the bridge reports the kick at once.
		KernelServer.allowSeconds = 0;
		// Type 159 carries the online-time info.
		JSONObject time = ok(bridge.GetOnlineTimeInfo(), 159).getJSONObject("data");
		assertEquals(0, time.getInt("rest_online_time"));
		// Rest type 2 (allowance used up) leads to kick type 6, and any other rest type to kick
		// type 7.
		int kickType = time.getInt("rest_online_time_type") == 2 ? 6 : 7;
		assertEquals(kickType, TestSdk.await(160).getJSONObject("data").getInt("kick_type"));

		// A second left: the countdown ends it, with the tip and the kick.
		KernelServer.allowSeconds = 1;
		// Rest hours from 0 to 0 leave no rest period, so only the one-second allowance counts.
		KernelServer.restFromHour = 0;
		KernelServer.restToHour = 0;
		// The user logs in again after the kick before asking for the time.
		bridge.LoginWithGuestAccount();
		TestSdk.await(4);
		assertEquals(1, ok(bridge.GetOnlineTimeInfo(), 159).getJSONObject("data").getInt("rest_online_time"));
		// The countdown sends the tip (161), then kick type 6 as message 10260 and then as 160.
		assertEquals(0, TestSdk.await(161).getJSONObject("data").getInt("rest_online_time"));
		assertEquals(6, TestSdk.await(10260).getJSONObject("data").getInt("kick_type"));
		assertEquals(6, TestSdk.await(160).getJSONObject("data").getInt("kick_type"));

		// A real-named account on trial gets the real-name tip when its trial time is up.
		ok(bridge.SetRealIDInfo("110101200001011234", "Alice"), 31);
		KernelServer.allowSeconds = 2;
		assertEquals(1, ok(bridge.GetOnlineTimeInfo(), 159).getJSONObject("data").getInt("is_realauth"));
		// With the trial over, type 162, the real-name tip, is awaited.
		TestSdk.await(162);
		assertFalse(TestSdk.received("JJGame.OnMsgResponse {\"onMsgResp_type\":160"));
	}

	@Test
	public void baseFinance() throws Exception {
		TestSdk.connect();
		loggedIn(bridge.LoginWithGuestAccount());
		// The finance query answers as type 32 with nine items in QueryItemList.
		assertEquals(9, ok(bridge.QueryBaseFinanceInfo(), 32).getJSONObject("data").getJSONArray("QueryItemList").length());
	}
}
