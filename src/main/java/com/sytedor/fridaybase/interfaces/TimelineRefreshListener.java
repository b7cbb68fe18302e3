package com.sytedor.fridaybase.interfaces;

public interface TimelineRefreshListener 
{
	
	public int REFRESH_MENU = 0;
	
	public int REFRESH_TIMELINE = 1;
	
	public int REFRESH_ALL = 10;
 
	/**
	 * Receives the which and type passed to notifyTimeLineNotifier.
	 */
	public void onRefershView(int which, int type);
}
