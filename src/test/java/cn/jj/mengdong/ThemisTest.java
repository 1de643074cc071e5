/*
 * Checks that Themis reads total and free memory, core count, brand and model from the device, and
 * rates the device level. The activity manager's shadow is given fixed memory figures first, so
 * the memory getters and the level all work from a known input.
 */
package cn.jj.mengdong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemisTest {

	@Test
	public void deviceFiguresAndLevel() {
		Context context = RuntimeEnvironment.getApplication();
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.totalMem = 1536L * 1024 * 1024;
		info.availMem = 512L * 1024 * 1024;
		// This must come before the Themis calls, which the assertions show read their figures
		// through this ActivityManager.
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);

		assertEquals(info.totalMem, Themis.getTotalMemory(context));
		assertEquals(info.availMem, Themis.getAvailMemory(context));
		// Only a lower bound is checked, because the test asserts no exact core count.
		assertTrue(Themis.getNumberOfCPUCores() >= 1);
		assertEquals(Build.BRAND, Themis.getBrand());
		assertEquals(Build.MODEL, Themis.getModel());
		// 1.5 GB of memory rates the device low whatever its processor.
		assertEquals(Themis.DEVICE_LEVEL_LOW, Themis.judgeDeviceLevel(context));
	}
}
