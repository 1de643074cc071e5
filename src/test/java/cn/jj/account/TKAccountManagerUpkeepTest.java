package cn.jj.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.jj.TestSdk;
import cn.jj.stubs.KernelServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TKAccountManagerUpkeepTest {

	private TKAccountManager account;

	/** Answers given to the caller's own callback, recorded under type 0. */
	private final ITKAccountCallback own = new ITKAccountCallback() {
		@Override
		public void onMsgResp(int code, String data) {
			TestSdk.events.add("0:" + code + ":" + data);
		}
	};

	@Before
	public void setUp() throws Exception {
		TestSdk.connect();
		account = TKAccountManager.getInstance(TestSdk.context());
		account.loginWithGuestAccount();
		TestSdk.await(4);
	}

	@After
	public void tearDown() {
		KernelServer.allowSeconds = 5400;
		KernelServer.restFromHour = 22;
		KernelServer.restToHour = 8;
		TestSdk.release();
	}

	private JSONObject ok(int sent, int type) throws Exception {
		assertEquals(0, sent);
		JSONObject result = TestSdk.await(type);
		assertEquals(0, result.getInt("code"));
		return result.optJSONObject("data");
	}

	@Test
	public void registerUpgradeAndPasswords() throws Exception {
		assertEquals("13800000002", ok(account.register("13800000002", "secret1", "1234", ""), 1).getString("LoginName"));
		assertEquals(0, account.register("13800000002", "secret1", "1234", ""));
		assertEquals(1001, TestSdk.await(1).getInt("code"));

		assertEquals("13800000003", ok(account.upgradeGuestAccount("13800000003", "secret1", "ticket", ""), 2).getString("LoginName"));
		assertEquals("13800000003", new JSONObject(account.getUserInfo()).getString("LoginName"));
		ok(account.modifyPassword("secret1", "secret2"), 9);
		assertEquals("13800000003", ok(account.resetPassword("13800000003", "1234", "secret3"), 10).getString("LoginName"));
	}

	@Test
	public void phoneNumbersAndSmsCodes() throws Exception {
		ok(account.getSMSCodeWithPhoneNumber("13800000004", 1, own), 0);
		ok(account.getSMSCodeWithLoginName("13800000004", 1, own), 0);
		assertEquals("13800000004", ok(account.bindPhoneNumber("13800000004", "1234", "secret1"), 15).getString("Mobile"));
		assertTrue(ok(account.isPhoneNumberOccupied("13800000004", false, own), 0).getBoolean("IsOccupied"));
		assertFalse(ok(account.isPhoneNumberOccupied("13800000005", false, own), 0).getBoolean("IsOccupied"));
		assertEquals("13800000004", ok(account.queryBoundPhoneNumber(own), 0).getString("Mobile"));
		String guestName = new JSONObject(account.getUserInfo()).getString("LoginName");
		assertEquals("13800000004", ok(account.queryBoundPhoneNumber(guestName, own), 0).getString("Mobile"));
		ok(account.isPasswordExist(), 17);
	}

	@Test
	public void nicknameProfileAndTokens() throws Exception {
		assertTrue(ok(account.queryModifyNicknamePermission(), 22).getBoolean("CanModify"));
		String advised = ok(account.getRecommendedNicknames(), 13).getJSONArray("NicknameList").getString(0);
		assertTrue(ok(account.emendNickname(advised), 14).getBoolean("Available"));
		assertTrue(ok(account.queryNicknameAvailable(advised), 21).getBoolean("Available"));
		assertEquals(advised, ok(account.modifyNickname(advised, 1, 1), 18).getString("NewNickName"));
		assertFalse(ok(account.queryNicknameAvailable(advised), 21).getBoolean("Available"));
		assertEquals(12, ok(account.modifyFigureID(12), 26).getInt("FigureID"));
		assertTrue(account.buildHeadImgUrl(12).endsWith("/12.png"));
		assertEquals(0, ok(account.queryAccountState(), 19).getInt("AccountState"));
		assertEquals(0, ok(account.getCurrentUserSex(), 36).getInt("Sex"));
		assertEquals("{\"channel\":\"c1\"}", TestSdk.await(0 == account.statAppAccountInfo("{\"channel\":\"c1\"}") ? 155 : -1).getString("data").toString());

		assertTrue(ok(account.getSSORequestToken(), 7).has("Token"));
		assertTrue(ok(account.getSSOTempTicket(), 8).has("Ticket"));
		assertTrue(ok(account.getOIDRequestToken(), 20).has("OIDToken"));
	}

	@Test
	public void realNameOnlineTimeKickAndTips() throws Exception {
		KernelServer.restFromHour = 0;
		KernelServer.restToHour = 0;
		assertTrue(ok(account.checkIfNeedRealID(1), 33).getBoolean("NeedRealID"));
		KernelServer.allowSeconds = 1;
		JSONObject time = ok(account.getOnlineTimeConditionInfo(), 159);
		assertEquals(1, time.getInt("rest_online_time"));
		// The countdown ends the play time: the kick is reported and the tip says none is left.
		assertEquals(0, TestSdk.await(161).getJSONObject("data").getInt("rest_online_time"));
		assertEquals(6, TestSdk.await(10260).getJSONObject("data").getInt("kick_type"));
		assertEquals(7, ok(account.uploadOnlineTimeOutEvt(1, 0), 160).getInt("kick_type"));

		ok(account.setRealIDInfo(0, "Name", "110101200001011234", 5), 31);
		assertTrue(ok(account.getRealIDInfo(0), 29).getBoolean("HasRealID"));
		assertFalse(ok(account.checkIfNeedRealID(1), 33).getBoolean("NeedRealID"));
		// A real-named account on trial gets the tip when its trial time is up.
		KernelServer.allowSeconds = 3;
		assertEquals(1, ok(account.getOnlineTimeConditionInfo(), 159).getInt("is_realauth"));
		TestSdk.await(162);
	}
}
