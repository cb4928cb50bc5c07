/*
 * Behaves like SearchTextWatcher, but the suggestion task gets the queue screen. The (Object[])
 * cast passes the String[] as the varargs array itself, so its runtime type stays String[].
 */
package com.garlavio.wikilecturerPro;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The queue screen's SearchTextWatcher: fetches suggestions while autocomplete is on.
 */
class QueueSearchTextWatcher implements TextWatcher {

	private final ArticleQueue queue;

	QueueSearchTextWatcher(ArticleQueue queue) {

		this.queue = queue;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		if (WikiLecturer.autocomplete)
			new QueueSuggestFetchTask(queue).execute((Object[]) new String[] { s.toString() });
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void afterTextChanged(Editable s) {}
}
