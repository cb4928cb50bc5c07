/*
 * Queue dialog button handler that does nothing, so the queue stays unchanged while the dialog
 * closes.
 */
package com.garlavio.wikilecturerPro;

import android.content.DialogInterface;

class NoOpQueueDialogListener implements DialogInterface.OnClickListener {

	private final ArticleQueue queue;

	NoOpQueueDialogListener(ArticleQueue queue) {

		this.queue = queue;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {/*no op*/}
}
