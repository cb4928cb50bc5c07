/*
 * Checks search suggestions and the help screen's speech hint. Typing in the search box makes the
 * lecturer fetch matching titles and set them as the box's adapter. Choosing one loads that
 * article in the service. The help hint follows the state of the speech engine. With no engine it
 * sends to speech settings, with no voice data it offers the data install, and once the language
 * is available it is hidden. clickHelpHint clicks the hint when visible and then closes help, so
 * each step can reopen it.
 */
package com.garlavio.wikilecturerPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavio.wikilecturerProservice.WikiLecturerService;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsAndHelpTest {

	@After
	public void tearDown() {
		AndroidHost.stop();
	}

	@Test
	public void typingListsMatchingTitlesAndChoosingOneLoadsIt() throws Exception {
		AndroidHost.runningService();
		WikiLecturer lecturer = AndroidHost.openLecturer(null).get();

		lecturer.searchBox.setText("a");
		// Suggestions are fetched off the main thread, so the test waits until the adapter is set.
		AndroidHost.runUntil(() -> lecturer.suggestionAdapter != null);
		assertEquals(lecturer.suggestionAdapter, lecturer.searchBox.getAdapter());
		// Only titles containing "a" are listed, two here, in the order shown.
		assertEquals(2, lecturer.suggestionAdapter.getCount());
		assertEquals("Ada Lovelace", lecturer.suggestionAdapter.getItem(0));
		assertEquals("Alan Turing", lecturer.suggestionAdapter.getItem(1));

		ListView dropDown = new ListView(lecturer);
		dropDown.setAdapter(lecturer.suggestionAdapter);
		// The click comes with a ListView holding the adapter as its parent, and position 1 picks
		// the second title.
		lecturer.searchBox.getOnItemClickListener().onItemClick(dropDown, null, 1, 1);
		AndroidHost.runUntil(() -> WikiLecturerService.audioReady);
		assertEquals("Alan Turing", WikiLecturerService.currentArticle.title);
	}

	@Test
	public void withAutocompleteOffTypingFetchesNothing() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("autocomplete", false).commit();
		AndroidHost.runningService();
		WikiLecturer lecturer = AndroidHost.openLecturer(null).get();

		lecturer.searchBox.setText("a");
		// Gives a delayed fetch time to run, so a null result means none was started.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(lecturer.suggestions);
		assertNull(lecturer.suggestionAdapter);
	}

	static TextView clickHelpHint(WikiLecturer lecturer) {
		TextView hint = (TextView) lecturer.helpView.findViewById(R.id.ttsStatus);
		// A hidden hint has nothing to click, and then no activity is started.
		if (hint.getVisibility() == View.VISIBLE)
			hint.performClick();
		// Help is closed each time, so the next step opens a new dialog.
		AndroidHost.answer(DialogInterface.BUTTON_NEUTRAL);
		return hint;
	}

	@Test
	public void helpHintsLeadToSpeechSettingsOrSpeechDataWhenNeeded() throws Exception {
		AndroidHost.prepare();
		// Before the service has started there is no speech engine.
		WikiLecturer lecturer = Robolectric.buildActivity(WikiLecturer.class).setup().get();
		lecturer.openHelp(null);
		assertEquals(lecturer.getString(R.string.tts_init_failed), clickHelpHint(lecturer).getText().toString());
		// Without an engine the hint leads to the system's speech settings.
		assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(lecturer).getNextStartedActivity().getAction());

		AndroidHost.runUntil(() -> WikiLecturerService.tts != null);
		shadowOf(lecturer).clickMenuItem(R.id.menu_help);
		assertEquals(lecturer.getString(R.string.no_tts_data), clickHelpHint(lecturer).getText().toString());
		// With an engine but no voice data, the hint starts the speech data install.
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(lecturer).getNextStartedActivity().getAction());

		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		lecturer.openHelp(null);
		assertEquals(View.GONE, clickHelpHint(lecturer).getVisibility());
		// Once US English is available the hint is hidden, and clicking nothing starts nothing.
		assertNull(shadowOf(lecturer).getNextStartedActivity());
	}
}
