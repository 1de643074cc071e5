/*
 * Feeds kernel notifications into KernelEventCallback. It passes them through KernelNotifier and
 * its CoreEventListener to the router, where the callback registered for 10101 gets them. Delivery
 * happens only when the main looper runs, and error codes are folded on the way.
 */
package cn.jj.www.jjopenplatformkernel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.jj.callback.CoreEventListener;
import cn.jj.router.IGeneralCallback;
import cn.jj.router.RouterFacade;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KernelNotifierTest {

	@Test
	public void kernelRepliesReachTheRouterOnTheMainLooperWithErrorCodesFolded() {
		final List<String> seen = new ArrayList<String>();
		RouterFacade.addCallback(10101, new IGeneralCallback() {
			@Override
			public void onMsgResp(int respCode, String respJSONData) {
				seen.add(respCode + ":" + respJSONData);
			}
		}, false);
		Context context = RuntimeEnvironment.getApplication();
		KernelNotifier notifier = new KernelNotifier(context);
		notifier.setListener(new CoreEventListener(context));
		KernelEventCallback callback = new KernelEventCallback();
		// The chain of callback, notifier and listener must be wired before any notification is
		// sent.
		callback.setKernelNotify(notifier);

		callback.OnNotifyMsg(7, 0, "{\"UserID\":1}".getBytes());
		callback.OnNotifyMsg(7, 5, null);
		callback.OnNotifyMsg(7, 999, "x".getBytes());
		callback.OnNotifyMsg(7, 1000, "y".getBytes());
		// Nothing is delivered on the calling thread; everything waits for the main looper.
		assertEquals(0, seen.size());

		shadowOf(Looper.getMainLooper()).idle();
		// Traced: code 0 stays 0, 5 and 999 become 1001, and 1000 stays 1000. Null bytes arrive as
		// empty text.
		assertEquals("[0:{\"UserID\":1}, 1001:, 1001:x, 1000:y]", seen.toString());
	}
}
