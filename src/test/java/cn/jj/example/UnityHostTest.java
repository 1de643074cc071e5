/*
 * Runs the example UnityHost session once from start to end, then checks the messages sent to
 * Unity: a connect, responses of type 4 and type 51 with error code 0, a disconnect and a logged
 * error.
 */
package cn.jj.example;

import static org.junit.Assert.assertTrue;

import cn.jj.TestSdk;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityHostTest {

	@Test
	public void sampleSessionConnectsLogsInAndCloses() throws Exception {
		// The static message list is cleared first so messages left by earlier tests cannot
		// satisfy the checks.
		UnityPlayer.messages.clear();
		new UnityHost().run();
		assertTrue(TestSdk.received("JJGame.OnConnectSuccess"));
		assertTrue(TestSdk.received("JJGame.OnMsgResponse {\"onMsgResp_type\":4,\"onMsgResp_errCode\":0"));
		assertTrue(TestSdk.received("JJGame.OnMsgResponse {\"onMsgResp_type\":51,\"onMsgResp_errCode\":0"));
		assertTrue(TestSdk.received("JJGame.OnDisconnect"));
		assertTrue(TestSdk.received("JJGame.LogError"));
	}
}
