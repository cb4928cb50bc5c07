/*
 * Drives the main screen through Robolectric, with AndroidHost supplying the service, the speech
 * engine and dialog answers, and checks launch, URL handling, back, clearing and rotation. Each
 * test either calls prepare, so the screen starts the service itself, or runningService, so a
 * service already exists. It then opens the lecturer with an optional article URL and waits on
 * static service flags such as audioReady before asserting on views. The status line reads
 * "<anchor> - <title>", with the lead's anchor shown as 0. AndroidHost.stop after every test
 * resets the shared static state for the next one.
 */
package com.garlavio.wikilecturerPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garlavio.wikilecturerProservice.WikiLecturerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@After
	public void tearDown() {
		// Tests share static fields on WikiLecturer and WikiLecturerService, so skipping this
		// would carry one test's article, queue and service into the next.
		AndroidHost.stop();
	}

	@Test
	public void launchStartsAndBindsTheServiceAndShowsHelpOnce() throws Exception {
		AndroidHost.prepare();
		ActivityController<WikiLecturer> controller = AndroidHost.openLecturer(null);
		// The help dialog is awaited only after the engine reports ready, because the hint text
		// inside it depends on the engine state.
		AndroidHost.ttsReady();
		AndroidHost.runUntil(() -> ShadowDialog.getLatestDialog() != null);

		WikiLecturer lecturer = controller.get();
		assertTrue(lecturer.serviceBound);
		// The static service field must hold the very instance the host created, which shows the
		// binding went through.
		assertEquals(AndroidHost.service, WikiLecturer.service);
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertEquals("WikiLecturer v1.0", ((TextView) lecturer.helpView.findViewById(R.id.version)).getText().toString());
		TextView hint = (TextView) lecturer.helpView.findViewById(R.id.ttsStatus);
		assertEquals(View.VISIBLE, hint.getVisibility());
		// With the engine ready but no voice data for the language, the hint is visible and offers
		// the data install.
		assertEquals(lecturer.getString(R.string.no_tts_data), hint.getText().toString());

		AndroidHost.answer(DialogInterface.BUTTON_NEUTRAL);
		// Closing help with the neutral button stores help_shown, and that flag is what keeps
		// later launches from showing help again.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("help_shown", false));
	}

	@Test
	public void wikipediaUrlOpensThatArticle() throws Exception {
		AndroidHost.runningService();
		WikiLecturer lecturer = AndroidHost.openLecturer("http://en.wikipedia.org/wiki/Ada_Lovelace").get();
		AndroidHost.runUntil(() -> WikiLecturerService.audioReady);

		assertEquals("Ada Lovelace", lecturer.searchBox.getText().toString());
		// The lead section's anchor is shown as 0, so the status reads "0 - Ada Lovelace".
		assertEquals("0 - Ada Lovelace", lecturer.currentReading.getText().toString());
	}

	@Test
	public void aFirstStartWithAUrlOpensThatArticle() throws Exception {
		AndroidHost.prepare();
		WikiLecturer lecturer = AndroidHost.openLecturer("http://en.wikipedia.org/wiki/Ada_Lovelace").get();
		AndroidHost.ttsReady();
		// The service is created only after launch here, so the URL must still reach it once the
		// engine is ready.
		AndroidHost.runUntil(() -> WikiLecturerService.audioReady);

		assertEquals("Ada Lovelace", lecturer.searchBox.getText().toString());
	}

	@Test
	public void theStartUrlIsHandedOnOnceSoARotationKeepsReading() throws Exception {
		AndroidHost.runningService();
		ActivityController<WikiLecturer> controller = AndroidHost.openLecturer("http://en.wikipedia.org/wiki/Alan_Turing");
		WikiLecturer lecturer = controller.get();
		AndroidHost.runUntil(() -> WikiLecturerService.audioReady);
		lecturer.nextSection(null);
		// Idling lets the section change posted to the main looper update the status line before
		// playback starts.
		shadowOf(Looper.getMainLooper()).idle();
		// The engine is still reading this section: none of its utterances completes meanwhile.
		WikiLecturerService.tts.setOnUtteranceProgressListener(null);
		lecturer.playPause(null);

		Configuration landscape = new Configuration(lecturer.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Recreating the activity replays its launch intent; if the URL were loaded again, reading
		// would restart at the lead.
		controller.configurationChange(landscape);
		// Bound again after recreation, the new activity must reuse the running service rather
		// than start over.
		AndroidHost.runUntil(() -> lecturer.serviceBound);

		assertTrue(WikiLecturerService.isPlaying);
		// Still section 1, Early life, proving the URL was not reapplied after the rotation.
		assertEquals("Early_life - Early life", lecturer.currentReading.getText().toString());
	}

	@Test
	public void backAsksBeforeQuitting() throws Exception {
		AndroidHost.runningService();
		WikiLecturer lecturer = AndroidHost.openLecturer(null).get();

		lecturer.onBackPressed();
		// Declining leaves the service running, and only accepting quits by stopping it.
		AndroidHost.answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(shadowOf(AndroidHost.service).isStoppedBySelf());

		lecturer.onBackPressed();
		AndroidHost.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(shadowOf(AndroidHost.service).isStoppedBySelf());
	}

	@Test
	public void clearButtonEmptiesTheSearchBox() throws Exception {
		AndroidHost.runningService();
		WikiLecturer lecturer = AndroidHost.openLecturer(null).get();
		lecturer.searchBox.setText("Alan");

		lecturer.findViewById(R.id.searchClear).performClick();
		// The clear button empties the box completely, leaving no whitespace or placeholder
		// behind.
		assertEquals("", lecturer.searchBox.getText().toString());
	}

	@Test
	public void rotationKeepsTheSearchTextAndAShownImage() throws Exception {
		AndroidHost.runningService();
		ActivityController<WikiLecturer> controller = AndroidHost.openLecturer(null);
		WikiLecturer lecturer = controller.get();
		AndroidHost.search(lecturer, "Alan Turing");
		lecturer.loadImage("http://upload.wikimedia.org/wikipedia/commons/a/a1/Turing_portrait.jpg");
		// Robolectric loads no real page, so finishing the page is signalled by hand, as a real
		// load would, to bring up the image view.
		shadowOf(lecturer.imageWebView).getWebViewClient().onPageFinished(lecturer.imageWebView, "about:blank");
		// The box now differs from the loaded article, so the check below shows that the typed
		// text survives, not the title.
		lecturer.searchBox.setText("Ada");

		Configuration landscape = new Configuration(lecturer.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);

		assertEquals("Ada", ((TextView) lecturer.findViewById(R.id.searchBox)).getText().toString());
		// The recreated article view is filled again with the current article's HTML, whose
		// sections include Early life.
		assertTrue(shadowOf((WebView) lecturer.findViewById(R.id.articleView)).getLastLoadDataWithBaseURL().data.contains("Early life"));
		assertEquals(View.VISIBLE, lecturer.findViewById(R.id.imgView).getVisibility());
		// The image name shown is the last path segment of the image URL.
		assertEquals("Turing_portrait.jpg", ((TextView) lecturer.findViewById(R.id.imgName)).getText().toString());
	}
}
