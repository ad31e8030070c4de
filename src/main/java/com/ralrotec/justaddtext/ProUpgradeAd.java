package com.ralrotec.justaddtext;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Activity to present a Play Store IAB prompt for the special pro_upgrade SKU.
 */
public class ProUpgradeAd extends Activity {

	com.a.a.a.a.d iabHelper;
	boolean iabReady = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pro_ad);
		setupIabHelper();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		if (iabHelper != null) {
			iabReady = false;
			iabHelper.b();
			iabHelper = null;
		}
		super.onDestroy();
	}

	/**
	 * Initialize the IAB helper object and start its setup.
	 */
	private void setupIabHelper() {
		iabHelper = new com.a.a.a.a.d(this, com.a.a.a.a.d.a());
		iabHelper.a(new IabSetupListener(ProUpgradeAd.this));
	}

	/**
	 * Listener on the button to close this activity.
	 */
	public void btnClose_onClick(View v) {
		finish();
	}

	/**
	 * Listener on the button to launch a purchase flow for the pro upgrade SKU.
	 */
	public void btnUpgrade_onClick(View v) {
		com.a.a.a.a.h iabPurchaseListener = new PurchaseListener(
				ProUpgradeAd.this);

		if (this.iabReady && this.iabHelper != null) {
			try {
				iabHelper.a(this, "justaddtext.pro_upgrade", 2,
						iabPurchaseListener, "");
			} catch (IllegalStateException e) {
				Toast.makeText(getApplicationContext(),
						R.string.playStore_connectFailed, Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					R.string.playStore_connectFailed, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!iabHelper.a(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
