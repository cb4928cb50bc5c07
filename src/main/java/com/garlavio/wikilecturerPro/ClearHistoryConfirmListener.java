/*
 * Handles the Yes button of the clear-history dialog by replacing the service's shared static
 * article history with an empty list.
 */
package com.garlavio.wikilecturerPro;

import android.content.DialogInterface;
import android.util.Log;

import com.garlavio.wikilecturerProservice.WikiLecturerService;

import java.util.ArrayList;

class ClearHistoryConfirmListener implements DialogInterface.OnClickListener
{
	ClearHistoryConfirmListener(ClearHistoryListener clearHistoryListener)
	{
		mParent = clearHistoryListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		// A new list is assigned rather than the old one emptied, so any other holder of the old
		// reference keeps its items.
		WikiLecturerService.articleHistory = new ArrayList<>();
	    Log.i(Preferences.TAG,"Article history cleared");
	}
	
	final ClearHistoryListener mParent;
}
