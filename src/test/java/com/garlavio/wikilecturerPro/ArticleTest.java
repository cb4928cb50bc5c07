/*
 * Tests the main screen against the real service and the served articles. It covers search and its
 * failures, the status line, the table of contents, history, taps on images and links in the web
 * view, and long-press queueing. setUp starts the service with speech ready and opens the screen.
 * tearDown leaves the screen and destroys the service.
 */
package com.garlavio.wikilecturerPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlavio.wikilecturerProservice.WikiLecturerService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	WikiLecturer lecturer;

	@Before
	public void open() throws Exception {
		AndroidHost.runningService();
		lecturer = AndroidHost.openLecturer(null).get();
	}

	@After
	public void tearDown() {
		AndroidHost.stop();
	}

	@Test
	public void searchLoadsTheArticleAndTheStatusGoesFromLoadingToTheSection() {
		List<String> statuses = new ArrayList<String>();
		// Records every text the status line shows, so the first one can be checked as well as the
		// last.
		lecturer.currentReading.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				statuses.add(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s) {}
		});

		AndroidHost.search(lecturer, "Alan Turing");

		assertEquals(lecturer.getString(R.string.loading_article), statuses.get(0));
		// The status line names the lead section once loading ends.
		assertEquals("0 - Alan Turing", lecturer.currentReading.getText().toString());
		assertEquals("Alan Turing", lecturer.searchBox.getText().toString());
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(lecturer.articleView).getLastLoadDataWithBaseURL();
		// The base URL is the wiki's /wiki/ path, so relative article links in the page resolve
		// against the English wiki.
		assertEquals("http://en.wikipedia.org/wiki/", page.baseUrl);
		assertTrue(page.data.contains("<span class=\"mw-headline\" id=\"Early_life\">Early life</span>"));
	}

	@Test
	public void anEmptySearchToastsAndAMissingTitleEndsInTheNetworkError() {
		// A single space counts as empty text.
		lecturer.searchBox.setText(" ");
		lecturer.searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(lecturer.getString(R.string.enter_search_text), ShadowToast.getTextOfLatestToast());

		AndroidHost.search(lecturer, "No such article");
		assertEquals(lecturer.getString(R.string.network_error), lecturer.currentReading.getText().toString());
		// A failed load leaves articleLoaded false.
		assertEquals(false, WikiLecturerService.articleLoaded);
	}

	@Test
	public void searchingAgainWhileTheArticleLoadsStillLoadsIt() throws Exception {
		lecturer.searchBox.setText("Alan Turing");
		lecturer.searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Waits, with no time limit, until loading has begun elsewhere, so the second search lands
		// while the first is still loading.
		while (WikiLecturerService.currentArticle == null)
			Thread.sleep(5);

		AndroidHost.search(lecturer, "Alan Turing");
		assertEquals("0 - Alan Turing", lecturer.currentReading.getText().toString());
	}

	@Test
	public void aTitleWithAPlusOrPercentSignIsLookedUpAsTyped() {
		// C++ must be looked up with its plus signs. 100% ends in the network error.
		AndroidHost.search(lecturer, "C++");
		assertEquals("0 - C++", lecturer.currentReading.getText().toString());

		AndroidHost.search(lecturer, "100%");
		assertEquals(lecturer.getString(R.string.network_error), lecturer.currentReading.getText().toString());
	}

	@Test
	public void tableOfContentsListsNumberedSectionsAndGoesToTheChosenOne() {
		AndroidHost.search(lecturer, "Alan Turing");

		lecturer.displayTableOfContents(null);
		AlertDialog contents = (AlertDialog) ShadowDialog.getLatestDialog();
		// References and External links are ignored sections.
		assertEquals(4, contents.getListView().getAdapter().getCount());
		// Items read "number: title", and item 2 is the first subsection.
		assertEquals("1.1: Education", contents.getListView().getAdapter().getItem(2).toString());

		// Choosing item 3 moves playback to section 3.
		shadowOf(contents).clickOnItem(3);
		AndroidHost.runUntil(() -> WikiLecturerService.currentSection == 3);
		assertEquals("Computing - Computing", lecturer.currentReading.getText().toString());
	}

	@Test
	public void historyListsEarlierArticlesAndLoadsTheChosenOne() {
		AndroidHost.search(lecturer, "Alan Turing");
		AndroidHost.search(lecturer, "Computer");

		lecturer.displayArticleHistory(null);
		AlertDialog history = (AlertDialog) ShadowDialog.getLatestDialog();
		// Only the earlier article is in history, not the one now loaded.
		assertEquals(1, history.getListView().getAdapter().getCount());
		assertEquals("Alan Turing", history.getListView().getAdapter().getItem(0).toString());

		shadowOf(history).clickOnItem(0);
		AndroidHost.runUntil(() -> WikiLecturerService.audioReady);
		// Loading from history also puts the title back in the search box.
		assertEquals("Alan Turing", lecturer.searchBox.getText().toString());
	}

	@Test
	public void tappingAnImageShowsItAnOutsideLinkOpensOutsideAndAWikiLinkLoadsIt() {
		AndroidHost.search(lecturer, "Alan Turing");
		WebViewClient client = shadowOf(lecturer.articleView).getWebViewClient();

		// The hit test says an image was tapped, so following the File: link shows the overlay
		// instead of loading a page.
		shadowOf(lecturer.articleView).setHitTestResult(ShadowWebView.createHitTestResult(
				WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE,
				"http://upload.wikimedia.org/wikipedia/commons/thumb/a/a1/Turing_portrait.jpg/220px-Turing_portrait.jpg"));
		client.shouldOverrideUrlLoading(lecturer.articleView, "http://en.wikipedia.org/wiki/File:Turing_portrait.jpg");
		// The image page finishes loading.
		shadowOf(lecturer.imageWebView).getWebViewClient().onPageFinished(lecturer.imageWebView, "about:blank");
		assertEquals(View.VISIBLE, lecturer.imageLayout.getVisibility());
		assertEquals("Turing_portrait.jpg", lecturer.imageNameView.getText().toString());
		// The image view's HTML holds the thumbnail URL with its slashes encoded as %2F.
		assertTrue(shadowOf(lecturer.imageWebView).getLastLoadData().data.contains("commons%2Fa%2Fa1%2FTuring_portrait.jpg"));
		lecturer.imageOkButton.performClick();
		assertEquals(View.GONE, lecturer.imageLayout.getVisibility());

		// A link off the wiki becomes an ACTION_VIEW intent for that URL.
		client.shouldOverrideUrlLoading(lecturer.articleView, "http://www.example.org/turing");
		Intent outside = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://www.example.org/turing", outside.getDataString());

		// A /wiki/ link loads that article and puts the previous one in history.
		client.shouldOverrideUrlLoading(lecturer.articleView, "http://en.wikipedia.org/wiki/Computer");
		AndroidHost.runUntil(() -> WikiLecturerService.audioReady);
		assertEquals("Computer", lecturer.searchBox.getText().toString());
		assertTrue(WikiLecturerService.articleHistory.contains("Alan Turing"));
	}

	@Test
	public void longPressingAWikiLinkQueuesIt() {
		// A long press on an anchor whose URL is a wiki article queues its title, with underscores
		// turned into spaces. The listener returns true, so the press is consumed.
		shadowOf(lecturer.articleView).setHitTestResult(ShadowWebView.createHitTestResult(
				WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://en.wikipedia.org/wiki/Charles_Babbage"));

		assertTrue(shadowOf(lecturer.articleView).getOnLongClickListener().onLongClick(lecturer.articleView));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(WikiLecturerService.articleQueue.contains("Charles Babbage"));
		assertEquals("Adding \"Charles Babbage\" to play queue", ShadowToast.getTextOfLatestToast());
	}
}
