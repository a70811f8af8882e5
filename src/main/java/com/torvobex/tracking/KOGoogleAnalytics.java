package com.torvobex.tracking;

import android.content.Context;
import android.util.Log;

/**
 * A plain stand-in for the analytics service (Google Analytics): writes each analytics event and
 * screen to the Android log; no analytics service is reached.
 */
public class KOGoogleAnalytics {
	private static final String TAG = "KOGoogleAnalytics";

	public KOGoogleAnalytics(Context context) {
	}

	public void trackEvent(String category, String action, String label, long value) {
		Log.i(TAG, "event " + category + "/" + action + "/" + label + "/" + value);
	}

	public void trackScreen(String screenName) {
		Log.i(TAG, "screen " + screenName);
	}
}
