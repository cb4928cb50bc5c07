/*
 * Tests the queue screen against the real service. setUp starts the service, opens the main screen
 * and seeds the service queue with two titles. It then opens the queue screen from the intent the
 * main screen started. Each test edits the list through its widgets and dialogs, then checks the
 * rows shown and, after a pause, what the service holds or plays.
 */
package com.garlavio.wikilecturerPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.garlavio.wikilecturerProservice.WikiLecturerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticleQueueTest {

	WikiLecturer lecturer;
	ActivityController<ArticleQueue> controller;
	ArticleQueue queue;

	@Before
	public void openTheQueue() throws Exception {
		AndroidHost.runningService();
		lecturer = AndroidHost.openLecturer(null).get();
		// Seeded before the queue screen binds, so the connection fills the list with these two
		// titles.
		WikiLecturerService.articleQueue.addAll(Arrays.asList("Ada Lovelace", "Computer"));

		lecturer.openArticleQueue(null);
		Intent opened = shadowOf(lecturer).getNextStartedActivity();
		// As on a device, the screen is laid out before the service's binding arrives.
		ComponentName component = new ComponentName(lecturer, WikiLecturerService.class);
		// With the component unbindable, bindService does not connect by itself. The test connects
		// the queue's connection by hand afterwards.
		shadowOf(lecturer.getApplication()).declareComponentUnbindable(component);
		controller = Robolectric.buildActivity(ArticleQueue.class, opened).setup();
		queue = controller.get();
		List<ServiceConnection> bound = shadowOf(lecturer.getApplication()).getBoundServiceConnections();
		// The last bound connection is the queue screen's, since it bound most recently.
		bound.get(bound.size() - 1).onServiceConnected(component, AndroidHost.service.onBind(null));
	}

	@After
	public void tearDown() {
		AndroidHost.stop();
	}

	/** The titles of the rows that the list shows after its next layout pass. */
	List<String> shown() {
		// Idling lets the list lay out its rows before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < queue.listView.getChildCount(); i++)
			titles.add(((TextView) queue.listView.getChildAt(i).findViewById(R.id.title)).getText().toString());
		// Also proves every row is on screen, so none is missed.
		assertEquals(titles.size(), queue.listView.getCount());
		return titles;
	}

	@Test
	public void theListShowsTheServiceQueueAndEveryEditIsWhatTheServicePlaysFrom() {
		assertEquals(Arrays.asList("Ada Lovelace", "Computer"), shown());

		queue.searchField.setText("Charles Babbage");
		queue.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// removeItem and moveItem go through the list's remove and drop listeners, as a swipe and
		// a drag would.
		queue.listView.removeItem(1);
		assertEquals(Arrays.asList("Ada Lovelace", "Charles Babbage"), shown());
		queue.listView.moveItem(1, 0);
		assertEquals(Arrays.asList("Charles Babbage", "Ada Lovelace"), shown());
		// The row's remove button is a third way to delete.
		queue.adapter.getView(1, null, queue.listView).findViewById(R.id.removeItem).performClick();
		assertEquals(Arrays.asList("Charles Babbage"), shown());

		// Destroying runs onPause, which copies the one remaining title to the service, so
		// nextArticle plays it.
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("Charles Babbage"), WikiLecturerService.articleQueue);
		lecturer.nextArticle(null);
		AndroidHost.runUntil(() -> WikiLecturerService.audioReady);
		assertEquals("Charles Babbage", WikiLecturerService.currentArticle.title);
	}

	@Test
	public void emptyTextToastsAndAChosenSuggestionIsAdded() {
		// Search with empty text shows a toast, and the field keeps focus.
		queue.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(lecturer.getString(R.string.enter_search_text), ShadowToast.getTextOfLatestToast());
		assertTrue(queue.searchField.hasFocus());

		queue.searchField.setText("ch");
		// Typing "ch" starts a suggestion fetch. The adapter appears when the fetch returns.
		AndroidHost.runUntil(() -> queue.suggestionAdapter != null);
		assertEquals(1, queue.suggestionAdapter.getCount());
		// Choosing a suggestion puts it in the field, then tells the listener.
		queue.searchField.setText((String) queue.suggestionAdapter.getItem(0));
		queue.searchField.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertEquals(Arrays.asList("Ada Lovelace", "Computer", "Charles Babbage"), shown());
	}

	@Test
	public void clearEmptiesTheQueueOnlyAfterConfirmation() {
		queue.clearQueue(null);
		// Cancel keeps both rows. Yes empties them, and the empty list reaches the service on
		// pause.
		AndroidHost.answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, queue.listView.getCount());

		queue.clearQueue(null);
		AndroidHost.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, queue.listView.getCount());
		controller.pause();
		assertTrue(WikiLecturerService.articleQueue.isEmpty());
	}

	@Test
	public void tappingARowAsksThenLoadsThatArticleAndCloses() {
		// Tapping the title of row 1 asks whether to skip to that article.
		View computer = queue.adapter.getView(1, null, queue.listView).findViewById(R.id.title);
		computer.performClick();
		AndroidHost.answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(queue.isFinishing());

		computer.performClick();
		assertEquals(queue.getString(R.string.skip_to) + " \"Computer\"?",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// Yes closes the screen and the pause hands over the queue. The service then loads
		// Computer, which is no longer queued, while Ada Lovelace stays first.
		AndroidHost.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(queue.isFinishing());
		controller.pause();
		AndroidHost.runUntil(() -> WikiLecturerService.audioReady);
		assertEquals("Computer", WikiLecturerService.currentArticle.title);
		assertEquals("Ada Lovelace", WikiLecturerService.articleQueue.get(0));
		assertFalse(WikiLecturerService.articleQueue.contains("Computer"));
	}
}
