/*
 * Passes the clicked dialog item's index straight to the service's gotoSection, so the item order
 * must match the section numbering.
 */
package com.garlavio.wikilecturerPro;

import android.content.DialogInterface;

class ChoiceDialogListener implements DialogInterface.OnClickListener {

	private final WikiLecturer lecturer;

	ChoiceDialogListener(WikiLecturer lecturer) {

		this.lecturer = lecturer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		WikiLecturer.service.gotoSection(which);
	}
}
