/*
 * Starts one SuggestFetchTask per text change, with the whole current text. Nothing here cancels
 * earlier tasks. WikiLecturer.autocomplete is read at each change, so turning it off stops new
 * fetches at once.
 */
package com.garlavio.wikilecturerPro;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Fetches title suggestions for the typed text while autocomplete is on.
 */
class SearchTextWatcher implements TextWatcher {

	private final WikiLecturer lecturer;

	SearchTextWatcher(WikiLecturer lecturer) {

		this.lecturer = lecturer;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// SuggestFetchTask casts its parameters to String[], so they go in as one.
		if (WikiLecturer.autocomplete)
			new SuggestFetchTask(lecturer).execute((Object[]) new String[] { s.toString() });
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void afterTextChanged(Editable s) {}
}
