/*
 * Binder returned to local clients so they can call the owning WikiLecturerService directly.
 */
package com.garlavio.wikilecturerProservice;

import android.os.Binder;

public class LocalBinder extends Binder
{
	final WikiLecturerService service; 
	
	public LocalBinder(WikiLecturerService parentService)
	{
		service = parentService;
	}
	
	public WikiLecturerService getService()
	{
		return service;
	}

}
