package com.garlavio.wikilecturerPro;

import android.widget.ArrayAdapter;

class SuggestAdapterUpdater implements Runnable {

	final SuggestFetchTask task;

	SuggestAdapterUpdater(SuggestFetchTask task) {

		this.task = task;
	}

	@Override
	public void run() {

		// Runs on the UI thread; a new adapter is built from the suggestions on every fetch.
		task.lecturer.suggestionAdapter = new ArrayAdapter<>(task.lecturer.getApplicationContext(), R.layout.wiki_suggest, task.lecturer.suggestions);
		task.lecturer.searchBox.setAdapter(task.lecturer.suggestionAdapter);
		task.lecturer.suggestionAdapter.notifyDataSetChanged();
	}
}
