package cn.jj.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.jj.TestSdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account calls the game's Java code reaches through TKAccountManager beyond the bridge. */
@RunWith(RobolectricTestRunner.class)
public class TKAccountManagerTest {

	private TKAccountManager account;

	/** Answers given to the caller's own callback. */
	private final List<JSONObject> own = new ArrayList<JSONObject>();
	private final ITKAccountCallback ownCallback = new ITKAccountCallback() {
		@Override
		public void onMsgResp(int code, String data) {
			try {
				// The answer's data must be a JSON object; the code is added to it, and anything
				// else fails the test from inside the callback.
				own.add(new JSONObject(data).put("code", code));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
	};

	@Before
	public void setUp() throws Exception {
		TestSdk.connect();
		account = TKAccountManager.getInstance(TestSdk.context());
		account.loginWithGuestAccount();
		// Consumes the login answer, so awaits in the tests cannot pick up a login answer from
		// setup.
		TestSdk.await(4);
		// The bridge asks for the real-name information of each user who logs in.
		TestSdk.await(29);
	}

	@After
	public void tearDown() {
		TestSdk.release();
	}

	private JSONObject ok(int sent, int type) throws Exception {
		assertEquals(0, sent);
		JSONObject result = TestSdk.await(type);
		assertEquals(0, result.getInt("code"));
		// Null when the answer's data was a plain string rather than an object.
		return result.optJSONObject("data");
	}

	private JSONObject answered(int sent) throws Exception {
		assertEquals(0, sent);
		// idle runs what the main looper holds before the oldest callback answer is taken; with no
		// answer, remove(0) throws and fails the test.
		TestSdk.idle();
		JSONObject answer = own.remove(0);
		assertEquals(0, answer.getInt("code"));
		return answer;
	}

	@Test
	public void nicknameFigureAndAccountState() throws Exception {
		assertTrue(ok(account.queryModifyNicknamePermission(), 22).getBoolean("CanModify"));
		String advised = ok(account.getRecommendedNicknames(), 13).getJSONArray("NicknameList").getString(0);
		assertTrue(ok(account.emendNickname(advised), 14).getBoolean("Available"));
		assertTrue(ok(account.queryNicknameAvailable(advised), 21).getBoolean("Available"));
		assertEquals(advised, ok(account.modifyNickname(advised, 1, 1), 18).getString("NewNickName"));
		// Once the nickname is in use, the same name is no longer reported as available.
		assertFalse(ok(account.queryNicknameAvailable(advised), 21).getBoolean("Available"));
		assertEquals(12, ok(account.modifyFigureID(12), 26).getInt("FigureID"));
		assertEquals(0, ok(account.queryAccountState(), 19).getInt("AccountState"));
		assertEquals(0, ok(account.getCurrentUserSex(), 36).getInt("Sex"));
		assertTrue(ok(account.getSSOTempTicket(), 8).has("Ticket"));
		assertEquals("c1", ok(account.statAppAccountInfo("{\"channel\":\"c1\"}"), 155).getString("channel"));
	}

	@Test
	public void phonesPasswordsAndRealName() throws Exception {
		account.bindPhoneNumber("13800000004", "1234", "secret1");
		// The return code of bindPhoneNumber is not checked; only its answer of type 15 is
		// awaited.
		TestSdk.await(15);
		assertTrue(answered(account.isPhoneNumberOccupied("13800000004", false, ownCallback)).getBoolean("IsOccupied"));
		// Only the number bound above counts as occupied.
		assertFalse(answered(account.isPhoneNumberOccupied("13800000005", false, ownCallback)).getBoolean("IsOccupied"));
		assertEquals("13800000004", answered(account.queryBoundPhoneNumber(ownCallback)).getString("Mobile"));
		answered(account.getSMSCodeWithPhoneNumber("13800000004", 1, ownCallback));
		// A guest has no password.
		assertEquals(0, account.isPasswordExist());
		// The guest's answer of type 17 carries a nonzero code.
		assertTrue(TestSdk.await(17).getInt("code") != 0);

		assertTrue(ok(account.checkIfNeedRealID(1), 33).getBoolean("NeedRealID"));
		ok(account.setRealIDInfo(0, "Name", "110101200001011234", 5), 31);
		assertTrue(ok(account.getRealIDInfo(0), 29).getBoolean("HasRealID"));
		// After the real-name information is set, it is no longer needed.
		assertFalse(ok(account.checkIfNeedRealID(1), 33).getBoolean("NeedRealID"));
	}

	@Test
	public void weiboLoginRecentUsersAndTheDevice() throws Exception {
		account.logout();
		// The login name is the token with the SinaWB_ prefix.
		assertEquals("SinaWB_wb-token", ok(account.loginWithSinaWB("wb-token", 1), 4).getString("LoginName"));
		JSONArray recent = new JSONArray(account.getRecentUserInfoList());
		assertEquals("SinaWB_wb-token", recent.getJSONObject(0).getString("LoginName"));
		assertEquals(0, account.removeUserFromRecentList(recent.getJSONObject(0).getInt("UserID")));
		// Removing the newest user shortens the list by exactly one.
		assertEquals(recent.length() - 1, new JSONArray(account.getRecentUserInfoList()).length());

		assertFalse(account.isWeChatInstalled());
		TestSdk.installWeChat();
		// Before installWeChat no such package exists; after it the check finds the signed
		// package.
		assertTrue(account.isWeChatInstalled());
		// Without a launch activity there is nothing to restart.
		assertFalse(account.restartApp(0));
	}
}
