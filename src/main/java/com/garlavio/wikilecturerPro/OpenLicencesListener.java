/*
 * Starts the Licences activity when its preference is clicked, using the Preferences activity both
 * as context and as launcher.
 */
package com.garlavio.wikilecturerPro;

import android.content.Intent;
import android.preference.Preference;

class OpenLicencesListener implements Preference.OnPreferenceClickListener
{
	OpenLicencesListener(Preferences preferences)
	{
		mPreferences	= preferences;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		Intent intentLicences = new Intent(mPreferences, Licences.class);
		mPreferences.startActivity(intentLicences);
		// Returning true tells the preference framework the click was handled.
		return true;
	}

	final Preferences mPreferences;
}
