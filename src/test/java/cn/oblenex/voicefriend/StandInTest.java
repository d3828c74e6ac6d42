package cn.oblenex.voicefriend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import cn.ben.util.PrefUtils;
import cn.oblenex.voicefriend.common.ActionListener;
import stub.StubServer;

/**
 * Starts the stand-in server of stubs/ for each test, points the device's HTTP proxy and the push
 * center setting at it, and signs in as user 10001 of stubs/users.txt.
 */
public abstract class StandInTest {

	protected static final int HTTP_PORT = 18480;
	protected static final int PUSH_PORT = 18481;

	protected StubServer stub;
	protected Application app;

	@Before
	public void startStandIn() throws Exception {
		stub = new StubServer(HTTP_PORT, PUSH_PORT);
		// These properties are JVM-wide and stay set after the test; the stub's handler looks only
		// at the URL path, so any host the app names reaches it.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + HTTP_PORT);
		app = RuntimeEnvironment.getApplication();
		PrefUtils.putString(app, "account", "10001");
		PrefUtils.putString(app, "password", "pw10001");
		PrefUtils.putString(app, "push_center_ip", "127.0.0.1");
		PrefUtils.putString(app, "push_center_port", "" + PUSH_PORT);
	}

	@After
	public void stopStandIn() throws Exception {
		stub.stop();
	}

	/** Keeps what each request type reported: its status, and its reply when one was read. */
	protected static class Replies implements ActionListener {
		public final Map<Integer, Integer> statuses = new HashMap<Integer, Integer>();
		public final Map<Integer, Object> results = new HashMap<Integer, Object>();

		/**
		 * A later report for the same action overwrites the earlier one, so only the last result
		 * per action is kept.
		 */
		public void onActionResult(int action, Object result) {
			results.put(action, result);
		}

		/**
		 * Same as results: only the last status per action is kept.
		 */
		public void onProgress(int action, int status) {
			statuses.put(action, status);
		}
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// idle runs only the tasks already queued on the main looper; the sleep gives
			// background threads time to post theirs before the next check.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
