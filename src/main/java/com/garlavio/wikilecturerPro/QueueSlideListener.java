/*
 * Drag-scroll speed profile. Up to 0.8 the speed is 10 times the fraction, e.g. 0.5 gives 5. Above
 * 0.8 it is the item count divided by 0.001, e.g. 20 items give 20000.
 */
package com.garlavio.wikilecturerPro;

class QueueSlideListener implements com.mobeta.android.dslv.DragSortListView.DragScrollProfile {

	private final ArticleQueue queue;

	QueueSlideListener(ArticleQueue queue) {

		this.queue = queue;
	}

	@Override
	public float getSpeed(float fraction, long time) {

		return fraction > 0.8f ? queue.adapter.getCount() / 0.001f : 10.0f * fraction;
	}
}
