/*
 * Dialog button handler that does nothing, for buttons whose only effect is closing the dialog.
 */
package com.garlavio.wikilecturerPro;

import android.content.DialogInterface;

class EmptyDialogListener implements DialogInterface.OnClickListener {

	private final WikiLecturer lecturer;

	EmptyDialogListener(WikiLecturer lecturer) {

		this.lecturer = lecturer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {/* no op*/}
}
