/*
 * Drop handler for the draggable queue list that moves one article from index from to index to.
 */
package com.garlavio.wikilecturerPro;

class QueueDragListener implements com.mobeta.android.dslv.DragSortListView.DropListener {

	private final ArticleQueue queue;

	QueueDragListener(ArticleQueue queue) {

		this.queue = queue;
	}

	@Override
	public void drop(int from, int to) {

		Article item = (Article) queue.adapter.getItem(from);
		queue.adapter.notifyDataSetChanged();
		// It is removed first, then inserted at the target index of the shortened list, e.g.
		// [A,B,C] from 0 to 2 gives [B,C,A].
		queue.adapter.removeItem(item);
		queue.adapter.insertItem(item, to);
	}
}
