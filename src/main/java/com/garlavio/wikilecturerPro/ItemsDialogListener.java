package com.garlavio.wikilecturerPro;

import android.content.DialogInterface;

class ItemsDialogListener implements DialogInterface.OnClickListener {

	private final WikiLecturer lecturer;

	private final CharSequence[] items;

	ItemsDialogListener(WikiLecturer lecturer, CharSequence[] items) {

		this.lecturer = lecturer;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		WikiLecturer.service.archiveCurrentArticle();
		// which indexes items, so this array must match the list the dialog shows.
		WikiLecturer.service.loadArticle(items[which].toString(), false);
	}
}
