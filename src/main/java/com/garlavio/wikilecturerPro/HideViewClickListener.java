/*
 * Closes the image overlay by clearing imageLoaded and hiding the image layout with GONE, so it
 * takes no space.
 */
package com.garlavio.wikilecturerPro;

import android.view.View;

class HideViewClickListener implements View.OnClickListener {

	private final WikiLecturer lecturer;

	HideViewClickListener(WikiLecturer lecturer) {

		this.lecturer = lecturer;
	}

	public void onClick(View v) {

		lecturer.imageLoaded = false;
		lecturer.imageLayout.setVisibility(View.GONE);
	}
}
