/*
 * Handles the MINA session events for the push-center connection that PushService.connect opens.
 * Each message is copied into a byte array and split into indexed fields with PushUtils.readField.
 * For types 1 to 3 the fields are saved to preferences. The user is then told either through the
 * talk view or through a system notification built from those saved values. Session errors and
 * closes are passed back to PushService as handler codes 300 and 200, which start an address
 * lookup or a new connection.
 */
package cn.oblenex.voicefriend.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.ben.util.PrefUtils;
import cn.oblenex.voicefriend.R;
import cn.oblenex.voicefriend.common.ApiConstants;
import cn.oblenex.voicefriend.common.AppConfig;
import cn.oblenex.voicefriend.util.PushUtils;
import cn.oblenex.voicefriend.ui.MainTabActivity;
import cn.oblenex.voicefriend.ui.PushMsgDialogActivity;
import cn.oblenex.voicefriend.ui.SplashActivity;

import java.io.IOException;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushMessageHandler extends IoHandlerAdapter implements
		ApiConstants {
	private static Logger log = LoggerFactory
			.getLogger(PushMessageHandler.class);
	private Context context;
	private NotificationManager notificationManager;
	private Handler handler;
	/**
	 * Static, so each handler built on a reconnect overwrites the shared instance. It is used to
	 * raise the per-type flags while the talk view is showing.
	 */
	private static AppConfig appConfig;

	/**
	 * While the talk view is showing, true sends a broadcast to that view and false launches
	 * PushMsgDialogActivity instead.
	 */
	static boolean useBroadcast = true;
	/**
	 * One fixed id, so each new notification replaces the previous one instead of stacking.
	 */
	static int notificationId = 1000;

	@Override
	public void exceptionCaught(IoSession iosession, Throwable throwable)
			throws Exception {
		log.debug("exceptionCaught...", throwable);
		// Asks PushService, through code 300, to query the push-center address again. The result
		// is saved to preferences, where the next connect reads it.
		handler.sendEmptyMessage(300);

	}

	public PushMessageHandler(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		appConfig = AppConfig.getInstance(context);
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void messageReceived(IoSession iosession, Object message)
			throws Exception {
		log.debug("消息接收..." + message.toString());

		IoBuffer msg = (IoBuffer) message;
		// Copies the buffer's bytes up to its limit so that fields can be picked by index.
		byte[] msgBytes = new byte[msg.limit()];
		msg.get(msgBytes);

		// Field 0 must parse as an integer. Types other than 1, 2 and 3 match no case, so nothing
		// is saved or shown.
		int msgType = Integer.parseInt(PushUtils.readField(msgBytes, 0));
		log.debug("消息类型=" + msgType);
		switch (msgType) {
		case 1:
			// Saved before anything is shown, because showNotification reads these values back
			// from preferences.
			saveMessageFields(msgBytes);
			if (PushUtils.isInTalkView(context)) {
				// 如果在会话界面，
				if (useBroadcast) {
					// 使用广播方式发送一个通知给对话页
					Intent i = new Intent();
					// The broadcast carries the message type, and the flag set after it depends on
					// the type: seduce for 1, fans for 2, kept for 3.
					i.setAction("com.broadcast.PUSHMSG");
					i.putExtra("com.broadcast.PUSHMSG_TYPE", 1);
					context.sendBroadcast(i);
					appConfig.setSeduceFlag(true);
					log.debug("发送广播com.broadcast.PUSHMSGSEDUCE");
				} else {
					// 如果不使用广播的方式，则使用Activity模拟弹出框
					Intent mainIntent = new Intent(context,
							PushMsgDialogActivity.class);
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mainIntent);
				}
			} else {
				// Outside the talk view, a notification appears unless push_msg_switch has been
				// set to false. It defaults to true.
				boolean showMessage = PrefUtils.getBoolean(context, "push_msg_switch", true);
				if (showMessage) {
					showNotification();
				}
			}
			break;
		case 2:
			saveMessageFields(msgBytes);
			if (PushUtils.isInTalkView(context)) {
				// 如果在会话界面，
				if (useBroadcast) {
					// 使用广播方式发送一个通知给对话页
					Intent i = new Intent();
					i.setAction("com.broadcast.PUSHMSG");
					i.putExtra("com.broadcast.PUSHMSG_TYPE", 2);
					context.sendBroadcast(i);
					appConfig.setFansFlag(true);
					log.debug("发送广播com.broadcast.PUSHMSGFANS");
				} else {
					// 如果不使用广播的方式，则使用Activity模拟弹出框
					Intent mainIntent = new Intent(context,
							PushMsgDialogActivity.class);
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mainIntent);
				}
			} else {
				boolean showMessage = PrefUtils.getBoolean(context, "push_msg_switch", true);
				if (showMessage) {
					showNotification();
				}
			}
			break;
		case 3:
			saveMessageFields(msgBytes);
			if (PushUtils.isInTalkView(context)) {
				// 如果在会话界面，
				if (useBroadcast) {
					// 使用广播方式发送一个通知给对话页
					Intent i = new Intent();
					i.setAction("com.broadcast.PUSHMSG");
					i.putExtra("com.broadcast.PUSHMSG_TYPE", 3);
					context.sendBroadcast(i);
					appConfig.setKeptFlag(true);
					log.debug("发送广播com.broadcast.PUSHMSGKEPT");
				} else {
					// 如果不使用广播的方式，则使用Activity模拟弹出框
					Intent mainIntent = new Intent(context,
							PushMsgDialogActivity.class);
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mainIntent);
				}
			} else {
				boolean showMessage = PrefUtils.getBoolean(context, "push_msg_switch", true);
				if (showMessage) {
					showNotification();
				}
			}
			break;
		}
	}

	/**
	 * 获取推送的详细信息并保存
	 */
	private void saveMessageFields(byte[] msgBytes) {
		// Each push overwrites the values under these keys, so only the latest message's fields
		// are kept.
		PrefUtils.putString(context, "push_account", PushUtils.readField(msgBytes, 1));
		PrefUtils.putString(context, "push_nickname", PushUtils.readField(msgBytes, 2));
		PrefUtils.putString(context, "push_msg_type", PushUtils.readField(msgBytes, 4));
		PrefUtils.putString(context, "push_msg_content", PushUtils.readField(msgBytes, 5));
		PrefUtils.putString(context, "puhs_user_count", PushUtils.readField(msgBytes, 6));
		PrefUtils.putString(context, "push_msg_count", PushUtils.readField(msgBytes, 7));
		PrefUtils.putString(context, "push_msg_time", PushUtils.readField(msgBytes, 8));
		PrefUtils.putString(context, "push_msg_voice_duration", PushUtils.readField(msgBytes, 9));
	}

	@Override
	public void sessionClosed(IoSession iosession) throws Exception {
		super.sessionClosed(iosession);
		log.debug("sessionClosed...");
		// Closes the session at once and posts code 200 with a 30-second delay, so PushService
		// reconnects 30 seconds after each close.
		iosession.close(true);
		handler.sendEmptyMessageDelayed(200, 30000);
	}

	@Override
	public void sessionCreated(IoSession iosession) {
		log.debug("sessionCreated...");
	}

	/**
	 * 显示Notification
	 */
	private void showNotification() {
		String username = PrefUtils.getString(context, "push_nickname", "");
		// The title is the stored nickname with a fixed suffix appended.
		username += "发来一条消息";
		String content = "[语音]";
		String userCount = PrefUtils.getString(context, "puhs_user_count", "");
		String msgCount = PrefUtils.getString(context, "push_msg_count", "");
		// With push_msg_count "3" and puhs_user_count "2", the content becomes
		// push_message_template filled with "2" and "3".
		if (Integer.parseInt(msgCount) > 1) {
			content = String.format(
					context.getString(R.string.push_message_template),
					userCount, msgCount);
		} else {
			// For a single message, push_msg_type 1 shows the stored text content. Any other type
			// keeps the voice placeholder.
			int msgType = Integer.parseInt(PrefUtils.getString(context, "push_msg_type", ""));
			if (msgType == 1) {
				content = PrefUtils.getString(context, "push_msg_content", "");
			}
		}

		Notification notification = new Notification(
				R.drawable.ic_menu_notification, username,
				0L);
		// Auto-cancel removes the notification when it is tapped, and the default sound plays when
		// it is posted.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;

		Intent intent;
		// A running app is brought forward at MainTabActivity. Otherwise the app starts from
		// SplashActivity, and the form extra tells each target the case.
		if (PushUtils.isAppRunning(context)) {
			// 程序在运行
			intent = new Intent(context, MainTabActivity.class);
			intent.putExtra("form", "notif_old");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		} else {
			// 程序没有运行，需要启动Sp程序
			intent = new Intent(context, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("form", "notif_new");
		}
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so a tap carries the newest target and form value.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, username, content,
				pendingIntent);
		notificationManager.notify(notificationId, notification);
	}
}
