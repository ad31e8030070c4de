package com.ralrotec.justaddtext;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.ralrotec.justaddtext.util.Preferences;

/**
 * Activity to show a getting started dialog.
 * 
 */
public class GettingStarted extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_getting_started);

		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		setTitle(R.string.help_title);
	}

	@Override
	protected void onDestroy() {

		// Stop showing this dialog if the user unchecked the box
		CheckBox chkShowAgain = (CheckBox) findViewById(R.id.chkShowAgain);
		if (!chkShowAgain.isChecked()) {
			Preferences prefs = new Preferences(this);
			prefs.putBoolean("showGettingStarted", false);
			prefs.apply();
		}

		super.onDestroy();
	}

}
