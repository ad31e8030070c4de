/*
 * Stand-in for the Tap for Tap ads SDK's interstitial (obfuscated as ai), which this build cannot have.
 * There is no ad network here, so no ad is ever ready.
 */
package com.tapfortap;

import android.app.Activity;

public class ai {
	/** Loads an interstitial for the activity. */
	public static ai a(Activity activity) {
		return new ai();
	}

	/** isReadyToShow */
	public boolean c() {
		return false;
	}

	/** show: there is never an ad to show. */
	public void a() {
	}
}
