/*
 * Negative button of the skip-to-article dialog; it does nothing, so the queue and playback stay
 * as they were.
 */
package com.garlavio.wikilecturerPro;

import android.content.DialogInterface;

class SkipCancelListener implements DialogInterface.OnClickListener {

	final SkipToArticleClickListener parent;

	SkipCancelListener(SkipToArticleClickListener parent) {

		this.parent = parent;
	}

	public void onClick(DialogInterface dialog, int id) {}
}
