/*
 * Long-press handler for the article WebView that queues a linked article instead of opening it.
 * Only plain anchors that point into the current language's wiki path are handled: the prefix is
 * stripped and underscores turn into spaces, e.g. ".../wiki/Solar_System" becomes "Solar System",
 * which goes to the service queue with a toast.
 */
package com.garlavio.wikilecturerPro;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;

class LinkLongClickListener implements View.OnLongClickListener {

	private final WikiLecturer lecturer;

	LinkLongClickListener(WikiLecturer lecturer) {

		this.lecturer = lecturer;
	}

	@Override
	public boolean onLongClick(View v) {

		boolean handled = false;
		WebView wv = (WebView) v;
		WebView.HitTestResult result = wv.getHitTestResult();
		String url = result.getExtra();
		int type = result.getType();
		Log.i(WikiLecturer.TAG, "Long clicked: " + url + "; Type: " + type);

		switch (type) {
			case WebView.HitTestResult.SRC_ANCHOR_TYPE:
				if (url != null && url.startsWith("http://"+lecturer.language+".wikipedia.org/wiki/")) {
					String title = url.replace("http://"+lecturer.language+".wikipedia.org/wiki/", "");
					title = title.replace("_", " ");
					WikiLecturer.service.showToast("Adding \"" + title + "\" to play queue");
					WikiLecturer.service.addToQueue(title);
					handled = true;
				}
				break;
		}
		// Returning false for any other target lets the WebView run its default long-press
		// behavior.
		return handled;
	}
}
