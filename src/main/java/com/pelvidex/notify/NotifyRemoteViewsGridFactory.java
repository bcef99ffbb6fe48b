/*
 * Serves the cells of the icon-grid widget from the notification list that NotifyWidget holds.
 * onDataSetChanged swaps in NotifyWidget.getNotifyList(), and getViewAt builds one cell per entry
 * that shows only the cached app icon. Each cell gets a fill-in intent carrying all of the entry's
 * fields, the same extras the list rows use. The service method returns no factory.
 */
package com.pelvidex.notify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;

public class NotifyRemoteViewsGridFactory extends RemoteViewsService implements RemoteViewsService.RemoteViewsFactory {
	public static String CLS = "NotifyRemoteViewsGridFactory";
	
	private ArrayList<NotificationModel> NotifyList = new ArrayList<NotificationModel>();
	private Context context = null;
	
	public NotifyRemoteViewsGridFactory(Context context, Intent intent) {
		this.context = context;
    }
	
	@Override
	public int getCount() {
		return NotifyList.size();
	}

	@Override
	public long getItemId(int position) {
		// Position serves as the id, and hasStableIds reports false, so ids are not kept across
		// list replacements.
		return position;
	}

	@Override
	public RemoteViews getLoadingView() {
		return null;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews gridviewIcon = null;
		try {
			if (NotifyList.isEmpty()) { return gridviewIcon; }
			
			gridviewIcon = new RemoteViews(context.getPackageName(), R.layout.gridview_icon);
			// Looks up the icon under "package/icon", the same key the list rows use, so both
			// widgets share cached bitmaps.
			gridviewIcon.setImageViewBitmap(R.id.nt_apps_icon, BitmapLruCache.init().getBitmapFromMemCache(NotifyList.get(position).PackageName + "/" + NotifyList.get(position).icon));
			
			Intent i = new Intent();
			i.putExtra("contentIntent", NotifyList.get(position).contentIntent);
			i.putExtra("packageName", NotifyList.get(position).PackageName);
			i.putExtra("icon", NotifyList.get(position).icon);
			i.putExtra("text", NotifyList.get(position).Text);
			i.putExtra("timeInMillis", NotifyList.get(position).TimeInMillis);
			i.putExtra("id", NotifyList.get(position).Id);
			i.putExtra("tag", NotifyList.get(position).Tag);
			
			// On a click these extras fill the collection's pending-intent template, giving the
			// receiver the entry's content intent, id and tag.
			gridviewIcon.setOnClickFillInIntent(R.id.nt_gridview_icon, i);
			
		} catch (Exception ex) {
			Log.e("com.pelvidex.notify", CLS + " - " + "getViewAt " + "(Exception)" + " : " + ex.toString());
		}
		return gridviewIcon;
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
		// Replaces the list wholesale; getCount and getViewAt use it until the next change.
		NotifyList = NotifyWidget.getNotifyList();
	}

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return null;
	}
}
