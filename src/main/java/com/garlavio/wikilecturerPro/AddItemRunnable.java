/*
 * Adds the search field's text to the play queue as a new article, scrolls the list to the new
 * last row and clears the field. On null or empty text it instead forces the soft keyboard up,
 * focuses the field and shows a prompt toast.
 */
package com.garlavio.wikilecturerPro;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

class AddItemRunnable implements Runnable {

	private final ArticleQueue queue;

	private final String text;

	AddItemRunnable(ArticleQueue queue, String text) {

		this.queue = queue;
		this.text = text;
	}

	public void run() {

		if (text != null && !text.equals("")) {
			queue.adapter.add(new Article(text));
			queue.adapter.notifyDataSetChanged();
			// getCount() - 1 is the row just appended; with five rows it selects index 4.
			queue.listView.setSelection(queue.listView.getCount() - 1);
			queue.searchField.setText("");
		} else {
			Log.i(ArticleQueue.TAG, "No search text; not adding");
			InputMethodManager imm = (InputMethodManager) queue.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			queue.searchField.requestFocus();
			queue.showToast(queue.getString(R.string.enter_search_text));
		}
	}
}
