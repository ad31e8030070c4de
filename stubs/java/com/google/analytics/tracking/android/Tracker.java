/*
 * Stand-in for Google Analytics v2's tracker, which this build cannot have.
 * There is no analytics server here: each hit is written to the device log, unless the user opted out.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	private final String trackingId;
	private final String[] customDimensions = new String[21];
	private boolean startSession = false;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	void send(String hit) {
		if (GoogleAnalytics.appOptOut) return;
		StringBuilder line = new StringBuilder(trackingId).append(' ').append(hit);
		for (int i = 1; i < customDimensions.length; i++)
			if (customDimensions[i] != null) line.append(" cd").append(i).append('=').append(customDimensions[i]);
		if (startSession) line.append(" session=start");
		startSession = false;
		Log.i("Analytics", line.toString());
	}

	public void sendEvent(String category, String action, String label, Long value) {
		send("event " + category + '/' + action + '/' + label + '/' + value);
	}

	public void setCustomDimension(int index, String value) {
		customDimensions[index] = value;
	}

	/** Sends an e-commerce transaction. */
	public void sendTransaction(Transaction transaction) {
		send("transaction " + transaction);
	}

	/** Starts a new session with the next hit. */
	public void setStartSession(boolean startSession) {
		this.startSession = startSession;
	}
}
