package com.pelvidex.notify;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import com.pelvidex.notify.datasource.Apps;
import com.pelvidex.notify.datasource.AppsDataSource;

import java.util.ArrayList;
import java.util.Date;

/**
 * Turns the notifications that NLS2 sees into the broadcasts NotifyWidget reads, for the apps
 * checked on the Apps page only.
 */
public class NLSHandler {
	public static String CLS = "NLSHandler";
	
	public static NLSHandler init(Context context) {
		return new NLSHandler();
	}
	
	/**
	 * Sends NOTIFICATION_POSTED, marked as a refresh, for each notification that NLS2 holds
	 * active now. Does nothing while no listener runs.
	 */
	public void GetAllNotificationPosted(Context context) {
		try {
			if (NLS2.nls2 == null) { return; }
			for (StatusBarNotification sbn : NLS2.nls2.getActiveNotifications()) {
				sendNotificationPosted(context, sbn, "true");
			}
		} catch (Exception ex) {
			Log.e("com.pelvidex.notify", CLS + " - " + "GetAllNotificationPosted " + "(Exception)" + " : " + ex.toString());
		}
	}
	
	/**
	 * True when the package is stored in the apps table, that is checked on the Apps page.
	 */
	public static boolean isDisplayApp(Context context, String packageName) {
		AppsDataSource datasource = null;
		try {
			datasource = new AppsDataSource(context);
			datasource.open();
			for (Apps app : datasource.getDisplayModels()) {
				if (app.getPackageName().equals(packageName)) { return true; }
			}
		} catch (Exception ex) {
			Log.e("com.pelvidex.notify", CLS + " - " + "isDisplayApp " + "(Exception)" + " : " + ex.toString());
		} finally {
			if (datasource != null)
				datasource.close();
		}
		return false;
	}
	
	/**
	 * Broadcasts the notification with the extras NotifyWidget reads, if its app is checked.
	 */
	public static void sendNotificationPosted(Context context, StatusBarNotification sbn, String isRefresh) {
		try {
			if (!isDisplayApp(context, sbn.getPackageName())) { return; }
			
			Notification notification = sbn.getNotification();
			TextModel textModel = getTextModel(context, sbn);
			String text = String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT, ""));
			// An InboxStyle notification may carry its text in lines only.
			if (text.isEmpty()) {
				text = TextUtils.join(", ", textModel.InboxStyle);
			}
			
			Intent intent = new Intent("com.pelvidex.notify.NOTIFICATION_POSTED");
			intent.putExtra("packageName", sbn.getPackageName());
			intent.putExtra("infoText", text);
			intent.putExtra("icon", notification.icon);
			intent.putExtra("time", textModel.Time);
			intent.putExtra("timeInMillis", sbn.getPostTime());
			intent.putExtra("id", sbn.getId());
			intent.putExtra("tag", sbn.getTag());
			intent.putExtra("contentIntent", notification.contentIntent);
			intent.putExtra("isRefresh", isRefresh);
			context.sendBroadcast(intent);
		} catch (Exception ex) {
			Log.e("com.pelvidex.notify", CLS + " - " + "sendNotificationPosted " + "(Exception)" + " : " + ex.toString());
		}
	}
	
	private static TextModel getTextModel(Context context, StatusBarNotification sbn) {
		TextModel textModel = new TextModel();
		textModel.Time = android.text.format.DateFormat.getTimeFormat(context).format(new Date(sbn.getPostTime()));
		textModel.InboxStyle = new ArrayList<String>();
		CharSequence[] lines = sbn.getNotification().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
		if (lines != null) {
			for (CharSequence line : lines) {
				textModel.InboxStyle.add(String.valueOf(line));
			}
		}
		return textModel;
	}
}
