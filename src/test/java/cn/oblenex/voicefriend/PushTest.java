/*
 * Runs PushService against a StubServer that plays both the API server and the push center, with
 * the main looper's clock advanced by hand. The tests cover login after boot, the 30-second
 * reconnect, threads left behind by failed connects, and fetching the push-center address again
 * after an error. They also check how a pushed message becomes a broadcast while the app is in
 * front, or a notification otherwise.
 */
package cn.oblenex.voicefriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.ben.util.PrefUtils;
import cn.oblenex.voicefriend.service.PushService;
import cn.oblenex.voicefriend.ui.MainTabActivity;
import cn.oblenex.voicefriend.ui.SplashActivity;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends StandInTest {

	/** The device boots: the receiver starts PushService, which connects and logs in. */
	private void boot() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Delivers the boot broadcast so its receiver runs and records the service start.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), service.getComponent().getClassName());
		// Robolectric only records startService, so the service is built and created by hand from
		// that intent.
		Robolectric.buildService(PushService.class, service).create();
		// Runs main-looper work due within the next half second, then expects account 10001 to log
		// in at the stub within five seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(stub.awaitLogin("10001", 5000));
	}

	/** Waits until a delayed message is queued on the main looper. */
	private static void awaitScheduled() throws InterruptedException {
		// A non-zero time means some delayed task is pending on the main looper.
		waitUntil(() -> !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
	}

	@After
	public void letTheClosedSessionSettle() throws Exception {
		stub.stop();
		awaitScheduled(); // the reconnect that the closed session queues, cleared before the next test
	}

	/** The app's task with a screen of the given package on top; none when null: the app isn't running. */
	private void tasks(String topPackage) {
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		if (topPackage != null) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			// The base activity carries the app's package, so the app counts as running; the top
			// activity's package decides whether it counts as in front.
			task.baseActivity = new ComponentName(app, MainTabActivity.class);
			task.topActivity = new ComponentName(topPackage, "Top");
			tasks.add(task);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	private List<Integer> pushedTypes() {
		List<Integer> types = new ArrayList<Integer>();
		for (Intent intent : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) { // a copy: the push thread adds to it
			if (intent.getAction().equals("com.broadcast.PUSHMSG")) {
				types.add(intent.getIntExtra("com.broadcast.PUSHMSG_TYPE", 0));
			}
		}
		return types;
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Notification awaitNotification(String nickname) throws InterruptedException {
		final NotificationManager manager = notifications();
		// Notification id 1000 is reused, so each new message replaces the last one and only the
		// title tells them apart.
		waitUntil(() -> manager.getActiveNotifications().length > 0
				&& shadowOf(shadowOf(manager).getNotification(1000)).getContentTitle().toString().startsWith(nickname));
		return shadowOf(manager).getNotification(1000);
	}

	@Test
	public void reconnectsThirtySecondsAfterTheConnectionCloses() throws Exception {
		boot();
		stub.stop();
		// A fresh stub on the same ports gives the reconnect somewhere to land.
		stub = new StubServer(HTTP_PORT, PUSH_PORT);
		awaitScheduled();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		// At 29 seconds no login has happened yet; one more second triggers it.
		assertFalse(stub.awaitLogin("10001", 300));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(stub.awaitLogin("10001", 5000));
	}

	@Test
	public void failedConnectsLeaveNoThreadsBehind() throws Exception {
		PrefUtils.putString(app, "push_center_port", "1");
		final Set<Thread> before = Thread.getAllStackTraces().keySet();
		Robolectric.buildService(PushService.class).create();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The 30 seconds let a reconnect attempt run and fail as well.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitUntil(() -> before.containsAll(Thread.getAllStackTraces().keySet()));
	}

	@Test
	public void afterAnErrorAsksForThePushCenterAgainUntilItAnswers() throws Exception {
		boot();
		PrefUtils.putString(app, "push_center_port", "1");
		System.setProperty("http.proxyPort", "1"); // the API server can't be reached at first
		// A push with an unreadable type makes the service ask the API for the push center again.
		stub.push("10001", "not a type");
		awaitScheduled();
		// With the API unreachable, the stored port stays at 1.
		assertEquals("1", PrefUtils.getString(app, "push_center_port", ""));

		System.setProperty("http.proxyPort", "" + HTTP_PORT);
		// Ten seconds later the service asks again, and this time it gets and stores the stub's
		// address.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitUntil(() -> PrefUtils.getString(app, "push_center_port", "").equals("" + PUSH_PORT));
		assertEquals("127.0.0.1", PrefUtils.getString(app, "push_center_ip", ""));
	}

	@Test
	public void messagesInFrontAreBroadcastWithTheirTypeAndSetTheirFlag() throws Exception {
		// The app's own screen is on top, so messages are broadcast.
		tasks(app.getPackageName());
		boot();
		for (String type : new String[] { "1", "2", "3" }) {
			final int sent = Integer.parseInt(type);
			// After the account come type, sender account, nickname, an empty field, content kind,
			// content, friend count, message count, time and voice duration.
			stub.push("10001", type, "10002", "小红", "", "1", "你好", "1", "1", "12:00", "0");
			// Each push is awaited before the next, so the broadcasts keep their order.
			waitUntil(() -> pushedTypes().size() == sent);
		}
		assertEquals(Arrays.asList(1, 2, 3), pushedTypes());
		// Between them, the three types set all three push flags.
		for (String flag : new String[] { "seduce_flag", "fans_flag", "kept_flag" }) {
			assertTrue(flag, PreferenceManager.getDefaultSharedPreferences(app).getBoolean(flag, false));
		}
		assertEquals(0, notifications().getActiveNotifications().length);
	}

	@Test
	public void notificationTellsTheSenderAndTheMessages() throws Exception {
		// With no app task at all, the notification opens SplashActivity to start the app.
		tasks(null);
		boot();
		stub.push("10001", "2", "10002", "小红", "", "1", "你好", "2", "3", "12:00", "0");
		Notification several = awaitNotification("小红");
		assertEquals("小红发来一条消息", shadowOf(several).getContentTitle().toString());
		// The push's friend count of 2 and message count of 3 produce this text.
		assertEquals("2个好友发来3条消息", shadowOf(several).getContentText().toString());
		assertEquals(SplashActivity.class.getName(), shadowOf(several.contentIntent).getSavedIntent().getComponent().getClassName());
		// The sender account and time of the last push are kept in preferences.
		assertEquals("10002", PrefUtils.getString(app, "push_account", ""));
		assertEquals("12:00", PrefUtils.getString(app, "push_msg_time", ""));

		tasks("com.other.app"); // the app runs behind another
		stub.push("10001", "1", "10003", "阿强", "", "1", "在吗", "1", "1", "12:01", "0");
		Notification single = awaitNotification("阿强");
		assertEquals("在吗", shadowOf(single).getContentText().toString());
		// With the app already running, the notification opens the main tabs instead.
		assertEquals(MainTabActivity.class.getName(), shadowOf(single.contentIntent).getSavedIntent().getComponent().getClassName());

		// Content kind 2 with a duration of 5 is shown as a voice label instead of the file name.
		stub.push("10001", "3", "10004", "小美", "", "2", "voice.amr", "1", "1", "12:02", "5");
		assertEquals("[语音]", shadowOf(awaitNotification("小美")).getContentText().toString());
	}

	@Test
	public void switchOffShowsNoNotification() throws Exception {
		// Setting push_msg_switch to false turns notifications off, while the message is still
		// processed.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("push_msg_switch", false).commit();
		tasks(null);
		boot();
		stub.push("10001", "1", "10002", "小红", "", "1", "你好", "1", "1", "12:00", "0");
		// The stored voice duration shows that the message was handled.
		waitUntil(() -> PrefUtils.getString(app, "push_msg_voice_duration", "").equals("0"));
		// A short pause gives a late notification time to appear before the check.
		Thread.sleep(300);
		assertEquals(0, notifications().getActiveNotifications().length);
	}
}
