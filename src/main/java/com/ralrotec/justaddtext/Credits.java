package com.ralrotec.justaddtext;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.ralrotec.justaddtext.scrap.LicensedFontInfo;
import com.ralrotec.justaddtext.util.CreditsLoader;

public class Credits extends Activity {

	private AssetManager assetManager;
	View progressBar;

	private String apacheLicense;
	private String openFontLicense;
	private String copyrightSymbol;
	private String reservedNames;

	private MovementMethod linkMovement = LinkMovementMethod.getInstance();
	private ViewGroup fontCreditsBox;

	CreditsLoader fontLoadTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credits);

		// Expand the dialog to fill the screen where possible
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);

		setTitle(R.string.credits_title);

		assetManager = getAssets();

		// Load the license strings from resources
		loadLicenseStrings();

		// Get a handle to the progress indicator shown while fonts load
		progressBar = findViewById(R.id.progressBar);

		// Add the PNGJ credits text
		TextView txtPngjLicense = (TextView) findViewById(R.id.txtPngjLicense);
		txtPngjLicense.setText(Html.fromHtml(apacheLicense));
		Linkify.addLinks(txtPngjLicense, Linkify.ALL);
		txtPngjLicense.setMovementMethod(linkMovement);

		// Add the Google license text
		TextView txtGoogleLicense = (TextView) findViewById(R.id.txtGoogleLicense);
		txtGoogleLicense.setText(Html.fromHtml(apacheLicense));
		Linkify.addLinks(txtGoogleLicense, Linkify.ALL);
		txtGoogleLicense.setMovementMethod(linkMovement);

		// Get a handle to the list of font credit boxes
		fontCreditsBox = (ViewGroup) findViewById(R.id.fontCreditsBox);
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

	// Begin reading fonts and populating the credits box when the activity is
	// brought to the foreground
	@Override
	protected void onResume() {
		super.onResume();
		startFontLoading();
	}

	// If we're pausing before loading all the fonts, stop loading the fonts
	@Override
	protected void onPause() {
		if (fontLoadTask != null) {
			fontLoadTask.setListener(null);
			fontLoadTask.cancel(false);
			fontLoadTask = null;
		}
		super.onPause();
	}

	private void loadLicenseStrings() {
		apacheLicense = getString(R.string.apache_license);
		openFontLicense = getString(R.string.openFont_license);
		copyrightSymbol = getString(R.string.copyright_symbol);
		reservedNames = getString(R.string.font_reservedNames);
	}

	// Start a new font loading task
	private void startFontLoading() {
		fontCreditsBox.removeAllViews();
		fontLoadTask = new CreditsLoader(this);
		fontLoadTask.setListener(new CreditsFontListener(this));
		fontLoadTask.execute((Void) null);
	}

	/**
	 * Method called from the CreditsLoader as each font is discovered and
	 * analyzed. This method will inflate a new font_credit view for each.
	 * License string will be resolved to HTML and made into links where
	 * possible.
	 */
	final void addFontCredit(LicensedFontInfo fontInfo) {
		// Create a new font credit box to hold this font's credits
		View fontCreditView = getLayoutInflater().inflate(
				R.layout.font_credit, fontCreditsBox, false);

		// Add the font name to the box, drawn in the font itself
		TextView templateFontName = (TextView) fontCreditView
				.findViewById(R.id.txtFontName);
		templateFontName.setText("* " + fontInfo.fontName + " *");
		templateFontName.setTypeface(Typeface.createFromAsset(assetManager,
				fontInfo.fontFile));

		// Fill in the copyright info
		TextView templateCopyright = (TextView) fontCreditView
				.findViewById(R.id.txtCopyright);
		templateCopyright.setText(copyrightSymbol + fontInfo.copyright);

		// Fill in the reserved names info, if we have any, otherwise hide that
		// line
		TextView templateReservedNames = (TextView) fontCreditView
				.findViewById(R.id.txtReservedNames);
		if (fontInfo.reservedNames == null) {
			templateReservedNames.setVisibility(View.GONE);
		} else {
			templateReservedNames.setText(reservedNames
					+ fontInfo.reservedNames);
		}

		// Determine which license text we should add
		TextView templateLicense = (TextView) fontCreditView
				.findViewById(R.id.txtLicense);
		switch (fontInfo.license) {
		case 1: {
			templateLicense.setText(Html.fromHtml(openFontLicense));
			break;
		}
		case 2: {
			templateLicense.setText(Html.fromHtml(apacheLicense));
			break;
		}
		default:
		}

		// Add links to any recognized URLs
		Linkify.addLinks(templateLicense, Linkify.ALL);
		templateLicense.setMovementMethod(linkMovement);

		// The font credits box is ready to add to the list
		fontCreditsBox.addView(fontCreditView);
	}
}
