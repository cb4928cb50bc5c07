/*
 * Shows a confirmation dialog when the clear-history preference is clicked. Yes runs the
 * clear-history confirm listener, and Cancel runs a click listener that is also handed this
 * object.
 */
package com.garlavio.wikilecturerPro;

import android.app.AlertDialog;
import android.preference.Preference;

class ClearHistoryListener implements Preference.OnPreferenceClickListener
{
	ClearHistoryListener(Preferences preferences)
	{
    	mPreferences = preferences;
   	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		// The Preferences activity serves as the dialog's context and as the source of its
		// strings.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mPreferences);

		// setCancelable(false) stops the back key from closing the dialog, while touching outside
		// still closes it without clearing anything.
		alertDialogBuilder
			.setMessage(mPreferences.getString(R.string.clear_history_confirm))
			.setCancelable(false)
			.setPositiveButton(mPreferences.getString(android.R.string.yes), new ClearHistoryConfirmListener(this))
			.setNegativeButton(mPreferences.getString(android.R.string.cancel), new NoOpClickListener(this));

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		// Returning true reports the click as handled.
		return true;
	}
	
	final Preferences mPreferences;
}
