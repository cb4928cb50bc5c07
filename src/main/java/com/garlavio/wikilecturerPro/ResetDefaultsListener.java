package com.garlavio.wikilecturerPro;

import android.app.AlertDialog;
import android.preference.Preference;

class ResetDefaultsListener implements Preference.OnPreferenceClickListener
{
	ResetDefaultsListener(Preferences preferences)
	{
    	bSelf = preferences;
   	}

	@Override
	public boolean onPreferenceClick(Preference arg0)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(bSelf);

		// Only the Yes button resets anything; Cancel goes to a handler that does nothing.
		alertDialogBuilder
			.setMessage(bSelf.getString(R.string.restore_default_confirm))
			.setCancelable(false)
			.setPositiveButton(bSelf.getString(android.R.string.yes), new ResetConfirmListener(this))
			.setNegativeButton(bSelf.getString(android.R.string.cancel), new ResetCancelListener(this));

		AlertDialog alertDialog = alertDialogBuilder.create();
		// Touching outside dismisses the dialog without resetting.
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		return true;
	}
	
	final Preferences bSelf;
}
