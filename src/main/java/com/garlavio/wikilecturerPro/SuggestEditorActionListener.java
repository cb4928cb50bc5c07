/*
 * Search key handler for the main search box. It archives the current article, loads the typed
 * title, hides the soft keyboard and moves focus to the article view. Only the search action is
 * consumed; other actions return false and get default handling.
 */
package com.garlavio.wikilecturerPro;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class SuggestEditorActionListener implements TextView.OnEditorActionListener {

	private final WikiLecturer lecturer;

	SuggestEditorActionListener(WikiLecturer lecturer) {

		this.lecturer = lecturer;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			WikiLecturer.service.archiveCurrentArticle();
			WikiLecturer.service.loadArticle(v.getText().toString(), false);
			InputMethodManager im = (InputMethodManager) lecturer.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Flag 0 hides the keyboard unconditionally, whether or not it was opened implicitly.
			im.hideSoftInputFromWindow(lecturer.searchBox.getWindowToken(), 0);

			lecturer.articleView.requestFocus();
			handled = true;
		}
		return handled;
	}
}
