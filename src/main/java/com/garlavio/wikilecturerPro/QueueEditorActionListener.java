/*
 * Keyboard action handler for the queue's search field: the search action adds the typed entry to
 * the queue. It returns false every time, so the default editor handling still runs.
 */
package com.garlavio.wikilecturerPro;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class QueueEditorActionListener implements TextView.OnEditorActionListener {

	private final ArticleQueue queue;

	QueueEditorActionListener(ArticleQueue queue) {

		this.queue = queue;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		if (actionId == EditorInfo.IME_ACTION_SEARCH)
			queue.addItem();
		return false;
	}
}
