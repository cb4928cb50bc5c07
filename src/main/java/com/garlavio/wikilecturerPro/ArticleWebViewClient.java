/*
 * Routes taps inside the article WebView. Links into the current language's wiki path load that
 * article through the shared service, stopping any playback first. Image links open the full-size
 * image, and all other links open in an external viewer. When a page finishes loading it refreshes
 * the status line and may scroll to the section being read.
 */
package com.garlavio.wikilecturerPro;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlavio.wikilecturerProservice.WikiLecturerService;

import java.io.File;

class ArticleWebViewClient extends WebViewClient {

	private final WikiLecturer lecturer;

	ArticleWebViewClient(WikiLecturer lecturer) {

		this.lecturer = lecturer;
	}

	@Override
	public void onPageFinished(WebView view, String url) {

		if (WikiLecturerService.articleLoaded) {
			lecturer.currentReading.setText(WikiLecturer.service.getStatusText());
			// Scrolls only when audio is ready and auto-scroll for jumps is on; a URL with a #
			// already points at an anchor, so it is left alone.
			if (WikiLecturerService.audioReady && WikiLecturer.autoGotoScroll)
				if (!url.contains("#"))
					lecturer.scrollToSection(WikiLecturer.service.getSectionLabel());
		}
		super.onPageFinished(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		Log.i(WikiLecturer.TAG, "navigating to:" + url);
		// Check to see if the link is to an article or not
		if (url.startsWith("http://"+lecturer.language+".wikipedia.org/wiki/") && !lecturer.isImage(url)) {
			WikiLecturer.service.archiveCurrentArticle();
			// A new article replaces the current one, so running playback is reset and its
			// notification is hidden.
			if (WikiLecturerService.isPlaying) {
				WikiLecturerService.isPlaying = false;
				WikiLecturer.service.resetPlayback(true, true);
				WikiLecturer.service.hideNotification();
			}
			WikiLecturer.service.loadArticle(url.replace("http://"+lecturer.language+".wikipedia.org/wiki/", ""), false);
		}
		// Else If it's an image
		else if (lecturer.isImage(url)) {
			// Check if it's an image link or not
			WebView.HitTestResult result = view.getHitTestResult();
			String imageUrl = result.getExtra();
			int type = result.getType();
			Log.i(WikiLecturer.TAG, "Clicked: " + imageUrl + "; Type: " + type);
			switch (type) {
				case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
					if (imageUrl != null) {
						// Grab the full-size image, not the thumbnail
						if (imageUrl.contains("/thumb/"))
							imageUrl = new File(imageUrl).getParent().replace("/thumb/", "/");
						lecturer.loadImage(imageUrl);
					}
					break;
			}
		}
		// Else Load the web page externally
		else {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// State is saved because the app goes to the background when another app opens the
			// link.
			WikiLecturer.service.saveState();
			lecturer.startActivity(intent);
		}
		// Returning true means the WebView never loads any URL itself; every case is handled
		// above.
		return true;
	}
}
