package cn.jj.configure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.jj.TestSdk;
import cn.jj.util.PrefsUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TKConfigureManagerTest {

	@After
	public void tearDown() {
		TestSdk.release();
	}

	@Test
	public void connectKeepsServerConfigAndActivatesTheDeviceOnce() throws Exception {
		TestSdk.connect();
		TKConfigureManager config = TKConfigureManager.getInstance(TestSdk.context());
		assertTrue(config.isOpen());
		assertEquals("connect", TestSdk.events.get(0));
		assertTrue(new JSONObject(config.getServerConfig()).getBoolean("aa_guide_setrealid"));
		for (int i = 0; i < 100 && !PrefsUtil.getBoolean2(TestSdk.context(), "cn.jj.jjgamesdk.config", "com.config.activate", false); i++) {
			Thread.sleep(20);
			TestSdk.idle();
		}
		assertTrue(PrefsUtil.getBoolean2(TestSdk.context(), "cn.jj.jjgamesdk.config", "com.config.activate", false));
		assertEquals(0, config.open());
		assertEquals(1, config.init(1001));

		config.close();
		TestSdk.idle();
		assertFalse(config.isOpen());
		assertEquals("disconnect", TestSdk.events.get(TestSdk.events.size() - 1));
	}
}
