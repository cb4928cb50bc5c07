/*
 * Suggestion pick handler for the main search box. It archives the current article and loads the
 * article titled by the clicked entry. It then hides the soft keyboard and moves focus to the
 * article view.
 */
package com.garlavio.wikilecturerPro;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

class SuggestItemClickListener implements AdapterView.OnItemClickListener {

	private final WikiLecturer lecturer;

	SuggestItemClickListener(WikiLecturer lecturer) {

		this.lecturer = lecturer;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		WikiLecturer.service.archiveCurrentArticle();
		// getItemAtPosition returns the adapter's suggestion string, so the position needs no
		// mapping to a title.
		WikiLecturer.service.loadArticle(parent.getItemAtPosition(position).toString(), false);
		InputMethodManager im = (InputMethodManager) lecturer.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(lecturer.searchBox.getWindowToken(), 0);

		lecturer.articleView.requestFocus();
	}
}
