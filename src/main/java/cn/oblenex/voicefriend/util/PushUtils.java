/*
 * Static helpers for the push side: a keyed hex encoding of text, field lookup in PacketCodec
 * packets, checks of the running tasks through ActivityManager, and the device's ANDROID_ID. None
 * of them keep state; every task check asks ActivityManager again.
 */
package cn.oblenex.voicefriend.util;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;

import java.nio.ByteBuffer;
import java.util.List;

import cn.oblenex.voicefriend.common.PacketCodec;

public class PushUtils {

	/**
	 * The servers' encoding of accounts (key 4) and passwords (key 0): each UTF-8 byte plus the key,
	 * as two hex digits. The server subtracts the key again.
	 */
	public static String encrypt(String text, int key) {
		StringBuilder out = new StringBuilder();
		for (byte b : text.getBytes(PacketCodec.UTF8)) {
			// With key 4, 'a' (0x61) becomes 65, so ab encodes as 6566; the mask wraps sums past
			// 0xff, so byte 0xfe plus 4 gives 02.
			out.append(String.format("%02x", (b + key) & 0xff));
		}
		return out.toString();
	}

	/** The text of field number index (0 is the message type) of a PacketCodec packet, or null. */
	public static String readField(byte[] packet, int index) {
		ByteBuffer buffer = ByteBuffer.wrap(packet);
		// Skips the 4-byte body length; the walk stops at the end of the array, not at that
		// length.
		buffer.position(4);
		for (int i = 0; buffer.remaining() >= 3; i++) {
			buffer.get();
			int length = buffer.getShort() & 0xffff;
			if (i == index) {
				// For a packet holding fields 1 and ab, index 1 skips 3+1 bytes from position 4
				// and then reads 2 bytes at offset 11.
				return new String(packet, buffer.position(), length, PacketCodec.UTF8);
			}
			// A stated length that runs past the array makes position throw rather than return
			// null.
			buffer.position(buffer.position() + length);
		}
		return null;
	}

	/** True when one of the app's own screens is in front. */
	public static boolean isInTalkView(Context context) {
		List<ActivityManager.RunningTaskInfo> tasks = getTasks(context);
		// Only the first task in the list is checked, and only by its top activity's package.
		return !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& context.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
	}

	/** True when the app has a running task. */
	public static boolean isAppRunning(Context context) {
		for (ActivityManager.RunningTaskInfo task : getTasks(context)) {
			if (task.baseActivity != null && context.getPackageName().equals(task.baseActivity.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	private static List<ActivityManager.RunningTaskInfo> getTasks(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return manager.getRunningTasks(100);
	}

	public static String getDeviceCode(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
