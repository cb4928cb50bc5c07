/*
 * Tracks the Preferences activity's binding to the service. On connect it publishes the service in
 * the static Preferences.service field and sets isBound. On disconnect it clears both.
 */
package com.garlavio.wikilecturerPro;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.garlavio.wikilecturerProservice.LocalBinder;
import com.garlavio.wikilecturerProservice.WikiLecturerService;

class PreferencesServiceConnection implements ServiceConnection
{
	PreferencesServiceConnection(Preferences preferences)
	{
	    this.mPreferences = preferences;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder binder)
	{
    	// The cast requires the binder to be the service's LocalBinder, which holds only for an
    	// in-process binding.
    	Preferences.service = ((LocalBinder)binder).getService();
    	
    	// Load the preferences only when a TTS instance exists and is not currently playing
    	if (WikiLecturerService.tts != null && !WikiLecturerService.isPlaying)
    	{
    		Preferences.service.loadPreferences();
    	}
    	// Marks the activity as bound only after the service reference is stored.
    	mPreferences.isBound = true; 
    	// Stops the service's idle timer once the settings screen is bound.
    	Preferences.service.cancelIdleTimer();
   	    Log.i(Preferences.TAG,"Successfully binded to service");
	}

	@Override
	public void onServiceDisconnected(ComponentName className)
	{
		// Nulls the static reference so later code finds no service.
		Preferences.service = null;
	    mPreferences.isBound = false;
	}
	
	final Preferences 	mPreferences;
}
