package com.ralrotec.justaddtext;

/**
 * Class to be run after the IAB Helper is set up. Marks the helper as ready on
 * success, otherwise drops it.
 * 
 */
class IabSetupListener implements com.a.a.a.a.i {

	final ProUpgradeAd proUpgradeAd;

	IabSetupListener(ProUpgradeAd proUpgradeAd) {
		this.proUpgradeAd = proUpgradeAd;
	}

	@Override
	public void a(com.a.a.a.a.k result) {
		if (result.b()) {
			proUpgradeAd.iabReady = true;
		} else {
			proUpgradeAd.iabHelper = null;
		}
	}
}
