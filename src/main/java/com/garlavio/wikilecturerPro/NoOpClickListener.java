/*
 * Dialog click listener with an empty body, so pressing its button only closes the dialog.
 */
package com.garlavio.wikilecturerPro;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

	final ClearHistoryListener owner;

	NoOpClickListener(ClearHistoryListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {}
}
