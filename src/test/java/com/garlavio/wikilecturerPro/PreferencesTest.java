/*
 * Checks the settings screen and how its changes reach the main screen and the service. Before
 * each test the lecturer opens the settings, the main activity is paused, and the Preferences
 * activity is built from the intent it started, then waited on until it binds. Values set through
 * the preference objects are saved to the shared preferences. backToTheMainScreen then pauses
 * settings and resumes the lecturer, whose rebinding makes the service and screen read them. Going
 * back into settings reverses that order: pause the lecturer, resume the controller.
 */
package com.garlavio.wikilecturerPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavio.wikilecturerProservice.WikiLecturerService;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	WikiLecturer lecturer;
	ActivityController<Preferences> controller;
	Preferences settings;

	@Before
	public void openTheSettings() throws Exception {
		AndroidHost.runningService();
		lecturer = AndroidHost.openLecturer(null).get();

		lecturer.openSettings(null);
		// The main activity is paused by hand, as Robolectric does not pause it when another
		// activity starts.
		AndroidHost.lecturer.pause();
		controller = Robolectric.buildActivity(Preferences.class, shadowOf(lecturer).getNextStartedActivity()).setup();
		settings = controller.get();
		// Settings wait for their own binding because the clear and restore actions act on the
		// service.
		AndroidHost.runUntil(() -> settings.isBound);
	}

	@After
	public void tearDown() {
		AndroidHost.stop();
	}

	void click(String key) {
		// Clicking a preference needs its screen, which Robolectric does not supply the way a
		// touch would.
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
	}

	/** Leaves the settings; the main screen binds again and reads them. */
	void backToTheMainScreen() {
		controller.pause();
		AndroidHost.lecturer.resume();
		// Settings are read when binding, so the check waits for that rather than for the resume.
		AndroidHost.runUntil(() -> lecturer.serviceBound);
	}

	@Test
	public void changedSettingsTakeEffectBackOnTheMainScreen() {
		((ListPreference) settings.findPreference("speech_locale")).setValue("de DE");
		((CheckBoxPreference) settings.findPreference("autocomplete")).setChecked(false);
		((EditTextPreference) settings.findPreference("font_size")).setText("22");
		((EditTextPreference) settings.findPreference("ignored_sections")).setText("Early life, Computing");
		((EditTextPreference) settings.findPreference("article_history_limit")).setText("0");

		backToTheMainScreen();
		// The locale "de DE" gives the language code from its first part, "de".
		assertEquals("de", WikiLecturer.service.languageCode);
		assertFalse(WikiLecturer.autocomplete);
		assertEquals(22, lecturer.articleView.getSettings().getDefaultFontSize());

		AndroidHost.search(lecturer, "Alan Turing");
		// The article is loaded with the chosen language's Wikipedia as base URL.
		assertEquals("http://de.wikipedia.org/wiki/", shadowOf(lecturer.articleView).getLastLoadDataWithBaseURL().baseUrl);
		// The setting replaces the default list, so References and External links stay.
		assertEquals(4, WikiLecturerService.currentArticle.getSectionCount());
		// With Early life dropped, Education moves up to index 1.
		assertEquals("Education", WikiLecturerService.currentArticle.sections.get(1).title);
		AndroidHost.search(lecturer, "Computer");
		// Autocomplete is off, so typing a new title into the box still loads it without a
		// suggestion list.
		assertEquals("Computer", lecturer.searchBox.getText().toString());
	}

	@Test
	public void aSectionNoLongerIgnoredIsBackOnTheNextLoad() {
		EditTextPreference ignored = (EditTextPreference) settings.findPreference("ignored_sections");
		ignored.setText("Early life, References");
		backToTheMainScreen();
		AndroidHost.search(lecturer, "Alan Turing");
		// Early life is ignored on this load, so Education sits at index 1.
		assertEquals("Education", WikiLecturerService.currentArticle.sections.get(1).title);

		AndroidHost.lecturer.pause();
		// Settings come back to the front in the reverse order from leaving them.
		controller.resume();
		ignored.setText("References");
		backToTheMainScreen();
		AndroidHost.search(lecturer, "Computer");
		// Another article is loaded first, so Alan Turing is loaded again under the new list.
		AndroidHost.search(lecturer, "Alan Turing");
		// With only References ignored, Early life is back at index 1.
		assertEquals("Early life", WikiLecturerService.currentArticle.sections.get(1).title);
	}

	@Test
	public void clearHistoryOnlyAfterConfirmation() {
		WikiLecturerService.articleHistory.add("Alan Turing");

		click("clear_history");
		AndroidHost.answer(DialogInterface.BUTTON_NEGATIVE);
		// Cancelling leaves the history untouched.
		assertEquals(Arrays.asList("Alan Turing"), WikiLecturerService.articleHistory);

		click("clear_history");
		AndroidHost.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(WikiLecturerService.articleHistory.isEmpty());
	}

	@Test
	public void restoreDefaultsOnlyAfterConfirmation() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(settings);
		((ListPreference) settings.findPreference("speech_locale")).setValue("de DE");
		((EditTextPreference) settings.findPreference("font_size")).setText("22");

		click("restore_defaults");
		AndroidHost.answer(DialogInterface.BUTTON_NEGATIVE);
		// Cancelling keeps the saved value.
		assertEquals("22", preferences.getString("font_size", null));

		click("restore_defaults");
		AndroidHost.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("15", preferences.getString("font_size", null));
		assertTrue(preferences.getBoolean("autocomplete", false));
		// Restoring defaults resets some keys to their default values and removes others, so
		// speech_locale is gone, not set.
		assertFalse(preferences.contains("speech_locale"));
		// The preference on screen shows the restored value as well as the stored one.
		assertEquals("15", ((EditTextPreference) settings.findPreference("font_size")).getText());
	}

	@Test
	public void licencesScreenOpens() {
		click("licences");
		Licences licences = Robolectric.buildActivity(Licences.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		ViewGroup scroll = (ViewGroup) ((ViewGroup) licences.findViewById(android.R.id.content)).getChildAt(0);
		// The licence screen's content is a scrolling view whose first child holds the licence
		// text.
		assertTrue(((TextView) scroll.getChildAt(0)).getText().toString().contains("Apache License"));
	}
}
