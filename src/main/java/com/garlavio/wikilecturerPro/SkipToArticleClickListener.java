/*
 * Tap handler for a queue row's title that asks for confirmation before jumping to that article.
 * It reads the article at the captured position and builds a yes/no dialog. Yes hands the position
 * and article to SkipConfirmListener, and no goes to SkipCancelListener.
 */
package com.garlavio.wikilecturerPro;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;

class SkipToArticleClickListener implements View.OnClickListener {

	private final int position;

	final ArticleQueueAdapter adapter;

	SkipToArticleClickListener(ArticleQueueAdapter adapter, int position) {

		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {

		Article article = (Article) adapter.items.get(position);
		Log.i(ArticleQueueAdapter.logTag, "Jumping to article: " + article);
		AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
		builder.setMessage(adapter.activity.getString(R.string.skip_to) + " \"" + article.getTitle() + "\"?")
				.setCancelable(false)
				.setPositiveButton(adapter.activity.getString(android.R.string.yes), new SkipConfirmListener(this, position, article))
				.setNegativeButton(adapter.activity.getString(android.R.string.no), new SkipCancelListener(this));
		AlertDialog alertDialog = builder.create();
		// The builder made the dialog non-cancelable, which blocks Back; this line re-allows an
		// outside touch to cancel without pressing either button.
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}
}
