/*
 * Groups one row's layout, button and text view references together.
 */
package com.garlavio.wikilecturerPro;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

class RowViews
{
    LinearLayout 		layout;
	Button				button;
	TextView 			textView;
};
