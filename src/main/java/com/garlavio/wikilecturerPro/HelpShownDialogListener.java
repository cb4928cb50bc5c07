/*
 * Acknowledge handler for the help dialog that stores help_shown as true and dismisses the dialog.
 * PlaybackBroadcastReceiver checks that flag on TTS_INIT, so help keeps appearing until the user
 * confirms it once.
 */
package com.garlavio.wikilecturerPro;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class HelpShownDialogListener implements DialogInterface.OnClickListener {

	private final WikiLecturer lecturer;

	private final SharedPreferences preferences;

	HelpShownDialogListener(WikiLecturer lecturer, SharedPreferences preferences) {

		this.lecturer = lecturer;
		this.preferences = preferences;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {

		SharedPreferences.Editor settingsEditor = preferences.edit();
		settingsEditor.putBoolean("help_shown", true);
		// commit writes synchronously, so the flag is stored before the dialog closes.
		settingsEditor.commit();
		dialog.dismiss();
	}
}
