package com.garlavio.wikilecturerPro;

import android.app.AlertDialog;
import android.preference.Preference;

class ClearHistoryListener implements Preference.OnPreferenceClickListener
{
	ClearHistoryListener(Preferences preferences)
	{
    	mSelf = preferences;
   	}

	@Override
	public boolean onPreferenceClick(Preference arg0)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mSelf);

		// Only the Yes button clears history; Cancel does nothing.
		alertDialogBuilder
			.setMessage(mSelf.getString(R.string.clear_history_confirm))
			.setCancelable(false)
			.setPositiveButton(mSelf.getString(android.R.string.yes), new ClearHistoryConfirmListener(this))
			.setNegativeButton(mSelf.getString(android.R.string.cancel), new NoOpClickListener(this));

		AlertDialog alertDialog = alertDialogBuilder.create();
		// Touching outside dismisses the dialog and leaves the history intact.
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		return true;
	}
	
	final Preferences mSelf;
}
