/*
 * Exercises the message and finance managers against the SDK that TestSdk connects. Each test runs
 * after a guest login and is followed by a release of the SDK. A call returns 0 when it is
 * accepted, and its outcome is read from the JSON that TestSdk.await gives back for that reply
 * type. So each reply is awaited before anything about that call is asserted.
 */
package cn.jj.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.jj.TestSdk;
import cn.jj.account.TKAccountManager;
import cn.jj.numericalvalue.TKNumericalValueManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TKMessageManagerTest {

	@Before
	public void setUp() throws Exception {
		TestSdk.connect();
		TKAccountManager.getInstance(TestSdk.context()).loginWithGuestAccount();
		// setUp returns only once TestSdk.await(4) has returned after the guest login, so every
		// test starts after it.
		TestSdk.await(4);
	}

	@After
	public void tearDown() {
		TestSdk.release();
	}

	@Test
	public void messagesRegisteredPushedReadAndDeleted() throws Exception {
		TKMessageManager messages = TKMessageManager.getInstance(TestSdk.context());
		assertEquals(0, messages.registerForMsg(""));
		assertEquals(1001, TestSdk.await(71).getJSONObject("data").getInt("GameSection"));
		JSONObject pushed = TestSdk.await(73).getJSONObject("data");
		int msgId = pushed.getInt("MsgID");
		// queryMsg takes a kind and returns a JSON array as text. The pushed message is listed
		// under kind 2 before the receipt with ReadR 1, and under kind 3 after it. Once the
		// message is deleted, kind 1 is empty.
		assertEquals(1, new JSONArray(messages.queryMsg(2)).length());

		assertEquals(0, messages.sendMsgReceipt("{\"MsgID\":" + msgId + ",\"ReadR\":1}"));
		assertEquals(0, TestSdk.await(72).getInt("code"));
		assertEquals(1, TestSdk.await(74).getJSONObject("data").getInt("ReadR"));
		assertEquals(0, new JSONArray(messages.queryMsg(2)).length());
		assertEquals(1, new JSONArray(messages.queryMsg(3)).length());

		assertEquals(0, messages.deleteMsg("[" + msgId + "]"));
		assertEquals(0, new JSONArray(messages.queryMsg(1)).length());
		messages.registerForMsg("");
		// After the delete, registering again pushes a message with a different MsgID.
		assertTrue(TestSdk.await(73).getJSONObject("data").getInt("MsgID") != msgId);
		assertEquals(0, messages.deleteAllMsg());
		// With every message deleted, queryMsg gives exactly the text of an empty array.
		assertEquals("[]", messages.queryMsg(1));
	}

	@Test
	public void financeAndCommodities() throws Exception {
		TKNumericalValueManager values = TKNumericalValueManager.getInstance(TestSdk.context());
		assertEquals(0, values.queryBaseFinanceInfo(0));
		// Reply type 32 answers both finance queries. The base query lists nine items, while the
		// explicit query lists only the one item it asked for.
		assertEquals(9, TestSdk.await(32).getJSONObject("data").getJSONArray("QueryItemList").length());
		assertEquals(0, values.queryFinanceInfo("{\"QueryItemList\":[{\"QueryType\":1,\"ItemID\":1}]}"));
		assertEquals(1, TestSdk.await(32).getJSONObject("data").getJSONArray("QueryItemList").length());
		assertEquals(0, values.getAppCommodityInfo());
		assertEquals(0, TestSdk.await(151).getInt("code"));
		assertEquals(0, values.getUserCommodityLimit());
		assertEquals(0, TestSdk.await(152).getInt("code"));
	}
}
