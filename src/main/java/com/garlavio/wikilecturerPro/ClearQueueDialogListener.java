/*
 * Dialog button handler that empties the play queue through its adapter, then refreshes the list
 * so the removed rows disappear.
 */
package com.garlavio.wikilecturerPro;

import android.content.DialogInterface;

class ClearQueueDialogListener implements DialogInterface.OnClickListener {

	private final ArticleQueue queue;

	ClearQueueDialogListener(ArticleQueue queue) {

		this.queue = queue;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		queue.adapter.clear();
		queue.adapter.notifyDataSetChanged();
	}
}
