/*
 * Stand-in for Google Analytics v2 (GoogleAnalytics), which this build cannot have.
 * It hands out trackers and keeps the app-wide opt-out that the Settings screen switches.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
	private static final GoogleAnalytics instance = new GoogleAnalytics();
	static volatile boolean appOptOut = false;

	public static GoogleAnalytics getInstance(Context context) {
		return instance;
	}

	/** Returns the tracker for a tracking id. */
	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	/** Sets the app-wide opt-out: no hit is recorded while it is on. */
	public void setAppOptOut(boolean optOut) {
		appOptOut = optOut;
	}
}
