/*
 * List adapter for the article play queue that shows each queued article's title with a remove
 * button. Row counts and lookups go through the public items list, which listeners also edit
 * directly by index, and insert and remove are rerouted to that list too. Each bound row gets
 * fresh listeners that capture its position, so after any change notifyDataSetChanged must run to
 * rebind positions.
 */
package com.garlavio.wikilecturerPro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavio.wikilecturerProservice.WikiLecturerService;

import java.util.List;

public class ArticleQueueAdapter extends ArrayAdapter {

	public static final String logTag = WikiLecturer.class.getSimpleName() + ": ARTICLE_QUEUE_ADAPTER";

	public List items;

	public SharedPreferences preferences;

	public int itemLayout;

	public Activity activity;

	public Intent serviceIntent;

	public ArticleQueueAdapter(Activity activity, int itemLayoutResource, List items, SharedPreferences preferences) {

		super(activity, itemLayoutResource, items);
		this.itemLayout = itemLayoutResource;
		this.activity = activity;
		this.items = items;
		this.preferences = preferences;
		// Start intent for the playback service that SkipConfirmListener fills with the chosen
		// title before starting the service.
		this.serviceIntent = new Intent(activity, WikiLecturerService.class);
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		View row = view;
		RowViews holder;
		// A new row is inflated only when no recycled row is offered; its child views are cached
		// in a RowViews tag so later binds skip findViewById.
		if (row == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(itemLayout, viewGroup, false);
			holder = new RowViews();
			holder.button = (Button) row.findViewById(R.id.removeItem);
			holder.textView = (TextView) row.findViewById(R.id.title);
			holder.layout = (LinearLayout) row.findViewById(R.id.articleQueueItem);
			row.setTag(holder);
		} else {
			holder = (RowViews) row.getTag();
		}
		Article article = (Article) items.get(position);
		holder.textView.setText(article.getTitle());
		// Listeners are replaced on every bind because a recycled row may now stand for a
		// different position.
		holder.textView.setOnClickListener(new SkipToArticleClickListener(this, position));

		holder.button.setOnClickListener(new RemoveItemClickListener(this, position));
		return row;
	}

	@Override
	public void insert(Object object, int index) {
		this.insertItem((Article) object, index);
	}

	@Override
	public void remove(Object object) {
		this.removeItem((Article) object);
	}

	public void removeItem(Article object) {
		items.remove(object);
	}

	public void insertItem(Article object, int index) {
		items.add(index, object);
	}

	@Override
	public int getCount() {

		// Counts the items list directly, so edits made to items show once the list is refreshed.
		return items.size();
	}
}
