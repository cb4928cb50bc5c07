/*
 * Runs the reset once the user confirms. It wipes every stored preference and reapplies the XML
 * defaults. It then sets the speech locale's default from the device and rebuilds the preference
 * screen.
 */
package com.garlavio.wikilecturerPro;

import android.content.DialogInterface;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Locale;

class ResetConfirmListener implements DialogInterface.OnClickListener
{
	ResetConfirmListener(ResetDefaultsListener resetDefaultsListener)
	{
		this.mParent = resetDefaultsListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		// commit() writes synchronously, so the store is empty before the defaults are reapplied.
		PreferenceManager.getDefaultSharedPreferences(mParent.mPreferences.getContext()).edit().clear().commit();
		// Passing true reapplies the defaults even if they were applied before.
		PreferenceManager.setDefaultValues(mParent.mPreferences.getContext(), R.xml.preferences, true);

		// Default speech locale is the device's "language country" pair
		ListPreference voices = (ListPreference) mParent.mPreferences.findPreference("speech_locale");
		// For example, a device set to English in the United States gives "en US".
		voices.setDefaultValue(Locale.getDefault().getLanguage() + " " + Locale.getDefault().getCountry());

		// Rebuild the preference screen from XML
		mParent.mPreferences.getPreferenceScreen().removeAll();
		mParent.mPreferences.addPreferencesFromResource(R.xml.preferences);
		// Runs the activity's setup again on the freshly inflated preferences.
		mParent.mPreferences.setupPreferences();
	    Log.i(Preferences.TAG,"Preferences reset to default");
	}
	
	final ResetDefaultsListener mParent;
}
