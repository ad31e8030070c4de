package com.ralrotec.justaddtext;

import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.ralrotec.justaddtext.util.Analytics;
import com.ralrotec.justaddtext.util.Preferences;

/**
 * Class run after an IAB purchase completes in the ProUpgradeAd activity.
 * 
 */
class PurchaseListener implements com.a.a.a.a.h {
	
	final ProUpgradeAd proUpgradeAd;
	
	PurchaseListener(ProUpgradeAd proUpgradeAd) {
		this.proUpgradeAd = proUpgradeAd;
	}

	@Override
	public void a(com.a.a.a.a.k result, com.a.a.a.a.m purchase) {
		if (result.b()) {
			
			// Record the change in a local preference
			Preferences prefs = new Preferences(proUpgradeAd.getApplicationContext());
			prefs.putBoolean("iap_proUpgrade", true);
			prefs.apply();
			
			// Tell the purchaser and record the transaction
			Toast.makeText(proUpgradeAd.getApplicationContext(), R.string.toast_proPurchased, Toast.LENGTH_SHORT).show();
			EasyTracker.getTracker().sendTransaction(Analytics.createTransaction(purchase));
			EasyTracker.getTracker().setStartSession(true);
			
			// Return back to the editor
			proUpgradeAd.finish();
		} else {
			Toast.makeText(proUpgradeAd.getApplicationContext(), R.string.toast_purchaseCancelled, Toast.LENGTH_SHORT).show();
		}
	}
}
