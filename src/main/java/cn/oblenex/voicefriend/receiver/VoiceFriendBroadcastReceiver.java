package cn.oblenex.voicefriend.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.oblenex.voicefriend.service.PushService;

public class VoiceFriendBroadcastReceiver extends BroadcastReceiver {

	public static int receiverCount = 0;

	Context context;

	/**
	 * Timer state is static so that TimerTick reads the same flag and counter, and a STOP_TIMER
	 * handled by any receiver instance clears the flag the tick checks. The handler is shared too,
	 * so a START_TIMER ends the chain that any instance left pending.
	 */
	static boolean timerRunning;
	static int timerDuration;
	static int elapsedSeconds;
	static final Handler handler = new Handler();
	Runnable timerTask = new TimerTick(this);

	private void startTimer() {
		timerRunning = true;
		elapsedSeconds = 0;
		handler.removeCallbacksAndMessages(null);
		handler.post(timerTask);
	}

	private void stopTimer() {
		timerRunning = false;
		handler.removeCallbacks(timerTask);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		String action = intent.getAction();
		if (action.equals("voicefriend.intent.action.START_TIMER")) {
			// Without the extra the duration is 60 ticks, roughly one minute at one tick per
			// second.
			timerDuration = intent.getIntExtra("timer_num", 60);
			startTimer();
		} else if (action.equals("voicefriend.intent.action.STOP_TIMER")) {
			stopTimer();
		} else if (action.equals("android.intent.action.BOOT_COMPLETED")) {
			this.context.startService(new Intent(this.context,PushService.class));
		}
	}
}
