/*
 * Binds the main screen to WikiLecturerService. On connect it stores the service in WikiLecturer's
 * static field, loads preferences when a TTS engine exists and nothing is playing, cancels the
 * idle timer and renders the article.
 */
package com.garlavio.wikilecturerPro;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garlavio.wikilecturerProservice.LocalBinder;
import com.garlavio.wikilecturerProservice.WikiLecturerService;

class LecturerServiceConnection implements ServiceConnection {
	final WikiLecturer lecturer;

	LecturerServiceConnection(WikiLecturer lecturer) {
		this.lecturer = lecturer;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder binder) {
		WikiLecturer.service = ((LocalBinder) binder).getService();

		// load preferences unless already playing
		if (WikiLecturerService.tts != null && !WikiLecturerService.isPlaying)
			WikiLecturer.service.loadPreferences();

		lecturer.serviceBound = true;
		WikiLecturer.service.cancelIdleTimer();

		// showArticle does nothing while WikiLecturer.service is null, so an article that was
		// ready before binding finished is first drawn here.
		lecturer.showArticle();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		WikiLecturer.service = null;
		lecturer.serviceBound = false;
	}
}
