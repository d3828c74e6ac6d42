/*
 * Stand-in for PrefUtils of the outside cn.ben.util library, which can't be had here: reads and
 * writes the app's default shared preferences, the same file that AppConfig uses.
 */
package cn.ben.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrefUtils {

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static void putString(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}
}
