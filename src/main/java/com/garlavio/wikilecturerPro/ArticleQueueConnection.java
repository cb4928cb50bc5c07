/*
 * Connects the article queue screen to the bound playback service. On connect it stores the
 * service in ArticleQueue's static field, loads preferences when a TTS engine exists and nothing
 * is playing, and cancels the idle timer. It then copies the service's queued titles into the
 * screen's list. On disconnect it clears the field and the connected flag.
 */
package com.garlavio.wikilecturerPro;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garlavio.wikilecturerProservice.LocalBinder;
import com.garlavio.wikilecturerProservice.WikiLecturerService;

/**
 * Connects the article queue screen to the playback service.
 */
class ArticleQueueConnection implements ServiceConnection {

	final ArticleQueue queue;

	ArticleQueueConnection(ArticleQueue queue) {
		this.queue = queue;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder binder) {
		ArticleQueue.service = ((LocalBinder) binder).getService();

		// load preferences unless already playing
		if (WikiLecturerService.tts != null && !WikiLecturerService.isPlaying)
			ArticleQueue.service.loadPreferences();

		queue.connected = true;
		ArticleQueue.service.cancelIdleTimer();

		// Each title becomes a new Article appended to queue.articles; nothing here empties that
		// list first.
		for (String preloadedTitle : WikiLecturerService.articleQueue)
			queue.articles.add(new Article(preloadedTitle));
		queue.adapter.notifyDataSetChanged();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		ArticleQueue.service = null;
		queue.connected = false;
	}
}
