package com.garlavio.wikilecturerPro;

import android.content.Intent;
import android.preference.Preference;

class OpenLicencesListener implements Preference.OnPreferenceClickListener
{
	OpenLicencesListener(Preferences preferences)
	{
		mSelf	= preferences;
	}

	@Override
	public boolean onPreferenceClick(Preference arg0)
	{
		// Opens the Licences screen; returning true marks the click as handled.
		Intent intentLicences = new Intent(mSelf, Licences.class);
		mSelf.startActivity(intentLicences);
		return true;
	}

	final Preferences mSelf;
}
