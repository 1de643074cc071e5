/*
 * Checks MinorRegulator.applyRestRules. It takes a JSON with real-name and age flags plus times in
 * seconds, and returns it with rest_online_time and rest_online_time_type added for a player who
 * is neither real-named nor a minor. Other input comes back unchanged. Times come from secondsAt
 * in local time, so the rest-hour cases do not depend on the machine's zone. The countdown test
 * also sets a login config and collects the tips sent to callback 161, idling the main looper so
 * posted work runs.
 */
package cn.jj.combplat;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.jj.router.IGeneralCallback;
import cn.jj.router.RouterFacade;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MinorRegulatorTest {

	/**
	 * Calendar.set leaves the current milliseconds in place; dividing by 1000 drops them, giving a
	 * whole second.
	 */
	private static long secondsAt(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(2026, Calendar.MARCH, 3, hour, minute, 0);
		return c.getTimeInMillis() / 1000;
	}

	private static JSONObject apply(String json) throws Exception {
		// Every case goes through the regulator singleton, and the returned string is parsed so
		// its fields can be read.
		return new JSONObject(MinorRegulator.getInstance(RuntimeEnvironment.getApplication()).applyRestRules(json));
	}

	@Test
	public void restRulesForAnAdultWithoutRealName() throws Exception {
		// Inside the rest hours (22:00 to 08:00): no time left, type 1.
		JSONObject night = apply("{\"is_realauth\":0,\"is_nonage\":0,\"sys_time\":" + secondsAt(23, 0) + "}");
		assertEquals(0, night.getInt("rest_online_time"));
		assertEquals(1, night.getInt("rest_online_time_type"));

		// Daytime, allowance left and bedtime far away: the allowance, type 2.
		JSONObject day = apply("{\"is_realauth\":0,\"is_nonage\":0,\"online_time\":600,\"allow_time\":4200,\"sys_time\":"
				+ secondsAt(10, 0) + "}");
		// 4200 allowed minus 600 played leaves 3600 seconds. Bedtime at 22:00 is twelve hours away
		// from 10:00, so the allowance is smaller and the type is 2.
		assertEquals(3600, day.getInt("rest_online_time"));
		assertEquals(2, day.getInt("rest_online_time_type"));

		// Daytime, bedtime nearer than the allowance: seconds to bedtime, type 1.
		JSONObject evening = apply("{\"is_realauth\":0,\"is_nonage\":0,\"online_time\":0,\"allow_time\":7200,\"sys_time\":"
				+ secondsAt(21, 30) + "}");
		// At 21:30 bedtime is 1800 seconds away, less than the 7200-second allowance, so the
		// bedtime wins with type 1.
		assertEquals(1800, evening.getInt("rest_online_time"));
		assertEquals(1, evening.getInt("rest_online_time_type"));

		// Allowance used up: none left, type 2.
		JSONObject spent = apply("{\"is_realauth\":0,\"is_nonage\":0,\"online_time\":600,\"allow_time\":600,\"sys_time\":"
				+ secondsAt(10, 0) + "}");
		// 600 played of 600 allowed leaves 0, still counted as an allowance limit with type 2.
		assertEquals(0, spent.getInt("rest_online_time"));
		assertEquals(2, spent.getInt("rest_online_time_type"));
	}

	@Test
	public void countdownEndsWhenThePlayTimeRunsOut() throws Exception {
		// Tips from 7 minutes before the end, every 5: with a second left the end comes first.
		MinorRegulator.getInstance(RuntimeEnvironment.getApplication()).setMinorLoginConfig(
				"{\"aa_popup_when_exceed_time\":true,\"aa_et_start_tip_to_end\":7,\"aa_et_tip_interval\":5}");
		final List<String> tips = new ArrayList<String>();
		RouterFacade.addCallback(161, new IGeneralCallback() {
			@Override
			public void onMsgResp(int errCode, String data) {
				tips.add(data);
			}
		}, true);
		// One second is left at 10:00, far inside the 7-minute tip window, so the countdown
		// reaches its end before any interval tip.
		apply("{\"is_realauth\":0,\"is_nonage\":0,\"online_time\":0,\"allow_time\":1,\"sys_time\":" + secondsAt(10, 0) + "}");
		// Up to 60 rounds of 50 ms; each round idles the main looper so the posted tip can reach
		// the callback.
		for (int i = 0; i < 60 && tips.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The first tip that arrives already reports no time left.
		assertEquals(0, new JSONObject(tips.get(0)).getInt("rest_online_time"));
	}

	@Test
	public void realNamedMinorsAndBadInputPassUnchanged() throws Exception {
		// Neither a real-named player nor a minor gets the rest fields.
		assertEquals(false, apply("{\"is_realauth\":1,\"trial_status\":1}").has("rest_online_time"));
		assertEquals(false, apply("{\"is_realauth\":0,\"is_nonage\":1}").has("rest_online_time"));
		MinorRegulator regulator = MinorRegulator.getInstance(RuntimeEnvironment.getApplication());
		// Text that is not JSON, empty text included, is returned as given instead of throwing.
		assertEquals("not json", regulator.applyRestRules("not json"));
		assertEquals("", regulator.applyRestRules(""));
	}
}
