/*
 * When the image page finishes loading, shows the image overlay, marks the image as loaded and
 * hides the search progress spinner.
 */
package com.garlavio.wikilecturerPro;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ImageWebViewClient extends WebViewClient {

	final WikiLecturer lecturer;

	ImageWebViewClient(WikiLecturer lecturer) {
		this.lecturer = lecturer;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		lecturer.imageLayout.setVisibility(View.VISIBLE);
		lecturer.imageLoaded = true;
		lecturer.searchProgress.setVisibility(View.GONE);
	}
}
