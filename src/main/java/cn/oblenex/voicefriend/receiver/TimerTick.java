/*
 * Counts the shared timer of VoiceFriendBroadcastReceiver one second at a time. Each run while
 * timerRunning is set adds one to elapsedSeconds and posts itself again after 1000 ms. When the
 * count reaches timerDuration it stops and opens RecommendDialogActivity, but only if the talk
 * view is showing.
 */
package cn.oblenex.voicefriend.receiver;

import android.content.Intent;

import cn.ben.util.LogUtil;
import cn.oblenex.voicefriend.util.PushUtils;
import cn.oblenex.voicefriend.ui.RecommendDialogActivity;

class TimerTick implements Runnable {

	final VoiceFriendBroadcastReceiver receiver;

	TimerTick(VoiceFriendBroadcastReceiver receiver) {
		this.receiver = receiver;
	}

	public void run() {
		if (VoiceFriendBroadcastReceiver.timerRunning) {
			VoiceFriendBroadcastReceiver.elapsedSeconds++;
			// For example, with timerDuration 60 the first run posted by startTimer brings the
			// count to 1 at once. The 60th run comes about 59 seconds later and ends the chain.
			if (VoiceFriendBroadcastReceiver.elapsedSeconds >= VoiceFriendBroadcastReceiver.timerDuration) {
				// Clears any copy still queued, so no further tick follows. If timerRunning is
				// false nothing is posted again, and the chain stops on its own.
				VoiceFriendBroadcastReceiver.handler.removeCallbacks(receiver.timerTask);
				if (PushUtils.isInTalkView(receiver.context)) {
					Intent i = new Intent(receiver.context,
							RecommendDialogActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					receiver.context.startActivity(i);
				}
			} else {
				VoiceFriendBroadcastReceiver.handler.postDelayed(receiver.timerTask, 1000);
			}
		}
		LogUtil.log("Timer >>>>>>>>>>>> " + VoiceFriendBroadcastReceiver.timerRunning);
		LogUtil.log("Timer >>>>>>>>>>>> " + VoiceFriendBroadcastReceiver.elapsedSeconds);
	}

}
