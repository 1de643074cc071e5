/*
 * Checks RouterFacade's dispatch rules. A typed callback added later for a type takes over from
 * the earlier one, and a one-shot callback is dropped after its first message. A type with no
 * callback goes to the global callback, which also gets the type. Keyed callbacks are found by a
 * string key and get nothing once removed. Each delivery is recorded in seen, in order.
 */
package cn.jj.router;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouterFacadeTest {

	/**
	 * Both tests' callbacks add to this list, and each assertion compares its List.toString text.
	 */
	private final List<String> seen = new ArrayList<String>();

	private IGeneralCallback general(final String name) {
		return new IGeneralCallback() {
			@Override
			public void onMsgResp(int respCode, String respJSONData) {
				seen.add(name + ":" + respCode + ":" + respJSONData);
			}
		};
	}

	@Test
	public void typedCallbacksOneShotRemovalAndGlobalFallback() {
		RouterFacade.setGlobalCallback(new IGlobalCallback() {
			@Override
			public void onMsgResp(int respType, int respCode, String respJSONData) {
				seen.add("global:" + respType + ":" + respCode);
			}
		});
		RouterFacade.addCallback(90001, general("kept"), false);
		RouterFacade.addCallback(90002, general("once"), true);
		RouterFacade.addCallback(90001, general("newer"), false);

		RouterFacade.dispatchMessage(90001, 0, "a");
		RouterFacade.dispatchMessage(90001, 1, "b");
		RouterFacade.dispatchMessage(90002, 0, "c");
		RouterFacade.dispatchMessage(90002, 0, "d");
		RouterFacade.dispatchMessage(90003, 7, "e");

		// Traced: 90001 reached only "newer", both times. 90002 reached "once" a single time, then
		// fell to global. 90003 had no callback and went to global.
		assertEquals("[newer:0:a, newer:1:b, once:0:c, global:90002:0, global:90003:7]", seen.toString());
	}

	@Test
	public void keyedCallbacksGetKeyedMessagesUntilRemoved() {
		IKeyedCallback keyed = new IKeyedCallback() {
			@Override
			public void onMsgResp(int respType, int respCode, String respJSONData) {
				seen.add("keyed:" + respType + ":" + respJSONData);
			}
		};
		RouterFacade.addKeyedCallback("k", keyed);
		RouterFacade.dispatchKeyedMessage(90010, 0, "x");
		RouterFacade.removeKeyedCallback("k");
		RouterFacade.dispatchKeyedMessage(90010, 0, "y");

		// Only x arrived, because the key was removed before y was dispatched.
		assertEquals("[keyed:90010:x]", seen.toString());
	}
}
