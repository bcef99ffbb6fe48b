package com.pelvidex.notify;

import android.app.PendingIntent;

/**
 * One notification as the widget shows it; NotifyWidget keeps one per app.
 */
public class NotificationModel {
	
	public String PackageName;
	public int icon;
	public String Text;
	public String Time;
	public long TimeInMillis;
	public int Id;
	public String Tag;
	public PendingIntent contentIntent;
	
}
