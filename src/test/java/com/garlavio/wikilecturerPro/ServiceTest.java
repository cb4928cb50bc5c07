/*
 * Checks the service on its own: the home screen widget, phone and headphone events, stopping when
 * idle with restore on the next start, and the playback notification. Before each test, auto_queue
 * is turned off, the service is started and Ada Lovelace is loaded straight into it. Tests wait
 * for audioReady, so nothing starts before the speech is prepared. Widget clicks start the service
 * with intents, which press waits to see consumed. Broadcasts go through the application and the
 * main looper is idled so receivers run before the checks. The custom shadow passes provider-wide
 * widget updates on to each widget.
 */
package com.garlavio.wikilecturerPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.garlavio.wikilecturerProservice.WikiLecturerService;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceTest.ProviderUpdates.class)
public class ServiceTest {

	/** Android's part: an update for a provider reaches each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class ProviderUpdates extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Sends the views to every widget id of the provider, so the per-widget views the test
			// reads see updates the service sends by component name.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/**
	 * The three spoken sections of the loaded article, in order.
	 */
	static final List<String> ADA = Arrays.asList(
			"Ada Lovelace was an English writer on mathematics, known for her notes on the Analytical Engine of Charles Babbage.",
			"Her notes describe how the engine could follow a sequence of steps, much like a program for a computer.",
			"A programming language was later named after her.");

	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void loadAnArticle() throws Exception {
		// Set before the service starts, so loading the article queues none of its links.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_queue", false).commit();
		AndroidHost.runningService();
		AndroidHost.service.loadArticle("Ada Lovelace", false);
		AndroidHost.runUntil(() -> WikiLecturerService.audioReady);
	}

	@After
	public void tearDown() {
		AndroidHost.stop();
	}

	static ShadowTextToSpeech speech() {
		return shadowOf(WikiLecturerService.tts);
	}

	String widgetText(AppWidgetManager manager, int widget, int view) {
		// Reads a text view from the views the widget currently shows.
		return ((TextView) shadowOf(manager).getViewFor(widget).findViewById(view)).getText().toString();
	}

	void press(AppWidgetManager manager, int widget, int button) {
		shadowOf(manager).getViewFor(widget).findViewById(button).performClick();
		// The click starts the service with an intent, so the check waits until no started service
		// intent remains pending.
		AndroidHost.runUntil(() -> shadowOf(app).peekNextStartedService() == null);
	}

	@Test
	public void widgetButtonsActThroughTheServiceAndTheWidgetShowsTitleAndStatus() {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int widget = shadowOf(manager).createWidget(WikiLecturerWidget.class, R.layout.widget_layout);

		shadowOf(manager).getViewFor(widget).findViewById(R.id.widget_search).performClick();
		// The widget's search button opens the main screen, which shows the service's current
		// article.
		WikiLecturer lecturer = Robolectric.buildActivity(WikiLecturer.class, shadowOf(app).getNextStartedActivity()).setup().get();
		AndroidHost.runUntil(() -> lecturer.serviceBound);
		assertEquals("Ada Lovelace", lecturer.searchBox.getText().toString());
		// Pausing the main screen leaves the widget buttons as the only way into the service for
		// the rest of the test.
		lecturer.onPause();

		press(manager, widget, R.id.widget_nextSection);
		assertEquals(1, WikiLecturerService.currentSection);
		assertEquals("Ada Lovelace", widgetText(manager, widget, R.id.widget_articleTitle));
		assertEquals("Notes_on_the_engine - Notes on the engine", widgetText(manager, widget, R.id.widget_currentReading));
		press(manager, widget, R.id.widget_prevSection);
		assertEquals(0, WikiLecturerService.currentSection);

		press(manager, widget, R.id.widget_playPause);
		AndroidHost.runUntil(() -> !WikiLecturerService.isPlaying);
		List<String> spoken = speech().getSpokenTextList();
		// The last three utterances are the whole article, and then playback ends.
		assertEquals(ADA, spoken.subList(spoken.size() - 3, spoken.size()));
		// The queue is empty, so the end of the article brings the no-more-articles toast.
		assertEquals(app.getString(R.string.no_more_articles), ShadowToast.getTextOfLatestToast());

		WikiLecturerService.articleQueue.add("Computer");
		press(manager, widget, R.id.widget_nextArticle);
		AndroidHost.runUntil(() -> WikiLecturerService.audioReady);
		assertEquals("Computer", widgetText(manager, widget, R.id.widget_articleTitle));
	}

	void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aRingingPhonePausesTheCallsEndResumesAndUnpluggedHeadphonesPause() {
		Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE,
				TelephonyManager.EXTRA_STATE_RINGING);
		Intent callEnded = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE,
				TelephonyManager.EXTRA_STATE_IDLE);
		AndroidHost.service.executeStartAction(2);

		broadcast(ringing);
		assertFalse(WikiLecturerService.isPlaying);
		assertTrue(speech().isStopped());
		List<String> spoken = speech().getSpokenTextList();
		broadcast(callEnded);
		List<String> resumed = speech().getSpokenTextList();
		// Resuming after the call speaks again the sentence that was cut off, which lands at the
		// next index: with n spoken before, item n repeats item n - 1.
		assertEquals(spoken.get(spoken.size() - 1), resumed.get(spoken.size()));

		AndroidHost.service.executeStartAction(2);
		broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		assertFalse(WikiLecturerService.isPlaying);
		int paused = speech().getSpokenTextList().size();
		broadcast(callEnded);
		// A pause caused by unplugged headphones is not undone by the end of a call.
		assertEquals(paused, speech().getSpokenTextList().size());
	}

	@Test
	public void anIdleServiceSavesItsStateAndStopsAndTheNextStartRestoresIt() throws Exception {
		WikiLecturerService.articleHistory.add("Alan Turing");
		WikiLecturerService.articleQueue.add("Computer");
		AndroidHost.service.gotoSection(2);
		AndroidHost.openLecturer(null).pause();
		// Pausing the last screen while the service is not playing starts the idle timer.
		assertTrue(WikiLecturerService.idleTimerActive);

		// Ten idle minutes later the timer runs its task.
		WikiLecturerService.idleTimer.cancel();
		// Cancelling the real timer first keeps it from running the task a second time.
		WikiLecturerService.idleTask.run();
		assertTrue(shadowOf(AndroidHost.service).isStoppedBySelf());
		// Destroying the service makes it save the article, section, history and queue.
		AndroidHost.stop();

		AndroidHost.runningService();
		AndroidHost.runUntil(() -> WikiLecturerService.audioReady);
		assertEquals("Ada Lovelace", WikiLecturerService.currentArticle.title);
		assertEquals(2, WikiLecturerService.currentSection);
		// Restoring appends the restored article to the history after the entries it already had.
		assertEquals(Arrays.asList("Alan Turing", "Ada Lovelace"), WikiLecturerService.articleHistory);
		assertEquals(Arrays.asList("Computer"), WikiLecturerService.articleQueue);
	}

	@Test
	public void whilePlayingANotificationShowsTheArticleAndSectionAndOpensTheApp() {
		AndroidHost.service.executeStartAction(2);

		Notification notification = shadowOf(AndroidHost.service).getLastForegroundNotification();
		// The notification title is the article title in capitals, in quotes; the text gives the
		// section number and its title.
		assertEquals("\"ADA LOVELACE\"", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Section 0: Ada Lovelace", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification opens the main screen.
		assertEquals(WikiLecturer.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
