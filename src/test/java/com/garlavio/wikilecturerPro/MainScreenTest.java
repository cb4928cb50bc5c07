package com.garlavio.wikilecturerPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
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
		AndroidHost.stop();
	}

	@Test
	public void launchStartsAndBindsTheServiceAndShowsHelpOnce() throws Exception {
		AndroidHost.prepare();
		ActivityController<WikiLecturer> controller = AndroidHost.openLecturer(null);
		AndroidHost.ttsReady();
		AndroidHost.runUntil(() -> ShadowDialog.getLatestDialog() != null);

		WikiLecturer lecturer = controller.get();
		assertTrue(lecturer.serviceBound);
		assertEquals(AndroidHost.service, WikiLecturer.service);
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertEquals("WikiLecturer v1.0", ((TextView) lecturer.helpView.findViewById(R.id.version)).getText().toString());
		TextView hint = (TextView) lecturer.helpView.findViewById(R.id.ttsStatus);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals(lecturer.getString(R.string.no_tts_data), hint.getText().toString());

		help.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AndroidHost.runUntil(() -> !help.isShowing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("help_shown", false));
	}
}
