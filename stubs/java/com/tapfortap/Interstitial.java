/*
 * Stand-in for the Tap for Tap ads SDK's interstitial, which this build cannot have.
 * There is no ad network here, so no ad is ever ready.
 */
package com.tapfortap;

import android.app.Activity;

public class Interstitial {
	/** Loads an interstitial for the activity. */
	public static Interstitial create(Activity activity) {
		return new Interstitial();
	}

	public boolean isReadyToShow() {
		return false;
	}

	/** There is never an ad to show. */
	public void show() {
	}
}
