/*
 * Reads account, device and profile settings from the default SharedPreferences and writes three
 * push flags back, through one shared instance per application context. Every getter falls back to
 * an empty string or false when its key was never stored, so callers see blanks rather than null.
 */
package cn.oblenex.voicefriend.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.oblenex.voicefriend.R;

/**
 * The app's settings, kept in the same preferences that PrefUtils reads and writes.
 */
public class AppConfig {

	/**
	 * Shared across callers, and replaced whenever a caller's application context differs from the
	 * one it holds.
	 */
	private static AppConfig instance;

	private final Context context;
	private final SharedPreferences prefs;

	private AppConfig(Context context) {
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static synchronized AppConfig getInstance(Context context) {
		Context application = context.getApplicationContext();
		// Storing the application context rather than the caller's keeps no activity alive; a
		// different application context yields a fresh instance over its own preferences.
		if (instance == null || instance.context != application) {
			instance = new AppConfig(application);
		}
		return instance;
	}

	public String getAccount() {
		return prefs.getString("account", "");
	}

	public String getPassword() {
		return prefs.getString("password", "");
	}

	public String getImsi() {
		return prefs.getString("imsi", "");
	}

	public String getImei() {
		return prefs.getString("imei", "");
	}

	public String getCid() {
		return prefs.getString("cid", "");
	}

	public String getPid() {
		return prefs.getString("pid", "");
	}

	public String getVersion() {
		return prefs.getString("version", "");
	}

	public String getPhoneNumber() {
		return prefs.getString("phone_number", "");
	}

	public boolean isInfoCompleted() {
		return prefs.getBoolean("info_completed", false);
	}

	/** "#"-separated; the first hint is shown, so a fresh install gets the built-in one. */
	public String getMaleHints() {
		// The resource default applies only when the key is absent; a stored empty string comes
		// back as empty.
		return prefs.getString("male_hints", context.getString(R.string.male_hint));
	}

	public String getFemaleHints() {
		return prefs.getString("female_hints", context.getString(R.string.female_hint));
	}

	public void setSeduceFlag(boolean flag) {
		// commit writes synchronously before returning, so a reader right after sees the new flag.
		prefs.edit().putBoolean("seduce_flag", flag).commit();
	}

	public void setFansFlag(boolean flag) {
		prefs.edit().putBoolean("fans_flag", flag).commit();
	}

	public void setKeptFlag(boolean flag) {
		prefs.edit().putBoolean("kept_flag", flag).commit();
	}
}
