/*
 * Runs on the UI thread after a successful queue suggestion fetch. It wraps the freshly filled
 * suggestions list in a new adapter and attaches it to the queue's search field.
 */
package com.garlavio.wikilecturerPro;

import android.widget.ArrayAdapter;

class QueueSuggestAdapterUpdater implements Runnable {

	final QueueSuggestFetchTask task;

	QueueSuggestAdapterUpdater(QueueSuggestFetchTask task) {

		this.task = task;
	}

	@Override
	public void run() {

		task.queue.suggestionAdapter = new ArrayAdapter<>(task.queue.getApplicationContext(), R.layout.wiki_suggest, task.queue.suggestions);

		task.queue.searchField.setAdapter(task.queue.suggestionAdapter);
		task.queue.suggestionAdapter.notifyDataSetChanged();
	}
}
