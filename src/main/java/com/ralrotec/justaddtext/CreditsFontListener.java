package com.ralrotec.justaddtext;

import android.view.View;

import com.ralrotec.justaddtext.scrap.LicensedFontInfo;
import com.ralrotec.justaddtext.util.CreditsListener;

/**
 * Class to receive messages from a CreditsLoader task, passing them back to the
 * Credits activity.
 * 
 */
class CreditsFontListener implements CreditsListener {

	final Credits credits;

	CreditsFontListener(Credits credits) {
		this.credits = credits;
	}

	@Override
	public void onFinished() {
		credits.progressBar.setVisibility(View.GONE);
		credits.fontLoadTask = null;
	}

	@Override
	public void onCreditFound(LicensedFontInfo font) {
		credits.addFontCredit(font);
	}
}
