/*
 * Suggestion click handler for the queue that ignores which row was picked and calls addItem.
 */
package com.garlavio.wikilecturerPro;

import android.view.View;
import android.widget.AdapterView;

class QueueItemClickListener implements AdapterView.OnItemClickListener {

	private final ArticleQueue queue;

	QueueItemClickListener(ArticleQueue queue) {

		this.queue = queue;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		queue.addItem();
	}
}
