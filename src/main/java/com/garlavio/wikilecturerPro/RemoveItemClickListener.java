/*
 * Remove button handler for one queue row. It deletes the element at the position captured when
 * the row was bound, then refreshes the list.
 */
package com.garlavio.wikilecturerPro;

import android.util.Log;
import android.view.View;

class RemoveItemClickListener implements View.OnClickListener {

	private final int position;

	final ArticleQueueAdapter adapter;

	RemoveItemClickListener(ArticleQueueAdapter adapter, int position) {

		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {

		Log.i(ArticleQueueAdapter.logTag, "Removing items: " + position);
		// position is an int, so List.remove(int) removes by index, not by object.
		adapter.items.remove(position);
		adapter.notifyDataSetChanged();
	}
}
