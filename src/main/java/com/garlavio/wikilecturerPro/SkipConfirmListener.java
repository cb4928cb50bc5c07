/*
 * Confirms a skip: it removes the chosen article from the queue by index, starts the service with
 * the article's title in the service_start_article extra, and closes the queue screen.
 */
package com.garlavio.wikilecturerPro;

import android.content.DialogInterface;

class SkipConfirmListener implements DialogInterface.OnClickListener {

	final SkipToArticleClickListener parent;
	private final int position;
	private final Article item;

	SkipConfirmListener(SkipToArticleClickListener parent, int position, Article object) {

		this.parent = parent;
		this.position = position;
		this.item = object;
	}

	public void onClick(DialogInterface dialog, int id) {

		// Removal happens before the service starts, so the chosen article is no longer waiting in
		// the queue.
		parent.adapter.items.remove(position);
		parent.adapter.serviceIntent.putExtra("service_start_article", item.getTitle());
		parent.adapter.activity.startService(parent.adapter.serviceIntent);
		parent.adapter.activity.finish();
	}
}
