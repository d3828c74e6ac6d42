package cn.oblenex.voicefriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.oblenex.voicefriend.ui.MainTabActivity;
import cn.oblenex.voicefriend.ui.RecommendDialogActivity;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void appInFront() {
		// Makes MainTabActivity the top activity of the only running task, so code that asks
		// ActivityManager for the front task sees the app there.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainTabActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	private static void tick(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void startTimerOpensTheRecommendDialogAfterSixtyTicks() {
		app.sendBroadcast(new Intent("voicefriend.intent.action.START_TIMER"));
		// With no timer_num extra, nothing has started after 58 seconds, and the dialog has
		// started after 59.
		tick(58);
		assertNull(shadowOf(app).getNextStartedActivity());
		tick(1);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(RecommendDialogActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void startTimerAgainRestartsTheCount() {
		app.sendBroadcast(new Intent("voicefriend.intent.action.START_TIMER").putExtra("timer_num", 3));
		tick(1);
		// This restart comes at t=1 and the final check expects the dialog at t=3, two seconds
		// later. The null check at t=2 shows that the first count, begun at t=0, did not fire by
		// itself.
		app.sendBroadcast(new Intent("voicefriend.intent.action.START_TIMER").putExtra("timer_num", 3));
		tick(1);
		assertNull(shadowOf(app).getNextStartedActivity());
		tick(1);
		assertEquals(RecommendDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void stopTimerStopsTheTicks() {
		app.sendBroadcast(new Intent("voicefriend.intent.action.START_TIMER").putExtra("timer_num", 3));
		tick(1);
		app.sendBroadcast(new Intent("voicefriend.intent.action.STOP_TIMER"));
		// Five seconds is well past the point where a count of 3 started at t=0 would end, so a
		// stop that failed would show up as a started activity.
		tick(5);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
