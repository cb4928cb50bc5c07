/*
 * Click handler that starts the platform's ACTION_INSTALL_TTS_DATA activity through the
 * WikiLecturer screen it was made with. It keeps no state of its own.
 */
package com.garlavio.wikilecturerPro;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;

/**
 * The help dialog's hint when no speech data is installed: opens the engine's data installer.
 */
class TtsDataMissingListener implements View.OnClickListener {

	private final WikiLecturer lecturer;

	TtsDataMissingListener(WikiLecturer lecturer) {

		this.lecturer = lecturer;
	}

	@Override
	public void onClick(View v) {

		lecturer.startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
	}
}
