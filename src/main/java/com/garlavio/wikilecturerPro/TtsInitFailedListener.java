/*
 * Click handler that starts the activity for the com.android.settings.TTS_SETTINGS action through
 * the WikiLecturer screen. The action is given as a plain string.
 */
package com.garlavio.wikilecturerPro;

import android.content.Intent;
import android.view.View;

/**
 * The help dialog's hint when the speech engine failed to start: opens the speech settings.
 */
class TtsInitFailedListener implements View.OnClickListener {

	private final WikiLecturer lecturer;

	TtsInitFailedListener(WikiLecturer lecturer) {

		this.lecturer = lecturer;
	}

	@Override
	public void onClick(View v) {

		lecturer.startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
	}
}
