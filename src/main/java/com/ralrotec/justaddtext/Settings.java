package com.ralrotec.justaddtext;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.ralrotec.justaddtext.util.Preferences;

/**
 * Activity to show the app preferences.
 * 
 */
public class Settings extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	// Override onCreate to populate the layout
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		Preferences preferences = new Preferences(getApplicationContext());
		int sizeMode = Integer.parseInt(preferences.getString(
				"pref_saveSizeMode", ""));

		// Show the selected save size mode as the summary
		String[] sizeModeNames = getResources().getStringArray(
				R.array.pref_saveSizeModes_entries);
		findPreference("pref_saveSizeMode").setSummary(
				sizeModeNames[sizeMode]);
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

	// Register to receive preference changes when foregrounded
	@Override
	protected void onResume() {
		super.onResume();
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.registerOnSharedPreferenceChangeListener(this);
	}

	// Unregister from preference changes when hidden
	@Override
	protected void onPause() {
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	/**
	 * Updates the save size summary or the analytics setting when a preference
	 * changes.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {

		if (key.equals("pref_saveSizeMode")) {
			int sizeMode = Integer.parseInt(sharedPreferences
					.getString(key, ""));

			// Show the selected save size mode as the summary
			String[] sizeModeNames = getResources().getStringArray(
					R.array.pref_saveSizeModes_entries);
			findPreference(key).setSummary(sizeModeNames[sizeMode]);
		} else if (key.equals("pref_analyticsEnabled")) {
			// Disable GA if the user requested
			boolean disableGa = !sharedPreferences.getBoolean(key, true);
			GoogleAnalytics.getInstance(this).setAppOptOut(disableGa);
		}
	}
}
