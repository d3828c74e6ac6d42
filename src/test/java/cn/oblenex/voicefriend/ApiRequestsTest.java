/*
 * Sends real requests through ApiRequests and checks, through a Replies listener, the status and
 * parsed reply recorded for each request type. It also checks that failed requests bring a status
 * other than 100 and no result.
 */
package cn.oblenex.voicefriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.oblenex.voicefriend.common.ApiRequests;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest extends StandInTest {

	@Test
	public void postsTheParametersAndHandsTheReplyUnderItsType() throws Exception {
		final Replies replies = new Replies();
		ApiRequests.reportLocation(app, replies, "116.5", "39.95");
		ApiRequests.loadLocationHistory(app, replies);
		// Requests run one after another, so once 42 has a result, 44 already has its status.
		waitUntil(() -> replies.results.containsKey(42));
		assertEquals(Integer.valueOf(100), replies.statuses.get(44));
		assertEquals(Integer.valueOf(100), replies.statuses.get(42));
		HashMap<?, ?> reply = (HashMap<?, ?>) replies.results.get(42);
		// JSON numbers arrive as Integer, while the coordinates stay the strings they were posted
		// as.
		assertEquals(Integer.valueOf(0), reply.get("code"));
		HashMap<?, ?> place = (HashMap<?, ?>) ((ArrayList<?>) reply.get("list")).get(0);
		assertEquals("116.5", place.get("longitude"));
		assertEquals("39.95", place.get("latitude"));
	}

	@Test
	public void failedRequestsReachTheListenerAsAnotherStatus() throws Exception {
		final Replies replies = new Replies();
		ApiRequests.loadFriends(app, replies, 0, 10); // the stand-in serves no friend list: 404
		waitUntil(() -> replies.statuses.containsKey(12));
		assertNotEquals(Integer.valueOf(100), replies.statuses.get(12));

		// The refused connection ends in the task's catch, which gives status 101.
		System.setProperty("http.proxyPort", "1"); // no server answers
		ApiRequests.clearLocation(app, replies);
		waitUntil(() -> replies.statuses.containsKey(45));
		assertNotEquals(Integer.valueOf(100), replies.statuses.get(45));
		// Neither the 404 nor the refused connection reaches onActionResult.
		assertFalse(replies.results.containsKey(12) || replies.results.containsKey(45));
	}
}
