/*
 * Exit confirmation handler that stops the shared playback service and moves the app's task to the
 * background instead of finishing the activity.
 */
package com.garlavio.wikilecturerPro;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {

	private final WikiLecturer lecturer;

	ExitDialogListener(WikiLecturer lecturer) {

		this.lecturer = lecturer;
	}

	public void onClick(DialogInterface dialog, int id) {

		WikiLecturer.service.stopSelf();
		lecturer.moveTaskToBack(true);
	}
}
