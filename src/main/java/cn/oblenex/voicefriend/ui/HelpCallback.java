/*
 * Stores the coordinates on the help-me screen before sending them, so the screen holds them
 * whether or not the request succeeds.
 */
package cn.oblenex.voicefriend.ui;

import cn.oblenex.voicefriend.common.ApiRequests;

/**
 * Takes the location that HttpTask found, keeps it on the help-me screen and reports it
 * (request 44), whose reply comes back to the screen's onActionResult.
 */
public class HelpCallback {

	final HelpMeActivity activity;

	public HelpCallback(HelpMeActivity activity) {
		this.activity = activity;
	}

	public void onLocation(String longitude, String latitude) {
		activity.longitude = longitude;
		activity.latitude = latitude;
		// Null coordinates from HttpTask are stored and sent unchanged.
		ApiRequests.reportLocation(activity.context, activity, longitude, latitude);
	}
}
