package com.garlavio.wikilecturerPro;

class QueueRemoveListener implements com.mobeta.android.dslv.r {

	private final ArticleQueue queue;

	QueueRemoveListener(ArticleQueue queue) {

		this.queue = queue;
	}

	@Override
	public void a(int which) {

		// Looks up the row at that index and removes it by value.
		queue.adapter.removeItem((Article) queue.adapter.getItem(which));
	}
}
