/*
 * Stand-in for Google Analytics v2's obfuscated GoogleAnalytics entry point (ap), which this build cannot have.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class ap {
	private static final ap instance = new ap();

	public static ap a(Context context) {
		return instance;
	}

	/** Returns the tracker for a tracking id. */
	public Tracker a(String trackingId) {
		return new Tracker(trackingId);
	}
}
