/*
 * Checks requests that are settled before the kernel is reached: they return a code at once, and
 * no OnMsgResponse reaches Unity. Without a network the code is 3, and for bad arguments it is 5.
 * The last test shows how kernel refusals arrive. Each test starts a fresh SDK through connect and
 * releases it afterwards.
 */
package cn.jj.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import cn.jj.TestSdk;
import cn.jj.message.TKMessageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {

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

	@Test
	public void withoutNetworkRequestsAnswerThreeAndNeverReachTheKernel() {
		// A null active network is how the Robolectric shadow reports no connection.
		shadowOf((ConnectivityManager) TestSdk.context().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertEquals(3, account.loginWithGuestAccount());
		assertEquals(3, account.loginWithQQ("token", 1));
		assertEquals(3, TKMessageManager.getInstance(TestSdk.context()).deleteAllMsg());
		TestSdk.idle();
		// received takes off only one matching message; false here means none of the three calls
		// produced an answer.
		assertFalse(TestSdk.received("JJGame.OnMsgResponse"));
	}

	@Test
	public void badArgumentsAnswerFiveBeforeTheKernel() {
		assertEquals(5, account.loginWithLoginName("", "secret1", ""));
		// A 21-character password is refused.
		assertEquals(5, account.loginWithLoginName("alice", "012345678901234567890", ""));
		// A five-digit phone number is refused.
		assertEquals(5, account.loginWithPhoneNumberAndSMSCode("12345", "1234"));
		assertEquals(5, account.loginWithHistoryUserID(0));
		assertEquals(5, account.loginWithWeChat("", 1));
		assertEquals(5, account.register("alice", "secret1", "1234", ""));
		assertEquals(5, account.register("13800000002", "short", "1234", ""));
		assertEquals(5, account.getSMSCodeWithPhoneNumber("13800000002", 9, null));
		assertEquals(5, account.isPhoneNumberOccupied("1380000", false, null));
		assertEquals(5, account.setRealIDInfo(0, "", "110101200001011234", 5));
		assertEquals(5, account.checkIfNeedRealID(3));
		assertEquals(5, account.modifyNickname("nick", 1, 4));
		TKMessageManager messages = TKMessageManager.getInstance(TestSdk.context());
		assertEquals(5, messages.registerForMsg("{\"ShowEnd\":6}"));
		assertEquals(5, messages.sendMsgReceipt("{\"MsgID\":1}"));
		assertEquals(5, messages.deleteMsg("[]"));
		assertEquals(5, messages.deleteMsg("not json"));
		// queryMsg answers a bad argument with an empty string rather than a code.
		assertEquals("", messages.queryMsg(4));
		TestSdk.idle();
		assertFalse(TestSdk.received("JJGame.OnMsgResponse"));
	}

	@Test
	public void refusalsOfTheKernelAreMapped() throws Exception {
		// A kernel return of 1 stays 1; a refused request arrives as 1001.
		assertEquals(1, account.removeUserFromRecentList(42));
		// The call itself returns 0 because the request was sent; the refusal comes later as code
		// 1001 in the answer of type 7.
		assertEquals(0, account.getSSORequestToken());
		assertEquals(1001, TestSdk.await(7).getInt("code"));
		assertEquals(0, account.loginWithHistoryUserID(42));
		assertEquals(1001, TestSdk.await(4).getInt("code"));
		// A refused history login leaves no user logged in.
		assertEquals(false, account.isCurrentLogined());
	}
}
