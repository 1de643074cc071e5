package cn.jj.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.jj.TestSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TKAccountManagerLoginTest {

	private TKAccountManager account;

	@Before
	public void setUp() {
		TestSdk.connect();
		account = TKAccountManager.getInstance(TestSdk.context());
	}

	@After
	public void tearDown() {
		TestSdk.release();
	}

	private JSONObject loggedIn(int sent) throws Exception {
		assertEquals(0, sent);
		JSONObject result = TestSdk.await(4);
		assertEquals(0, result.getInt("code"));
		assertTrue(account.isCurrentLogined());
		return result.getJSONObject("data");
	}

	@Test
	public void everyLoginKindAnswersTheUser() throws Exception {
		JSONObject guest = loggedIn(account.loginWithGuestAccount());
		assertTrue(guest.getString("LoginName").startsWith("guest"));
		assertEquals(1, guest.getInt("LoginType"));

		JSONObject alice = loggedIn(account.loginWithLoginName("alice", "secret1", ""));
		assertEquals("alice", alice.getString("LoginName"));
		assertEquals(2, alice.getInt("LoginType"));
		assertEquals("alice", new JSONObject(account.getUserInfo()).getString("LoginName"));

		assertEquals("13800000001",
				loggedIn(account.loginWithPhoneNumberAndSMSCode("13800000001", "1234")).getString("LoginName"));
		assertEquals(alice.getInt("UserID"), loggedIn(account.loginWithHistoryUserID(alice.getInt("UserID"))).getInt("UserID"));

		assertEquals(0, account.logout());
		assertFalse(account.isCurrentLogined());
		assertEquals(alice.getInt("UserID"), loggedIn(account.autoLogin()).getInt("UserID"));
		account.logout();

		assertEquals("QQ_qq-token", loggedIn(account.loginWithQQ("qq-token", 1)).getString("LoginName"));
		assertEquals(7, account.loginWithWeChat("wx-token", 1));
		account.logout();
		assertEquals("WX_wx-token", loggedIn(account.loginWithWeChat("wx-token", 1)).getString("LoginName"));
		account.logout();
		assertEquals("SinaWB_wb-token", loggedIn(account.loginWithSinaWB("wb-token", 1)).getString("LoginName"));

		JSONArray recent = new JSONArray(account.getRecentUserInfoList());
		assertEquals(5, recent.length());
		assertEquals("SinaWB_wb-token", recent.getJSONObject(0).getString("LoginName"));
		assertEquals(0, account.removeUserFromRecentList(recent.getJSONObject(0).getInt("UserID")));
		assertEquals("WX_wx-token", new JSONArray(account.getRecentUserInfoList()).getJSONObject(0).getString("LoginName"));
	}

	@Test
	public void lobbyHandOffLogsTheLobbyUserInOnce() throws Exception {
		assertFalse(account.setJJLobbyStartParam(new Intent().putExtra("param", "{\"UserID\":123,\"Token\":\"\"}")));
		assertTrue(account.setJJLobbyStartParam(new Intent().putExtra("param", "{\"UserID\":123,\"Token\":\"t\"}")));
		assertTrue(account.isStartedFromJJLobby());

		JSONObject user = loggedIn(account.loginWithJJLobby());
		assertEquals(123, user.getInt("UserID"));
		assertEquals(3, user.getInt("LoginType"));
		assertFalse(account.isStartedFromJJLobby());
		assertEquals(5, account.loginWithJJLobby());
	}
}
