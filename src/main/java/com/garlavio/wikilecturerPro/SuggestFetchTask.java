/*
 * Background task that fetches up to eight article-title suggestions for the main search box from
 * the wiki opensearch API and shows them. fetchSuggestions stores the raw JSON and a new
 * suggestions list on the lecturer, then posts SuggestAdapterUpdater to the UI thread. Any
 * exception during the request or the parsing is only logged, and no update is posted.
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

class SuggestFetchTask extends AsyncTask {

	final WikiLecturer lecturer;

	SuggestFetchTask(WikiLecturer lecturer) {

		this.lecturer = lecturer;
	}

	protected String fetchSuggestions(String... search) {
		boolean errored = false;
		// Surrounding whitespace is trimmed, so " Moon " searches for "Moon".
		String title = search[0].trim();
		try {
			HttpClient client = new DefaultHttpClient();
			String getURL = "http://" + lecturer.language + ".wikipedia.org/w/api.php?action=opensearch&search=" + URLEncoder.encode(title, "UTF-8") + "&limit=8&namespace=0&format=json";
			HttpGet get = new HttpGet(getURL);
			BasicResponseHandler responseHandler = new BasicResponseHandler();
			lecturer.suggestJson = client.execute(get, responseHandler);

			lecturer.suggestions = new ArrayList<>();
			JSONArray json = new JSONArray(lecturer.suggestJson);
			// The titles sit in the array at index 1 of the opensearch reply; the other elements
			// are not read.
			for (int i = 0; i < json.getJSONArray(1).length(); i++) {
				String label = json.getJSONArray(1).getString(i);
				lecturer.suggestions.add(label);
			}
		} catch (Exception e) {
			Log.w("Error", e.toString());
			errored = true;
		}

		if (!errored)
			lecturer.runOnUiThread(new SuggestAdapterUpdater(this));
		// Always returns null; the results reach the screen only through the posted runnable.
		return null;
	}

	protected Object doInBackground(Object... search) {

		return fetchSuggestions((String[]) search);
	}
}
