/*
 * Stand-in for LogUtil of the outside cn.ben.util library, which can't be had here: writes the
 * app's log lines to the Android log.
 */
package cn.ben.util;

import android.util.Log;

public class LogUtil {

	public static void log(String message) {
		Log.d("voicefriend", message);
	}
}
