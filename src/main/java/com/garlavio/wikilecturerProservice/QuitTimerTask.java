/*
 * Timer task that, when it fires, saves the service's state and then stops the service through its
 * context.
 */
package com.garlavio.wikilecturerProservice;

import android.util.Log;

import java.util.TimerTask;

import static com.garlavio.wikilecturerProservice.WikiLecturerService.logTag;

class QuitTimerTask extends TimerTask
{
	final WikiLecturerService service;
	
	QuitTimerTask(WikiLecturerService parentService)
	{
		service = parentService;
	}
	@Override
	public void run()
	{
        Log.v(logTag, "quitTimer executing");
	    // Saved first, so the state is written before stopSelf begins shutting the service down.
	    service.saveState();
	    service.getServiceContext().stopSelf();
	}
}
