/*
 * Checks playback through the main screen: play and pause, moving between sections and articles,
 * and how the queue and history change. Every test opens the lecturer against a running service
 * with random queueing off. It then loads an article with AndroidHost.search and reads what the
 * shadow speech engine was asked to speak. Preference changes made after the service starts take
 * effect only once loadPreferences is called. Broadcasts and view updates go through the main
 * looper, so tests idle it before checking the screen.
 */
package com.garlavio.wikilecturerPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.garlavio.wikilecturerProservice.WikiLecturerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	/**
	 * Spoken text of each article's lead, compared against the shadow engine's list of utterances.
	 */
	static final String ADA_LEAD = "Ada Lovelace was an English writer on mathematics, known for her notes on the Analytical Engine of Charles Babbage.";
	static final String BABBAGE_LEAD = "Charles Babbage was an English inventor who designed mechanical calculating engines, described in the notes of Ada Lovelace.";

	WikiLecturer lecturer;

	@Before
	public void open() throws Exception {
		// Written before the service starts, so queued articles come up in a fixed order the
		// assertions can rely on.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("randomize_queueing", false).commit();
		AndroidHost.runningService();
		lecturer = AndroidHost.openLecturer(null).get();
	}

	@After
	public void tearDown() {
		AndroidHost.stop();
	}

	static ShadowTextToSpeech speech() {
		// The engine is a static field on the service, so it is always the one from the current
		// test's service.
		return shadowOf(WikiLecturerService.tts);
	}

	static int background(View button) {
		// Returns the resource id the button's background was created from, so the play and pause
		// drawables can be told apart.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	@Test
	public void playSpeaksTheSectionsInTurnThenTheNextQueuedArticleAndPauseStops() {
		PreferenceManager.getDefaultSharedPreferences(lecturer).edit().putBoolean("auto_queue", false).commit();
		// The service has already read its preferences, so it must reload them for auto_queue off
		// to apply to the search below.
		WikiLecturer.service.loadPreferences();
		AndroidHost.search(lecturer, "Ada Lovelace");
		// With auto_queue off the queue holds only this title, so playback ends after it.
		WikiLecturerService.articleQueue.add("Charles Babbage");
		View playPause = lecturer.findViewById(R.id.playPause);
		List<Integer> looksWhilePlaying = new ArrayList<Integer>();
		lecturer.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// Records the button's look each time the service broadcasts that speech is
				// playing.
				looksWhilePlaying.add(background(playPause));
			}
		}, new IntentFilter("com.garlavio.wikilecturer.TTS_PLAY"));

		playPause.performClick();
		assertTrue(WikiLecturerService.isPlaying);
		// Playing puts the service in the foreground with a notification.
		assertTrue(shadowOf(AndroidHost.service).getLastForegroundNotification() != null);
		playPause.performClick();
		assertFalse(WikiLecturerService.isPlaying);
		assertTrue(speech().isStopped());
		// The button's drawable changes through a posted update, which runs only after the looper
		// idles.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.play, background(playPause));
		// Only the lead was spoken before the pause.
		assertEquals(Arrays.asList(ADA_LEAD), speech().getSpokenTextList());

		playPause.performClick();
		AndroidHost.runUntil(() -> !WikiLecturerService.isPlaying);
		// A pause replays the section from its start, so the lead appears twice: Ada's three
		// sections, then Babbage's two, and then playback stops because the queue is empty.
		assertEquals(Arrays.asList(ADA_LEAD, ADA_LEAD, "Her notes describe how the engine could follow a sequence of steps, much like a program for a computer.",
				"A programming language was later named after her.", BABBAGE_LEAD,
				"His first engine computed tables of numbers by repeated addition."), speech().getSpokenTextList());
		// Three play broadcasts arrived, and each saw the pause drawable, so the button always
		// showed pause while playing.
		assertEquals(Arrays.asList(R.drawable.pause, R.drawable.pause, R.drawable.pause), looksWhilePlaying);
		assertTrue(shadowOf(AndroidHost.service).isForegroundStopped());
	}

	@Test
	public void withoutAutoPlayPlaybackStopsAtTheEndOfTheArticle() {
		PreferenceManager.getDefaultSharedPreferences(lecturer).edit().putBoolean("auto_play", false).commit();
		WikiLecturer.service.loadPreferences();
		AndroidHost.search(lecturer, "Ada Lovelace");

		lecturer.playPause(null);
		AndroidHost.runUntil(() -> !WikiLecturerService.isPlaying);
		// Ada has three spoken sections, and without auto_play nothing follows them.
		assertEquals(3, speech().getSpokenTextList().size());
		assertEquals("Ada Lovelace", WikiLecturerService.currentArticle.title);
		assertEquals(0, WikiLecturerService.playbackState);
	}

	@Test
	public void nextAndPreviousSectionButtonsMoveThroughTheArticle() {
		AndroidHost.search(lecturer, "Ada Lovelace");

		lecturer.nextSection(null);
		// Section changes reach the status line through the main looper, so it is idled before
		// each check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, WikiLecturerService.currentSection);
		assertEquals("Notes_on_the_engine - Notes on the engine", lecturer.currentReading.getText().toString());

		lecturer.previousSection(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, WikiLecturerService.currentSection);
		assertEquals("0 - Ada Lovelace", lecturer.currentReading.getText().toString());
	}

	@Test
	public void aNewlyLoadedArticleStartsAtItsLead() {
		AndroidHost.search(lecturer, "Alan Turing");
		// Three moves go from the lead at 0 through Early life and Education to section 3,
		// Computing.
		for (int i = 0; i < 3; i++) {
			lecturer.nextSection(null);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Computing - Computing", lecturer.currentReading.getText().toString());

		AndroidHost.search(lecturer, "Charles Babbage");
		// Loading another article resets the position to its lead, whatever section the last one
		// reached.
		assertEquals("0 - Charles Babbage", lecturer.currentReading.getText().toString());
		lecturer.playPause(null);
		assertEquals(BABBAGE_LEAD, speech().getLastSpokenText());
		// Paused, and the queued broadcasts handed over, before the service is destroyed.
		lecturer.playPause(null);
		// Idling hands over the broadcasts queued by play and pause before tearDown destroys the
		// service.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void nextArticlePlaysTheQueueHeadAndArchivesTheCurrentOne() {
		lecturer.nextArticle(null);
		shadowOf(Looper.getMainLooper()).idle();
		// With an empty queue, next article only shows a toast.
		assertEquals(lecturer.getString(R.string.no_more_articles), ShadowToast.getTextOfLatestToast());

		AndroidHost.search(lecturer, "Alan Turing");
		// Its article links, less the ignored File: and List_of links, in page order.
		assertEquals(Arrays.asList("Ada Lovelace", "Computer"), WikiLecturerService.articleQueue);

		lecturer.playPause(null);
		lecturer.nextArticle(null);
		// Waits until the queue head's lead has been spoken, which shows that next article loaded
		// and played it.
		AndroidHost.runUntil(() -> speech().getSpokenTextList().contains(ADA_LEAD));
		assertEquals("Alan Turing", WikiLecturerService.articleHistory.get(0));
		// The history keeps the articles in the order they were loaded, the archived one first.
		assertEquals("Ada Lovelace", WikiLecturerService.articleHistory.get(1));
	}
}
