/*
 * Stand-in for Google Analytics v2's EasyTracker, which this build cannot have.
 * Activity starts and stops become screen hits of the shared Tracker.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
	private static final EasyTracker instance = new EasyTracker();
	private static final Tracker tracker = new Tracker("UA-00000000-0");

	public static EasyTracker getInstance() {
		return instance;
	}

	public static Tracker getTracker() {
		return tracker;
	}

	public void setContext(Context context) {
	}

	public void activityStart(Activity activity) {
		tracker.send("screen " + activity.getClass().getSimpleName() + " start");
	}

	public void activityStop(Activity activity) {
		tracker.send("screen " + activity.getClass().getSimpleName() + " stop");
	}
}
