/*
 * Background task that fetches up to eight article-title suggestions for the queue's search text
 * from the wiki opensearch API and hands them to the UI thread. doInBackground passes its
 * arguments as strings to fetchSuggestions, which stores the raw JSON and a new suggestions list
 * on the queue and then posts QueueSuggestAdapterUpdater. On any failure it only logs, and no
 * update is posted.
 */
package com.garlavio.wikilecturerPro;

import android.os.AsyncTask;
import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

class QueueSuggestFetchTask extends AsyncTask {

	final ArticleQueue queue;

	QueueSuggestFetchTask(ArticleQueue queue) {

		this.queue = queue;
	}

	protected String fetchSuggestions(String... search) {

		boolean errored = false;
		String title = search[0].trim();
		try {
			HttpClient client = new DefaultHttpClient();
			// The title is URL-encoded as UTF-8; namespace=0 limits results to articles.
			String getURL = "http://" + queue.language + ".wikipedia.org/w/api.php?action=opensearch&search=" + URLEncoder.encode(title, "UTF-8") + "&limit=8&namespace=0&format=json";
			HttpGet get = new HttpGet(getURL);
			BasicResponseHandler responseHandler = new BasicResponseHandler();
			queue.suggestJson = client.execute(get, responseHandler);

			queue.suggestions = new ArrayList<>();
			JSONArray json = new JSONArray(queue.suggestJson);
			// Opensearch JSON puts the matching titles at index 1, e.g.
			// ["moo",["Moon","Moose"],...] yields Moon and Moose.
			for (int i = 0; i < json.getJSONArray(1).length(); i++) {
				String label = json.getJSONArray(1).getString(i);
				queue.suggestions.add(label);
			}
		} catch (Exception e) {
			Log.w("Error", e.toString());
			errored = true;
		}

		if (!errored)
			queue.runOnUiThread(new QueueSuggestAdapterUpdater(this));
		return null;
	}

	protected Object doInBackground(Object... search) {
		return fetchSuggestions((String[]) search);
	}
}
