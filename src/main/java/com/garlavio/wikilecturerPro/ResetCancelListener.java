/*
 * Handles the Cancel button of the reset-defaults dialog; it does nothing, so only the dialog
 * closes.
 */
package com.garlavio.wikilecturerPro;

import android.content.DialogInterface;

class ResetCancelListener implements DialogInterface.OnClickListener
{
	ResetCancelListener(ResetDefaultsListener resetDefaultsListener)
	{
		this.mParent = resetDefaultsListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		// NO-OP
	}
	
	final ResetDefaultsListener mParent;
}
