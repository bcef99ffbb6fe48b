package com.pelvidex.notify;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

/**
 * Receives the notifications of all apps once notification access is granted, and passes those
 * of the checked apps on to NotifyWidget.
 */
public class NLS2 extends NotificationListenerService {
	public static String CLS = "NLS2";
	
	/**
	 * The running service; null when none runs.
	 */
	public static NLS2 nls2 = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		nls2 = this;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		nls2 = null;
	}
	
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		NLSHandler.sendNotificationPosted(this, sbn, "false");
	}
	
	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		try {
			if (NLSHandler.isDisplayApp(this, sbn.getPackageName())) {
				Intent intent = new Intent("com.pelvidex.notify.NOTIFICATION_REMOVED");
				intent.putExtra("packageName", sbn.getPackageName());
				sendBroadcast(intent);
			}
		} catch (Exception ex) {
			Log.e("com.pelvidex.notify", CLS + " - " + "onNotificationRemoved " + "(Exception)" + " : " + ex.toString());
		}
	}
}
