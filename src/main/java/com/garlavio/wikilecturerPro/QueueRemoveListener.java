/*
 * Remove handler for the queue list that looks up the article at the removed index, removes it
 * from the adapter's list and refreshes the rows.
 */
package com.garlavio.wikilecturerPro;

class QueueRemoveListener implements com.mobeta.android.dslv.DragSortListView.RemoveListener {

	private final ArticleQueue queue;

	QueueRemoveListener(ArticleQueue queue) {

		this.queue = queue;
	}

	@Override
	public void remove(int which) {

		queue.adapter.removeItem((Article) queue.adapter.getItem(which));
		queue.adapter.notifyDataSetChanged();
	}
}
