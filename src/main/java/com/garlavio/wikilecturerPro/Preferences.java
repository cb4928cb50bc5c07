/*
 * Builds the settings from the preferences XML and hooks the clear-history, restore-defaults and
 * licences entries to their click listeners. The service is bound in onResume and unbound in
 * onPause, so it stays bound only while the screen is in front. Resetting isBound makes each bind
 * get exactly one unbind.
 */
package com.garlavio.wikilecturerPro;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.garlavio.wikilecturerProservice.WikiLecturerService;

/**
 * Settings screen. The service is bound while it shows; the main screen and the service read the
 * changed values when they next load their settings.
 */
public class Preferences extends PreferenceActivity {

	static final String TAG = WikiLecturer.class.getSimpleName() + ": PREFERENCES";

	static WikiLecturerService service;
	boolean isBound = false;
	private ServiceConnection serviceConnection = new PreferencesServiceConnection(this);

	Context getContext() {
		return this;
	}

	@SuppressWarnings("deprecation")
	final void setupPreferences() {
		// findPreference looks the keys up in the loaded XML, so this must run after
		// addPreferencesFromResource, as onCreate does.
		findPreference("clear_history").setOnPreferenceClickListener(new ClearHistoryListener(this));
		findPreference("restore_defaults").setOnPreferenceClickListener(new ResetDefaultsListener(this));
		findPreference("licences").setOnPreferenceClickListener(new OpenLicencesListener(this));
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		setupPreferences();
	}

	@Override
	protected void onResume() {

		super.onResume();
		bindService(new Intent(this, WikiLecturerService.class), serviceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {

		super.onPause();
		if (isBound) {
			unbindService(serviceConnection);
			isBound = false;
		}
	}
}
