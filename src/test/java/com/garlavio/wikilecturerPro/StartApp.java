/*
 * Starts the app as the tests do, loads the article from the url property if one is given, and
 * prints the search box, the status line and the table of contents.
 */
package com.garlavio.wikilecturerPro;

import android.app.AlertDialog;
import android.widget.ListAdapter;

import com.garlavio.wikilecturerProservice.WikiLecturerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): opens the app on Robolectric with AndroidHost playing Android's part, with the
 * article URL given as -Durl=..., and prints what the main screen shows. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Null when no url property is given; the app then opens at its start screen.
		String url = System.getProperty("url");
		AndroidHost.runningService();
		WikiLecturer lecturer = AndroidHost.openLecturer(url).get();
		// Stops waiting once the article is ready or the status line shows a network error, so an
		// unreachable page also ends the run.
		AndroidHost.runUntil(() -> url == null || WikiLecturerService.audioReady
				|| lecturer.currentReading.getText().toString().equals(lecturer.getString(R.string.network_error)));

		System.out.println("Search box:  " + lecturer.searchBox.getText());
		System.out.println("Status line: " + lecturer.currentReading.getText());
		lecturer.displayTableOfContents(null);
		// The contents dialog may not appear, as when no article is loaded, so only a shown dialog
		// is printed.
		if (ShadowDialog.getLatestDialog() != null) {
			ListAdapter contents = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
			System.out.println("Contents:");
			for (int i = 0; i < contents.getCount(); i++)
				System.out.println("  " + contents.getItem(i));
		}
		// Stops the host, which ends the service this run started.
		AndroidHost.stop();
	}
}
