/*
 * Checks that TKConfigureManager in test mode uses the test servers. openTestMode(1) and
 * setSasAddr must come before init, which then returns 0, hands the given host and port to
 * KernelServer and asks the collection server's test controller. After open(), the test polls
 * getServerConfig while idling the SDK until a config arrives, then calls uninit and stops the
 * collector.
 */
package cn.jj.configure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.jj.TestSdk;
import cn.jj.stubs.CollectionServer;
import cn.jj.stubs.KernelServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TKConfigureManagerTest {

	@Test
	public void testModeUsesTheTestServers() throws Exception {
		// The collector is started first so the controller request has somewhere to land.
		CollectionServer collector = TestSdk.collector();
		TKConfigureManager config = TKConfigureManager.getInstance(TestSdk.context());
		config.openTestMode(1);
		config.setSasAddr("127.0.0.1", (short) 20029);
		assertEquals(0, config.init(1001));
		assertEquals("127.0.0.1:20029", KernelServer.sasAddress);
		boolean testController = false;
		// Up to 100 rounds of 50 ms; the |= keeps the flag set once any request has hit the test
		// controller path.
		for (int i = 0; i < 100 && !testController; i++) {
			Thread.sleep(50);
			for (CollectionServer.Request request : collector.requests()) {
				testController |= request.path.equals("/v1/open/test/controller");
			}
		}
		assertTrue(testController);

		// Connecting before the game sets its callback.
		assertEquals(0, config.open());
		// Up to 100 rounds of 20 ms, idling each time so the server's reply can be handled.
		for (int i = 0; i < 100 && config.getServerConfig().isEmpty(); i++) {
			Thread.sleep(20);
			TestSdk.idle();
		}
		assertTrue(config.isOpen());
		config.uninit();
		collector.stop();
	}
}
