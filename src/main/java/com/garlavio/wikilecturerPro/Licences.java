/*
 * Only sets the licences layout as its content. The screen has no other behaviour or state.
 */
package com.garlavio.wikilecturerPro;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the licence notes of the content and libraries the app uses.
 */
public class Licences extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.licences);
	}
}
