/*
 * Runs the queue screen. onCreate lays out a drag-sort list over articles and a search field, then
 * binds the service, whose connection fills the list. Edits from the list listeners, the search
 * field and the dialogs change articles through adapter. The edited titles reach the service's
 * static articleQueue when onPause copies them over, in order, replacing what it held.
 */
package com.garlavio.wikilecturerPro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.garlavio.wikilecturerProservice.WikiLecturerService;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Queue screen. It lists the service's article queue, lets the user add, remove, reorder and
 * clear titles or skip to one, and hands the edited queue back to the service when it leaves.
 */
public class ArticleQueue extends Activity {

	static final String TAG = WikiLecturer.class.getSimpleName() + ": ARTICLE_QUEUE";

	static WikiLecturerService service;
	/**
	 * Guards onPause and onDestroy, which touch the service only while this is true.
	 */
	boolean connected = false;
	/**
	 * The list the adapter shows and the listeners edit. Its order becomes the play order copied
	 * out in onPause.
	 */
	List<Article> articles = new ArrayList<Article>();
	ArticleQueueAdapter adapter;
	DragSortListView listView;
	AutoCompleteTextView searchField;
	String language;
	String suggestJson;
	List<String> suggestions;
	ArrayAdapter suggestionAdapter;
	private ServiceConnection serviceConnection = new ArticleQueueConnection(this);

	/**
	 * The text is read now, so typing that happens before the runnable runs does not change what
	 * is added.
	 */
	final void addItem() {
		runOnUiThread(new AddItemRunnable(this, searchField.getText().toString()));
	}

	final void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * v is not read, so callers may pass null. Only Yes reaches ClearQueueDialogListener; Cancel
	 * goes to NoOpQueueDialogListener.
	 */
	public void clearQueue(View v) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(getString(R.string.clear_queue_confirm)).setCancelable(false).setPositiveButton(
				getString(android.R.string.yes), new ClearQueueDialogListener(this)).setNegativeButton(
				getString(android.R.string.cancel), new NoOpQueueDialogListener(this));

		AlertDialog alertDialog = alert.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_queue);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// As in WikiLecturer.loadSettings: "en US" gives the "en" wiki.
		language = sp.getString("speech_locale",
				Locale.getDefault().getLanguage() + " " + Locale.getDefault().getCountry()).split("\\s+")[0];

		// The adapter gets this same articles list, so rows and list stay one.
		adapter = new ArticleQueueAdapter(this, R.layout.article_queue_item, articles, sp);
		listView = (DragSortListView) findViewById(R.id.queueList);
		listView.setAdapter(adapter);
		// Drops, swipe removals and drag scrolling each go to a listener that holds this screen.
		listView.setDropListener(new QueueDragListener(this));
		listView.setRemoveListener(new QueueRemoveListener(this));
		listView.setDragScrollProfile(new QueueSlideListener(this));

		searchField = (AutoCompleteTextView) findViewById(R.id.queueSearch);
		// The search key, a chosen suggestion and each text change have their own listener.
		searchField.setOnEditorActionListener(new QueueEditorActionListener(this));
		searchField.setOnItemClickListener(new QueueItemClickListener(this));
		searchField.addTextChangedListener(new QueueSearchTextWatcher(this));

		// Bound once, since the connection fills the list with the service's queue.
		bindService(new Intent(this, WikiLecturerService.class), serviceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * The edited list becomes the queue that the service plays from.
	 */
	@Override
	protected void onPause() {

		super.onPause();
		// Without this guard, a pause before the binding arrived would replace the service queue
		// with a list the connection has not yet filled.
		if (connected) {
			// The service's list is emptied and refilled in row order. Example: rows Charles
			// Babbage, Ada Lovelace become the service queue in that order.
			WikiLecturerService.articleQueue.clear();
			for (Article article : articles)
				WikiLecturerService.articleQueue.add(article.getTitle());
		}
	}

	@Override
	protected void onDestroy() {

		// unbindService throws for a connection that is not bound, hence the check.
		if (connected)
			unbindService(serviceConnection);
		super.onDestroy();
	}
}
