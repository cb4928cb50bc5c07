/*
 * Receives the playback service's status broadcasts and updates the lecturer screen to match. Each
 * action string is compared in turn. Most branches refresh the status line from the shared
 * service, and some also refresh the controls, swap the play/pause button image or scroll the
 * article to the current section, depending on the static autoNextPrevScroll and autoGotoScroll
 * settings. The receiver holds no state of its own and reads everything from the static
 * WikiLecturer.service, so that service must be set before any broadcast arrives.
 */
package com.garlavio.wikilecturerPro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Button;

class PlaybackBroadcastReceiver extends BroadcastReceiver {

	private final WikiLecturer lecturer;

	PlaybackBroadcastReceiver(WikiLecturer lecturer) {

		this.lecturer = lecturer;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every action name carries the com.garlavio.wikilecturer prefix; an action not listed
		// falls through all branches and is ignored.
		if (intent.getAction().equals("com.garlavio.wikilecturer.ARTICLE_READY")) {
			// Article is loaded; display
			lecturer.showArticle();
			Log.i(WikiLecturer.TAG, "Received Intent: ARTICLE_READY \"" + WikiLecturer.service.getArticleTitle() + "\"");
			// Show current section
			lecturer.currentReading.setText(WikiLecturer.service.getStatusText());
		}
		else if (intent.getAction().equals("com.garlavio.wikilecturer.ARTICLE_LOADING")) {
			// Article is loading
			Log.i(WikiLecturer.TAG, "Received Intent: ARTICLE_LOADING");
			lecturer.updateControls();
			lecturer.currentReading.setText(WikiLecturer.service.getStatusText());
			// The search box is filled with the loading title, so an article started from the
			// queue or a link also shows there.
			lecturer.searchBox.setText(WikiLecturer.service.getArticleTitle());
		}
		else if (intent.getAction().equals("com.garlavio.wikilecturer.TTS_READY")) {
			// Speech is ready to play
			Log.i(WikiLecturer.TAG, "Received Intent: TTS_READY \"" + WikiLecturer.service.getArticleTitle() + "\"");
			// Display currently reading section and update control button if applicable
			lecturer.updateControls();
			lecturer.currentReading.setText(WikiLecturer.service.getStatusText());
			// Label of the section now being read, used to scroll the page to it.
			String sectId = WikiLecturer.service.getSectionLabel();
			if (sectId != "0")
				lecturer.scrollToSection(sectId);
		}
		else if (intent.getAction().equals("com.garlavio.wikilecturer.TTS_PLAY")) {
			// Update player controls
			Log.v(WikiLecturer.TAG, "Received Intent: TTS_PLAYING \"" + WikiLecturer.service.getArticleTitle() + "\"");
			// The toggle shows the pause image during play and the play image when paused; the
			// notification is shown again on every play broadcast.
			Button b = (Button) lecturer.findViewById(R.id.playPause);
			b.setBackgroundDrawable(lecturer.getResources().getDrawable(R.drawable.pause));
			lecturer.currentReading.setText(WikiLecturer.service.getStatusText());
			WikiLecturer.service.showNotification();
		}
		else if (intent.getAction().equals("com.garlavio.wikilecturer.TTS_PAUSED")) {
			// Update player controls
			Log.v(WikiLecturer.TAG, "Received Intent: TTS_PAUSED \"" + WikiLecturer.service.getArticleTitle() + "\"");
			Button b = (Button) lecturer.findViewById(R.id.playPause);
			b.setBackgroundDrawable(lecturer.getResources().getDrawable(R.drawable.play));
		}
		else if (intent.getAction().equals("com.garlavio.wikilecturer.TTS_NEXT_SECTION")) {
			// Update display
			Log.v(WikiLecturer.TAG, "Received Intent: TTS_NEXT_SECTION \"");
			lecturer.currentReading.setText(WikiLecturer.service.getStatusText());
			// Next and previous section scroll only under autoNextPrevScroll; jumps to a chosen
			// section use the separate autoGotoScroll setting.
			if (WikiLecturer.autoNextPrevScroll)
				lecturer.scrollToSection(WikiLecturer.service.getSectionLabel());
		}
		else if (intent.getAction().equals("com.garlavio.wikilecturer.TTS_PREVIOUS_SECTION")) {
			// Update display
			Log.v(WikiLecturer.TAG, "Received Intent: TTS_PREVIOUS_SECTION \"");
			lecturer.currentReading.setText(WikiLecturer.service.getStatusText());
			if (WikiLecturer.autoNextPrevScroll)
				lecturer.scrollToSection(WikiLecturer.service.getSectionLabel());
		}
		else if (intent.getAction().equals("com.garlavio.wikilecturer.TTS_GOTO_SECTION")) {
			// Update display
			Log.v(WikiLecturer.TAG, "Received Intent: TTS_GOTO_SECTION \"");
			lecturer.currentReading.setText(WikiLecturer.service.getStatusText());
			if (WikiLecturer.autoGotoScroll)
				lecturer.scrollToSection(WikiLecturer.service.getSectionLabel());
		}
		else if (intent.getAction().equals("com.garlavio.wikilecturer.TTS_NEXT_ARTICLE")) {
			// Article changes need no screen update here and are only logged.
			Log.v(WikiLecturer.TAG, "Received Intent: TTS_NEXT_ARTICLE");
		}
		else if (intent.getAction().equals("com.garlavio.wikilecturer.TTS_PREVIOUS_ARTICLE")) {
			Log.v(WikiLecturer.TAG, "Received Intent: TTS_PREVIOUS_ARTICLE");
		}
		else if (intent.getAction().equals("com.garlavio.wikilecturer.NETWORK_ERROR")) {
			Log.v(WikiLecturer.TAG, "Received Intent: com.garlavio.wikilecturer.NETWORK_ERROR");
			WikiLecturer.service.showToast(lecturer.getString(R.string.no_network));
			// On a network error the status line shows a fixed message instead of the service's
			// status text.
			lecturer.currentReading.setText(lecturer.getString(R.string.network_error));
			lecturer.updateControls();
		}
		else if (intent.getAction().equals("com.garlavio.wikilecturer.TTS_INIT")) {
			Log.v(WikiLecturer.TAG, "Received Intent: com.garlavio.wikilecturer.TTS_INIT");
			// help_shown defaults to false, so help is shown on speech init until
			// HelpShownDialogListener stores true.
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			if (!preferences.getBoolean("help_shown", false))
				lecturer.showHelp();
		}
	}
}
