/*
 * Drives the app under Robolectric for the other tests. prepare resets the service's static fields
 * and registers a fresh service binder. startService creates that service on first use. runUntil
 * pumps the main looper and passes each newly started service intent to the service. The helpers
 * need this order: prepare, then startService, then ttsReady, with stop at the end of each test.
 */
package com.garlavio.wikilecturerPro;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.garlavio.wikilecturerProservice.WikiLecturerService;

import java.net.BindException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import wikipedia.WikipediaServer;

/**
 * Plays Android's part for the tests and the start: serves the stand-in Wikipedia, creates the
 * service on its first start and hands it every later start, serves its binder to bindService,
 * and has the speech engine (Robolectric's TextToSpeech shadow) report ready.
 */
class AndroidHost {

	static ServiceController<WikiLecturerService> controller;
	static ActivityController<WikiLecturer> lecturer;
	/**
	 * The one service instance whose binder bindService returns and which every start reaches.
	 */
	static WikiLecturerService service;
	/** Robolectric records each bindService intent as started too: the screen binds with the intent it started. */
	static Set<Intent> delivered = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());

	/** A fresh process: no service yet, its binder registered for bindService. */
	static void prepare() throws Exception {
		try {
			// A BindException here means port 80 is already taken. The code treats that as the
			// server from an earlier test still running.
			WikipediaServer.start(80, "stubs/articles");
		} catch (BindException alreadyServing) {
		}
		// Static fields outlive a test in the same JVM, so each is set back before the new service
		// is built.
		WikiLecturer.service = null;
		WikiLecturerService.tts = null;
		WikiLecturerService.playbackState = -1;
		WikiLecturerService.isPlaying = false;
		WikiLecturerService.pausedForCall = false;
		WikiLecturerService.autoAdvance = true;
		WikiLecturerService.pendingArticle = "";
		// buildService only makes the instance. onCreate runs later, in startService.
		controller = Robolectric.buildService(WikiLecturerService.class);
		service = controller.get();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WikiLecturerService.class),
				service.onBind(null));
	}

	/** Starts the service as Android would for this intent. */
	static void startService(Intent intent) {
		// -1 is the value prepare sets and stop checks, so the service is created only on the
		// first start after prepare.
		if (WikiLecturerService.playbackState == -1)
			controller.create();
		service.onStartCommand(intent, 0, 1);
	}

	static void ttsReady() {
		// Needs the tts the service created, so it must follow startService. It reports SUCCESS to
		// the init listener of that engine.
		shadowOf(WikiLecturerService.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
	}

	/** The service started and its speech engine ready, as after an earlier launch. */
	static void runningService() throws Exception {
		prepare();
		startService(new Intent());
		ttsReady();
	}

	static ActivityController<WikiLecturer> openLecturer(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WikiLecturer.class);
		if (url != null)
			intent.setData(Uri.parse(url));
		lecturer = Robolectric.buildActivity(WikiLecturer.class, intent).setup();
		// setup runs create, start and resume. The wait lets the binding reach
		// WikiLecturer.service.
		runUntil(() -> WikiLecturer.service != null);
		return lecturer;
	}

	/** Runs the main looper and hands started intents to the service until the condition holds. */
	static boolean runUntil(BooleanSupplier condition) {
		Application app = RuntimeEnvironment.getApplication();
		// At most 500 rounds with a 20 ms sleep each, about ten seconds, which gives background
		// loads time to finish. Returns false on timeout or interrupt.
		for (int i = 0; i < 500; i++) {
			// delivered keeps each intent object once, so an intent seen again is not started
			// twice.
			for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;)
				if (delivered.add(intent))
					startService(intent);
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Loads an article as the user does: types its title and presses the search key. */
	static void search(WikiLecturer lecturer, String title) {
		lecturer.searchBox.setText(title);
		lecturer.searchBox.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		// Waits for either end of a load: audio ready, or the network error status.
		runUntil(() -> WikiLecturerService.audioReady || lecturer.currentReading.getText().toString().equals(
				lecturer.getString(R.string.network_error)));
	}

	/** Presses a button of the dialog on show, and runs the main looper until the dialog closes. */
	static void answer(int button) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		runUntil(() -> !dialog.isShowing());
	}

	/** The user leaves the main screen, then Android destroys the service. */
	static void stop() {
		if (lecturer != null && lecturer.get().isResumed())
			lecturer.pause();
		lecturer = null;
		// Destroys only a service that was created, matching the -1 check in startService.
		if (WikiLecturerService.playbackState != -1)
			controller.destroy();
	}
}
