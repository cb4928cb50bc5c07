/*
 * Asks for confirmation before restoring the default settings. Yes goes to ResetConfirmListener,
 * which reaches the Preferences activity through this object's field. Cancel goes to
 * ResetCancelListener.
 */
package com.garlavio.wikilecturerPro;

import android.app.AlertDialog;
import android.preference.Preference;

class ResetDefaultsListener implements Preference.OnPreferenceClickListener
{
	ResetDefaultsListener(Preferences preferences)
	{
    	mPreferences = preferences;
   	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mPreferences);

		// The back key cannot close this dialog, but touching outside it can, and neither runs the
		// reset.
		alertDialogBuilder
			.setMessage(mPreferences.getString(R.string.restore_default_confirm))
			.setCancelable(false)
			.setPositiveButton(mPreferences.getString(android.R.string.yes), new ResetConfirmListener(this))
			.setNegativeButton(mPreferences.getString(android.R.string.cancel), new ResetCancelListener(this));

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		// Returning true reports the click as handled.
		return true;
	}
	
	final Preferences mPreferences;
}
