package com.selvovel.iphone.slide.unlock;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Writes lockSound and vibrate to the default shared preferences, where MainActivity reads them,
 * and opens ThemesActivity.
 */
public class SettingsActivity extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
