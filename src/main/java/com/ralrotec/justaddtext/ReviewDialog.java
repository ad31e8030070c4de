package com.ralrotec.justaddtext;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.ralrotec.justaddtext.util.Preferences;

/**
 * Activity to show a dialog to check if the user would be interested in
 * reviewing the app. If so, show a Google Play page or e-mail prompt.
 * 
 */
public class ReviewDialog extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_feedback);

		setTitle(R.string.reviewPrompt_title);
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

	/**
	 * Listener on the button to open the Google Play store app page. Will
	 * indicate that the user has been prompted and should not be bothered
	 * again.
	 */
	public void btnReviewNow_onClick(View view) {
		markPrompted();
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=com.ralrotec.justaddtext")));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getApplicationContext(),
					R.string.review_storeFailed, Toast.LENGTH_LONG).show();
		}

		EasyTracker.getTracker().sendEvent("ui_interaction", "button_clicked",
				"review", 2L);
		finish();
	}

	/**
	 * Listener on the button to offer a way to e-mail feedback.
	 */
	public void btnEmail_onClick(View view) {
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		sendIntent.setType("plain/text");
		sendIntent
				.setData(Uri
						.parse("mailto:feedback@app.example?subject=JustAddText%20Feedback"));

		try {
			startActivity(sendIntent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getApplicationContext(),
					R.string.review_emailFailed, Toast.LENGTH_LONG).show();
		}

		EasyTracker.getTracker().sendEvent("ui_interaction", "button_clicked",
				"email", 2L);
		finish();
	}

	/**
	 * Listener on the button to indicate that the user does not want to review
	 * JustAddText and that they shouldn't be bothered again.
	 */
	public void btnNever_onClick(View view) {
		markPrompted();
		EasyTracker.getTracker().sendEvent("ui_interaction", "button_clicked",
				"never", 0L);
		finish();
	}

	/**
	 * Listener on the button to indicate no response now, but the prompt should
	 * appear again later.
	 */
	public void btnLater_onClick(View view) {
		// We will need to be re-prompted
		EasyTracker.getTracker().sendEvent("ui_interaction", "button_clicked",
				"later", 1L);
		finish();
	}

	private void markPrompted() {
		Preferences prefs = new Preferences(getApplicationContext());
		prefs.putBoolean("disableReviewPrompt", true);
		prefs.apply();
	}
}
