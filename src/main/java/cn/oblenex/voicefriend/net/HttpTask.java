/*
 * Supplies HelpCallback with coordinates. The background step picks the newest last-known fix
 * among the enabled providers, and the main-thread step passes it on as decimal strings.
 */
package cn.oblenex.voicefriend.net;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import cn.oblenex.voicefriend.ui.HelpCallback;

/**
 * Finds the device's last known location off the main thread, then hands longitude and latitude
 * to the callback on the main thread. It starts as soon as it is made.
 */
public class HttpTask extends AsyncTask<Void, Void, Location> {

	private final HelpCallback callback;
	private final Context context;

	public HttpTask(HelpCallback callback, Context context) {
		this.callback = callback;
		this.context = context;
		// Constructing the task runs it, so callers must not call execute again; AsyncTask throws
		// on a second run.
		execute();
	}

	@Override
	protected Location doInBackground(Void... unused) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		for (String provider : manager.getProviders(true)) {
			Location fix = manager.getLastKnownLocation(provider);
			// A later getTime wins, so a fix at time 5 replaces one at time 1 whatever order the
			// providers come in.
			if (fix != null && (location == null || fix.getTime() > location.getTime())) {
				location = fix;
			}
		}
		return location;
	}

	@Override
	protected void onPostExecute(Location location) {
		if (location == null) {
			// With no enabled provider or no fix, both values are null and the callback still
			// runs.
			callback.onLocation(null, null);
		} else {
			callback.onLocation(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()));
		}
	}
}
