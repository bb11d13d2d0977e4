/*
 * Builds its screen from the preferences XML resource through the deprecated activity API, which
 * is why the deprecation warning is suppressed.
 */
package com.solnelin.rsto;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the settings that the pages read when they resume.
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
