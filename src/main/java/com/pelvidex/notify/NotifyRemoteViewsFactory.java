/*
 * Serves the rows of the list widget from the notification list that NotifyWidget holds.
 * onDataSetChanged replaces the local list with NotifyWidget.getNotifyList(), and getViewAt then
 * builds each row from one entry: its cached icon, its text and its formatted time. Each row also
 * gets a fill-in intent carrying every field of the entry, so a click can identify it. Only the
 * factory methods are used; the service method returns no factory.
 */
package com.pelvidex.notify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;

public class NotifyRemoteViewsFactory extends RemoteViewsService implements RemoteViewsService.RemoteViewsFactory {
	public static String CLS = "NotifyRemoteViewsFactory";
	
	/**
	 * Starts empty, so getCount is zero until the first onDataSetChanged.
	 */
	private ArrayList<NotificationModel> NotifyList = new ArrayList<NotificationModel>();
	private Context context = null;
	
	public NotifyRemoteViewsFactory(Context context, Intent intent) {
		this.context = context;
    }
	
	@Override
	public int getCount() {
		return NotifyList.size();
	}

	@Override
	public long getItemId(int position) {
		// Position serves as the id, and hasStableIds reports false, so ids are not kept across
		// data changes.
		return position;
	}

	@Override
	public RemoteViews getLoadingView() {
		return null;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews row = null;
		try {
			if (NotifyList.isEmpty()) { return row; }
			
			// The icon cache key joins package and icon with a slash: package "p.q" with icon 7
			// gives "p.q/7".
			row = new RemoteViews(context.getPackageName(), R.layout.row);
			// The package and icon value are the cache key.
			row.setImageViewBitmap(R.id.app_icon, BitmapLruCache.init().getBitmapFromMemCache(NotifyList.get(position).PackageName + "/" + NotifyList.get(position).icon));
			row.setTextViewText(R.id.nt_text, String.valueOf(NotifyList.get(position).Text));
			row.setTextViewText(R.id.nt_time, NotifyWidget.dfNotificationTimeFormat.format(NotifyList.get(position).TimeInMillis));
			
			Intent i = new Intent();
			i.putExtra("contentIntent", NotifyList.get(position).contentIntent);
			i.putExtra("packageName", NotifyList.get(position).PackageName);
			i.putExtra("icon", NotifyList.get(position).icon);
			i.putExtra("text", NotifyList.get(position).Text);
			i.putExtra("timeInMillis", NotifyList.get(position).TimeInMillis);
			i.putExtra("id", NotifyList.get(position).Id);
			i.putExtra("tag", NotifyList.get(position).Tag);
			
			// When the row is clicked, these extras are merged into the collection's
			// pending-intent template, so the receiver gets the entry's content intent, id and
			// tag.
			row.setOnClickFillInIntent(R.id.nt_row, i);
			
		} catch (Exception ex) {
			Log.e("com.pelvidex.notify", CLS + " - " + "getViewAt " + "(Exception)" + " : " + ex.toString());
		}
		return row;
	}

	@Override
	public int getViewTypeCount() {
		return 1; //all rows are identical when it comes to the view, they may differ in data
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public void onDataSetChanged() {
		// Keeps whatever list getNotifyList returns; getCount and getViewAt read from it until the
		// next change.
		NotifyList = NotifyWidget.getNotifyList();
	}

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return null;
	}
}
