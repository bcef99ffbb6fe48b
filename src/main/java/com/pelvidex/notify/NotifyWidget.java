/*
 * Keeps a home-screen widget in step with the device's posted notifications, and also shows a
 * clock, a date and the next alarm. Broadcasts reach onReceive, which edits the static NotifyList
 * (newest first, one entry per package) and then redraws every widget of this provider through one
 * of three update paths: clock-only, ticker, or full. The clock is redrawn on a per-minute alarm
 * that each CLOCK_UPDATE re-arms for the next minute boundary. All state lives in static fields
 * that LoadSettings and LoadAppearance fill, and the rendering methods read them, so those loaders
 * must run before any redraw.
 */
package com.pelvidex.notify;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.pelvidex.notify.datasource.Appearances;
import com.pelvidex.notify.datasource.AppearancesDataSource;
import com.pelvidex.notify.datasource.Settings;
import com.pelvidex.notify.datasource.SettingsDataSource;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Static fields carry all state between broadcasts, because the system creates a new provider
 * instance for each broadcast it delivers. The lint suppression covers the SimpleDateFormat
 * constructors in LoadSettings, which take no explicit locale.
 */
@SuppressLint("SimpleDateFormat")
public class NotifyWidget extends AppWidgetProvider {
	
	/**
	 * Prefix put on every log message from this class.
	 */
	public static String CLS  = "NotifyWidget";
	
	/**
	 * Ordered newest first: posts are inserted at index 0, and a repost from the same package
	 * moves that entry back to the front. Ticker positions, quick-icon indexes and the stored
	 * "notifyListIndex" preference all index into this list.
	 */
	private static ArrayList<NotificationModel> NotifyList = new ArrayList<NotificationModel>();
	
	/**
	 * Zero means no layout has been chosen yet, and onReceive calls LoadAppearance when it sees
	 * that. Otherwise it holds one of the four widget layout resource ids.
	 */
	public static int mlayoutId = 0;
	
	/**
	 * Created on first use by getAlarmManager, and reused after that.
	 */
	static  AlarmManager alarmManager = null;
	/**
	 * Created on first use by getAppWidgetManager or isAnyActiveWidget, whichever runs first.
	 */
	static  AppWidgetManager appWidgetManager = null;
	static  ComponentName componentName = null;
	/**
	 * Scratch references used only inside the NOTIFICATION_POSTED branch, and reset to null in its
	 * finally block.
	 */
	static  NotificationModel NotifyItem = null;
	static  NotificationModel ExistNotifyItem = null;
	/**
	 * The RemoteViews being built by the current update. setAppWidgetAlarm writes to this field
	 * rather than to a parameter, so each update method assigns it before calling the set*
	 * helpers.
	 */
	static  RemoteViews widget = null;
	
	/**
	 * Set by LoadSettings; when true, a fresh, non-refresh notification may start the proximity
	 * activity on a locked device.
	 */
	static  boolean autoWake = false;
	/**
	 * Kept as the raw stored text. Boolean.parseBoolean treats anything other than "true" (any
	 * case) as false, so a missing value gives 12-hour formats.
	 */
	static  String setting_24HourFormat = "false";
	
	/**
	 * These three formats stay null until LoadSettings has run, and onReceive uses a null
	 * dfTimeFormat as its cue to load the settings again.
	 */
	static  DateFormat dfTimeFormat = null;
	static  DateFormat dfNotificationTimeFormat = null;
	static  DateFormat dfDateFormat = null;
	/**
	 * Font sizes are kept as strings and parsed with Float.valueOf when the clock is drawn;
	 * LoadSettings defaults them to "60" and "20".
	 */
	static  String clockFontSize = null;
	static  String dateFontSize = null;	
	/**
	 * These three flags are all set by LoadSettings and default to false when their setting is
	 * empty or missing.
	 */
	static  boolean displayAlarm = false;
	static  boolean hideMarquee = false;
	static  boolean hideClock = false;
	
	/**
	 * Per-instance holders for the maps that were last fetched; they are overwritten on every
	 * value lookup.
	 */
	private HashMap<String, Settings> mapSettings = null;
	private HashMap<String, Appearances> mapAppearances = null;
	
	// Update Widgets
    @Override
    public void onUpdate(Context context,
    		AppWidgetManager appWidgetManager,
    						 int[] appWidgetIds) {
        	
            // The steps run in this order so that the list, the formats and the layout exist
            // before any widget is drawn. Cancelling the pending clock tick first means that the
            // CLOCK_UPDATE broadcast sent below, once onReceive handles it, leaves one newly armed
            // tick for the next minute boundary.
            super.onUpdate(context, appWidgetManager, appWidgetIds);

            // Initialize
		    InitializeNotifyWidget(context);
		    
		    // Load Settings
		    LoadSettings(context);
		    
		    // Load Appearance
		    LoadAppearance(context);
		    		    
		    // Cancel Alarm
		    getAlarmManager(context).cancel(createClockTickIntent(context));
		    
		    {
		    	// START CLOCK UPDATES
		    	Intent intent = new Intent("com.pelvidex.notify.CLOCK_UPDATE");
		    	// If this broadcast reaches this provider, the CLOCK_UPDATE branch of onReceive
		    	// redraws the clocks and sets the next minute alarm.
		    	context.sendBroadcast(intent);
		    	
		    	// REFRESH ALL WIDGETS
		        for (int appWidgetID : appWidgetIds) {
		        	// A full update sets the click intents and collection adapters, which the
		        	// partial updates leave in place.
		        	updateNotifyAppWidget(context, appWidgetID);
		        }
		    }
    }  	
    
    // Update Notify Widget - Clock
    private void updateNotifyAppWidgetClock(Context context, int appWidgetID){
    	// A partial update that changes only the clock, date and alarm views.
    	// partiallyUpdateAppWidget merges these changes into the widget's current views, so the
    	// adapters and click intents set by the full update survive. Exceptions are logged and
    	// swallowed, so one failing widget does not stop the loop in the caller.
    	try {
    		
    		// A new RemoteViews is built for each widget and stored in the static field, because
    		// setAppWidgetAlarm reads it from there.
    		widget = new RemoteViews(context.getPackageName(), mlayoutId);
            
    		// Clock
            setAppWidgetClock(context, widget);
            
            // Alarm
            setAppWidgetAlarm(context);
                        
            // Update the widget
            getAppWidgetManager(context).partiallyUpdateAppWidget(appWidgetID, widget);
		
		} catch (Exception e) {  	
            Log.e("com.pelvidex.notify",CLS + " - " + "updateNotifyAppWidgetClock " + "(Exception)" + " : " + e.toString());
        } 
    }
    
    // Update Notify Widget - Ticker
    private void updateNotifyAppWidgetTicker(Context context, int appWidgetID, int pos){
    	// Like the clock update, but it also redraws the marquee and the ticker for the entry at
    	// position pos in NotifyList. Callers pass 0 for the newest entry, or a quick-icon index.
    	// It uses a partial update, so click intents are not needed again.
    	try {
            
            widget = new RemoteViews(context.getPackageName(), mlayoutId);
            
	    	// Clock
            setAppWidgetClock(context, widget);
            
            // Alarm
            setAppWidgetAlarm(context);
            
            // Ticker Layout
            setAppWidgetTickerLayout(context, widget);
            
            // Ticker Details
            setAppWidgetTickerDetails(context, widget, mlayoutId, pos);
	      
		    // Update the widget
		    getAppWidgetManager(context).partiallyUpdateAppWidget(appWidgetID, widget);
		
		} catch (Exception e) {  	
            Log.e("com.pelvidex.notify",CLS + " - " + "updateNotifyAppWidgetTicker " + "(Exception)" + " : " + e.toString());
        }      
    }
    
    // Update Notify Widget - Full
    private void updateNotifyAppWidget(Context context, int appWidgetID){
    	// The only path that sets the click intents and remote adapters. It uses updateAppWidget,
    	// which replaces the widget's whole view set, so everything (intents, clock, alarm,
    	// ticker) is set again each time, and the ticker shows position 0.
    	try {
            
            widget = new RemoteViews(context.getPackageName(), mlayoutId);
            
	        // Global Intents
	        setAppWidgetIntent(context, widget, appWidgetID);
	        
	        // Clock
	        setAppWidgetClock(context, widget);
            
            // Alarm
            setAppWidgetAlarm(context);
            
            // Ticker Layout
            setAppWidgetTickerLayout(context, widget);
            
            // Ticker Details
            setAppWidgetTickerDetails(context, widget, mlayoutId, 0);
	      
		    // Update the widget
		    getAppWidgetManager(context).updateAppWidget(appWidgetID, widget);
		
		} catch (Exception e) {  	
            Log.e("com.pelvidex.notify",CLS + " - " + "updateNotifyAppWidget " + "(Exception)" + " : " + e.toString());
        }      
    }
    
    /**
     * Asks the list collection of every widget of this provider to reload its data, not only the
     * widget currently being drawn.
     */
    private void updateAppWidgetList(Context context){
    	try {
            int[] appWidgetID = getAppWidgetManager(context).getAppWidgetIds(getComponentName(context));
            getAppWidgetManager(context).notifyAppWidgetViewDataChanged(appWidgetID, R.id.nt_list);
		} catch (Exception e) {  	
            Log.e("com.pelvidex.notify",CLS + " - " + "updateAppWidgetList " + "(Exception)" + " : " + e.toString());
        }     
    }
    
    /**
     * Does the same for the grid collection used by layout 4.
     */
    private void updateAppWidgetGrid(Context context){
    	try {
            int[] appWidgetID = getAppWidgetManager(context).getAppWidgetIds(getComponentName(context));
            getAppWidgetManager(context).notifyAppWidgetViewDataChanged(appWidgetID, R.id.nt_grid);
		} catch (Exception e) {  	
            Log.e("com.pelvidex.notify",CLS + " - " + "updateAppWidgetGrid " + "(Exception)" + " : " + e.toString());
        }     
    }
    
    /**
     * Both the list and the grid get an adapter and a click template, whichever layout is in use.
     * Each service intent carries the widget id. Item clicks from the adapters are merged into the
     * template, and the result is sent back to this provider as LAUNCH_POPUP for layouts 3 and 4
     * (see isLaunchPopup) or as LAUNCH for the others.
     */
    private void setAppWidgetIntent(Context context, RemoteViews widget, int appWidgetID){
    	try {
            // list
    		{
    			// Remote Adapter - List Service
            	Intent svcIntent = new Intent(context, NotifyRemoteViewsService.class);
            	svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
            	widget.setRemoteAdapter(R.id.nt_list, svcIntent); 
            	
            	// OnClick
            	if(isLaunchPopup())
            	{
            		Intent clickIntent = new Intent(context, NotifyWidget.class);
            		clickIntent.setAction("com.pelvidex.notify.LAUNCH_POPUP");
            		// Every PendingIntent in this method uses its own request code, so none
            		// replaces another. FLAG_UPDATE_CURRENT refreshes the extras of an existing
            		// one that has the same code.
            		PendingIntent clickPI = PendingIntent.getBroadcast(context, 1030, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            		widget.setPendingIntentTemplate(R.id.nt_list, clickPI);
            	}
            	else
            	{
            		Intent clickIntent = new Intent(context, NotifyWidget.class);
            		clickIntent.setAction("com.pelvidex.notify.LAUNCH");
            		PendingIntent clickPI = PendingIntent.getBroadcast(context, 1036, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            		widget.setPendingIntentTemplate(R.id.nt_list, clickPI);
            	}
            }
    		
    		// grid
    		{
            
    			// Remote Adapter - Grid Service
    			Intent svcIntent = new Intent(context, NotifyRemoteViewsGridService.class);
    			svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
    			widget.setRemoteAdapter(R.id.nt_grid, svcIntent);
    			
    			// OnClick
            	if(isLaunchPopup())
            	{
    				Intent clickIntent = new Intent(context, NotifyWidget.class);
    				clickIntent.setAction("com.pelvidex.notify.LAUNCH_POPUP");
            		PendingIntent clickPI = PendingIntent.getBroadcast(context, 1037, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            		widget.setPendingIntentTemplate(R.id.nt_grid, clickPI);
            	}
            	else
            	{
            		Intent clickIntent = new Intent(context, NotifyWidget.class);
            		clickIntent.setAction("com.pelvidex.notify.LAUNCH");
            		PendingIntent clickPI = PendingIntent.getBroadcast(context, 1038, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            		widget.setPendingIntentTemplate(R.id.nt_grid, clickPI);
            	}
            }    		
    		
    		// Click Quick Icon 1
    		{
                Intent clickIntent = new Intent("com.pelvidex.notify.QUICK_VIEW_1");
                // Indexes 0, 1 and 2 match the three quick-icon slots, and the QUICK_VIEW branch
                // passes this index on as the ticker position. Each icon also gets its own action
                // and request code, because PendingIntents that differ only in their extras would
                // be treated as the same one.
                clickIntent.putExtra("notifyListIndex", 0);
                PendingIntent clickPI = PendingIntent.getBroadcast(context, 1031, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                widget.setOnClickPendingIntent(R.id.nt_quick_icon_1, clickPI);
    		}
            
    		// Click Quick Icon 2
    		{
                Intent clickIntent = new Intent("com.pelvidex.notify.QUICK_VIEW_2");
                clickIntent.putExtra("notifyListIndex", 1);
                PendingIntent clickPI = PendingIntent.getBroadcast(context, 1032, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                widget.setOnClickPendingIntent(R.id.nt_quick_icon_2, clickPI);
    		}
    		
    		// Click Quick Icon 3
    		{
                Intent clickIntent = new Intent("com.pelvidex.notify.QUICK_VIEW_3");
                clickIntent.putExtra("notifyListIndex", 2);
                PendingIntent clickPI = PendingIntent.getBroadcast(context, 1033, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                widget.setOnClickPendingIntent(R.id.nt_quick_icon_3, clickPI);
    		}            
                       
            // Click ticker details
            {
                // No extras are carried here. The TICKER_DETAILS and TICKER_DISMISS branches read
                // the position that setAppWidgetTickerDetails last stored in the shared
                // preferences.
                Intent clickIntent = new Intent("com.pelvidex.notify.TICKER_DETAILS");
                PendingIntent clickPI = PendingIntent.getBroadcast(context, 1034, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                widget.setOnClickPendingIntent(R.id.nt_ticker_details, clickPI);
            }
            
            // Click ticker dismiss
            {
                Intent clickIntent = new Intent("com.pelvidex.notify.TICKER_DISMISS");
                PendingIntent clickPI = PendingIntent.getBroadcast(context, 1035, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                widget.setOnClickPendingIntent(R.id.nt_ticker_dismiss, clickPI);
            }
		} catch (Exception e) {  	
            Log.e("com.pelvidex.notify",CLS + " - " + "setAppWidgetIntent " + "(Exception)" + " : " + e.toString());
        }    
    }
    
    /**
     * Both alarm views are hidden when the setting is off or the system reports no next alarm.
     * Otherwise the big variant is shown when the list is empty and the compact one when it is
     * not, in step with the clock views chosen in setAppWidgetClock.
     */
    private void setAppWidgetAlarm(Context context){
    	if(displayAlarm)
    	{
    		// Next alarm
    		String nextAlarm = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.NEXT_ALARM_FORMATTED);
    		
    		// The system setting can be missing (null) or empty, and both cases hide the alarm
    		// views.
    		if(nextAlarm == null || nextAlarm.isEmpty()){
    			widget.setViewVisibility(R.id.nt_alarm_layout, View.GONE);
            	widget.setViewVisibility(R.id.nt_alarm_layout_big, View.GONE);
    		}else{
    			widget.setTextViewText(R.id.nt_alarm, nextAlarm);
                widget.setTextViewText(R.id.nt_alarm_big, nextAlarm);
    			
    			// Alarm Visibility
            	if(NotifyList.isEmpty()){
            		widget.setViewVisibility(R.id.nt_alarm_layout, View.GONE);
            		widget.setViewVisibility(R.id.nt_alarm_layout_big, View.VISIBLE);
            	}else{
            		widget.setViewVisibility(R.id.nt_alarm_layout_big, View.GONE);
            		widget.setViewVisibility(R.id.nt_alarm_layout, View.VISIBLE);
            	}
    		}
    	}
    	else
    	{
    		widget.setViewVisibility(R.id.nt_alarm_layout, View.GONE);
    		widget.setViewVisibility(R.id.nt_alarm_layout_big, View.GONE);
    	}
    }
    
    /**
     * Every text uses the formats built by LoadSettings. For example, with 24-hour off, 14:05
     * shows as "2:05" (the "h:mm" pattern has no am/pm), and the default date pattern gives
     * something like "Mon, January 5". If a font size is not numeric, Float.valueOf throws and the
     * caller's catch logs it and skips that update.
     */
    private void setAppWidgetClock(Context context, RemoteViews widget){
    	// Set time and date text using the configured formats
        widget.setTextViewText(R.id.nt_clock, dfTimeFormat.format(new Date()));
        widget.setTextViewText(R.id.nt_clock_big, dfTimeFormat.format(new Date()));
        widget.setTextViewText(R.id.nt_date, dfDateFormat.format(new Date()));
        widget.setTextViewText(R.id.nt_date_big, dfDateFormat.format(new Date()));
        
        // Set font size data
        widget.setTextViewTextSize(R.id.nt_clock_big, TypedValue.COMPLEX_UNIT_SP, Float.valueOf(clockFontSize));
        // Only the big variants take the configured sizes; the compact clock and date keep the
        // sizes set in the layout.
        widget.setTextViewTextSize(R.id.nt_date_big, TypedValue.COMPLEX_UNIT_SP, Float.valueOf(dateFontSize));
        
    	// Clock Visibility
    	if(NotifyList.isEmpty()){
    		// With no notifications the large clock and date take the space; otherwise the compact
    		// row shows, unless hideClock removes it.
    		widget.setViewVisibility(R.id.nt_clock_date, View.GONE);
    		widget.setViewVisibility(R.id.nt_clock_big, View.VISIBLE);
    		widget.setViewVisibility(R.id.nt_date_big, View.VISIBLE);
    	}else{
    		widget.setViewVisibility(R.id.nt_clock_big, View.GONE);
    		widget.setViewVisibility(R.id.nt_date_big, View.GONE);
    		if(hideClock)
    			widget.setViewVisibility(R.id.nt_clock_date, View.GONE);
    		else
    			widget.setViewVisibility(R.id.nt_clock_date, View.VISIBLE);
    	}
    }
    
    /**
     * INVISIBLE, unlike GONE, keeps the marquee's space in the layout, so the views around it do
     * not move.
     */
    private void setAppWidgetTickerLayout(Context context, RemoteViews widget){
    	// Ticker Layout
    	if(hideMarquee)
    		widget.setViewVisibility(R.id.nt_marquee, View.INVISIBLE);	
    	else
    		widget.setViewVisibility(R.id.nt_marquee, View.VISIBLE);	
    }
    
    /**
     * Layouts 1 and 3 draw entries through the list collection and layout 4 through the grid, so
     * for these it only asks the collection to reload. Only layout 2 has the ticker icon, time,
     * text, quick icons and dismiss button filled here. With an empty list everything is blanked,
     * and no position is stored.
     */
    private void setAppWidgetTickerDetails(Context context, RemoteViews widget, int layoutId, int pos){
    	if(NotifyList.isEmpty()){
    		// Clear Text
    		widget.setTextViewText(R.id.nt_marquee, "");
    		
    		// Update List
    		if(R.layout.widget_layout_1 == layoutId || R.layout.widget_layout_3 == layoutId){
	    		// This is the same reload as in the non-empty case, so the collection also empties
	    		// after the last notification is removed.
	    		updateAppWidgetList(context);
	    	}
    		else if(R.layout.widget_layout_4 == layoutId){
	    		updateAppWidgetGrid(context);
	    	}
    		else if(R.layout.widget_layout_2 == layoutId){		
	    		// Icon
	            widget.setImageViewBitmap(R.id.nt_ticker_icon, null);
	    		// Time
	            widget.setTextViewText(R.id.nt_ticker_time, "");
	            // Text
	            widget.setTextViewText(R.id.nt_ticker_text, "");
	            
	            // Quick Icon 1
	            widget.setImageViewBitmap(R.id.nt_quick_icon_1, null);
	            // Quick Icon 2
	            widget.setImageViewBitmap(R.id.nt_quick_icon_2, null);
	            // Quick Icon 3
	            widget.setImageViewBitmap(R.id.nt_quick_icon_3, null);
	            
	            // Ticker Dismiss
	            widget.setViewVisibility(R.id.nt_ticker_dismiss, View.GONE);
    		}
    	
    	}else{
    		// Set marquee data
            widget.setTextViewText(R.id.nt_marquee, NotifyList.get(pos).Text);
    		
    		// Update List
    		if(R.layout.widget_layout_1 == layoutId || R.layout.widget_layout_3 == layoutId){
	    		updateAppWidgetList(context);
	    	}
    		else if(R.layout.widget_layout_4 == layoutId){
	    		updateAppWidgetGrid(context);
	    	}
    		else if(R.layout.widget_layout_2 == layoutId){
	    		// Icon
	            widget.setImageViewBitmap(R.id.nt_ticker_icon, BitmapLruCache.init().getBitmapFromMemCache(NotifyList.get(pos).PackageName + "/" + NotifyList.get(pos).icon));
	    		// Text
	            widget.setTextViewText(R.id.nt_ticker_text, NotifyList.get(pos).Text);
	            // Time
	            widget.setTextViewText(R.id.nt_ticker_time, dfNotificationTimeFormat.format(NotifyList.get(pos).TimeInMillis));
	            
	            // Quick Icon 1
	            if(NotifyList.size() > 0){
	            	widget.setImageViewBitmap(R.id.nt_quick_icon_1, BitmapLruCache.init().getBitmapFromMemCache(NotifyList.get(0).PackageName + "/" + NotifyList.get(0).icon));
		            widget.setViewVisibility(R.id.nt_quick_icon_1, View.VISIBLE);
	            }else{
	            	widget.setImageViewBitmap(R.id.nt_quick_icon_1, null);
		            widget.setViewVisibility(R.id.nt_quick_icon_1, View.GONE);
	            }
	            
	            // Quick Icon 2
	            if(NotifyList.size() > 1){
	            	widget.setImageViewBitmap(R.id.nt_quick_icon_2, BitmapLruCache.init().getBitmapFromMemCache(NotifyList.get(1).PackageName + "/" + NotifyList.get(1).icon));
	            	widget.setViewVisibility(R.id.nt_quick_icon_2, View.VISIBLE);
	            }else{
	            	widget.setImageViewBitmap(R.id.nt_quick_icon_2, null);
	            	widget.setViewVisibility(R.id.nt_quick_icon_2, View.GONE);
	            }
	            
	            // Quick Icon 3
	            if(NotifyList.size() > 2){
	            	widget.setImageViewBitmap(R.id.nt_quick_icon_3, BitmapLruCache.init().getBitmapFromMemCache(NotifyList.get(2).PackageName + "/" + NotifyList.get(2).icon));
	            	widget.setViewVisibility(R.id.nt_quick_icon_3, View.VISIBLE);
	            }else{
	            	widget.setImageViewBitmap(R.id.nt_quick_icon_3, null);
	            	widget.setViewVisibility(R.id.nt_quick_icon_3, View.GONE);
	            }
	            
	            // Ticker Dismiss
	            widget.setViewVisibility(R.id.nt_ticker_dismiss, View.VISIBLE);
    		}    	
            
            // Remember the displayed position
            {
	    		// Stores the shown position so that TICKER_DETAILS and TICKER_DISMISS act on the
	    		// entry the user sees. commit writes it synchronously, so it is saved before the
	    		// update returns.
	    		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
	            editor.putInt("notifyListIndex", pos);
	            editor.commit();
            }
    	}
    }
    
    /**
     * Every call builds an equal PendingIntent (same action, same request code), so the cancel
     * calls in onUpdate and onDisabled match the alarm set in the CLOCK_UPDATE branch.
     */
    private PendingIntent createClockTickIntent(Context context) {
        Intent intent = new Intent("com.pelvidex.notify.CLOCK_UPDATE");
        return PendingIntent.getBroadcast(context, 2001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
	
	/**
	 * Reads each value from the settings store, builds the three date formats, then replaces
	 * missing values with defaults. If any step throws, the rest is skipped, and fields not yet
	 * assigned keep their earlier values.
	 */
	private void LoadSettings(Context context) {
		try {		
			{	
				// LOAD
				setting_24HourFormat = getSettingValue(context, "setting.24hour_format");
				// The day and month patterns are joined into the date pattern below, so the stored
				// values must be valid SimpleDateFormat pattern text.
				String strday_format = getSettingValue(context, "setting.day_format");
				String strmonth_format = getSettingValue(context, "setting.month_format");
				
				// UI
				clockFontSize = getSettingValue(context, "setting.clock_font_size");
				dateFontSize = getSettingValue(context, "setting.date_font_size");
				
				// Others
				String strautoWake = getSettingValue(context, "setting.auto_wake");
				// Each of these flags is applied below with a false default when the value is null
				// or empty.
				String strhideclock = getSettingValue(context, "setting.hide_clock");
				String strdisplayAlarm = getSettingValue(context, "setting.display_alarm");
				String strhidemarquee = getSettingValue(context, "setting.hide_marquee");
				
			
				// SET		
				if(Boolean.parseBoolean(setting_24HourFormat)){
					// The clock pattern has no am/pm marker, while the notification time pattern
					// below adds one in 12-hour mode.
					dfTimeFormat = new SimpleDateFormat("HH:mm");
				}else{
					dfTimeFormat = new SimpleDateFormat("h:mm");
				}
				
				if(Boolean.parseBoolean(setting_24HourFormat)){
					dfNotificationTimeFormat = new SimpleDateFormat("HH:mm");
				}else{
					dfNotificationTimeFormat = new SimpleDateFormat("h:mm aa");
				}
				
				// If either part is missing, both fall back together. For example, a stored day
				// "EEEE" with no month still gives "EEE, MMMM d", not "EEEE, MMMM d".
				if(strday_format == null || strday_format.isEmpty() || strmonth_format == null || strmonth_format.isEmpty())
				{
					strday_format = "EEE";
					strmonth_format = "MMMM";
				}				
				// For example, with "EEE" and "MMMM" the pattern becomes "EEE, MMMM d".
				dfDateFormat = new SimpleDateFormat(strday_format + ", " + strmonth_format + " d");
				
				//CLOCK DATE
				if(clockFontSize == null || clockFontSize.isEmpty() || dateFontSize == null || dateFontSize.isEmpty())
				{
					// As with the date parts, one missing size resets both sizes.
					clockFontSize = "60";
					dateFontSize = "20";
				}					
				
				//HIDE CLOCK
				if(strhideclock == null || strhideclock.isEmpty())
					hideClock = Boolean.parseBoolean("false");
				else				
					hideClock = Boolean.parseBoolean(strhideclock);	
				
				// HIDE MARQUEE
				if(strhidemarquee == null || strhidemarquee.isEmpty())
					hideMarquee = Boolean.parseBoolean("false");
				else				
					hideMarquee = Boolean.parseBoolean(strhidemarquee);
									
				//AUTO WAKE
				if(strautoWake == null || strautoWake.isEmpty())
					autoWake = Boolean.parseBoolean("false");
				else				
					autoWake = Boolean.parseBoolean(strautoWake);
				
				//DISPLAY ALARM
				if(strdisplayAlarm == null || strdisplayAlarm.isEmpty())
					displayAlarm = Boolean.parseBoolean("false");
				else				
					displayAlarm = Boolean.parseBoolean(strdisplayAlarm);
			}
		} catch (Exception e) {
			Log.e("com.pelvidex.notify",CLS + " - " + "LoadSettings " + "(Exception)" + " : " + e.toString());
		}
	}
	
	/**
	 * The stored value is compared with the string form of the layout preview drawable ids, and
	 * the matching widget layout is chosen. A null value becomes "null" through String.valueOf,
	 * and it falls through to layout 1, as any unmatched value does.
	 */
	private void LoadAppearance(Context context) {
		try {		
			{
				// LOAD	
				String appearanceValue = String.valueOf(getAppearanceValue(context, "appearance.layout_name"));	
				
				// SET
				if(appearanceValue.trim().equals(String.valueOf(R.drawable.layout_1))){
					mlayoutId = R.layout.widget_layout_1;
				}
				else if(appearanceValue.trim().equals(String.valueOf(R.drawable.layout_2))){
					mlayoutId = R.layout.widget_layout_2;								
				}
				else if(appearanceValue.trim().equals(String.valueOf(R.drawable.layout_3))){
					mlayoutId = R.layout.widget_layout_3;
				}
				else if(appearanceValue.trim().equals(String.valueOf(R.drawable.layout_4))){
					mlayoutId = R.layout.widget_layout_4;								
				}
				else{
					mlayoutId = R.layout.widget_layout_1;
				}
			}
		} catch (Exception e) {
			Log.e("com.pelvidex.notify",CLS + " - " + "LoadAppearance " + "(Exception)" + " : " + e.toString());
		}
	}
	
	/**
	 * Layouts 3 and 4 send item clicks to the popup activity; every other layout, including the
	 * unset value 0, sends them to the direct launch path.
	 */
	private boolean isLaunchPopup(){
		boolean isLaunchPopup = false;
		switch(mlayoutId){ 
		  
			case  R.layout.widget_layout_3 :  
				isLaunchPopup = true;
				break;
				
			case  R.layout.widget_layout_4 :  
				isLaunchPopup = true;
				break;
				
			default:
				isLaunchPopup = false;
				break;
		}
		return isLaunchPopup;
	}
    
    /**
     * Nothing extra happens when the first widget is placed; onUpdate does the setup.
     */
    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
        super.onEnabled(context);
    }
    
    /**
     * Runs when the last widget of this provider is removed. It stops the minute ticks, then
     * clears the list.
     */
    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
        super.onDisabled(context);
        
        // The two steps share one try, so if cancelling throws, the list is not cleared.
        try {
        	// Stop the clock ticks
        	getAlarmManager(context).cancel(createClockTickIntent(context));
        	
        	// Uninitialize
		    UninitializeNotifyWidget(context);
		} catch (Exception e) {
			Log.e("com.pelvidex.notify",CLS + " - " + "onDisabled " + "(Exception)" + " : " + e.toString());
		}
    }
    
    /**
     * super.onReceive first passes the standard widget broadcasts on to onUpdate, onDisabled and
     * the other callbacks; the custom actions are handled below. The NewApi suppression covers
     * setExact, which is guarded by an SDK check in the CLOCK_UPDATE branch.
     */
    @SuppressLint("NewApi")
	@Override
    public void onReceive(Context context, Intent intent) {
	    	super.onReceive(context, intent);
	    	
	    	// A restarted process holds no formats or layout until they are loaded again
	    	if(dfTimeFormat == null)
	    		LoadSettings(context);
	    	// This is the same recovery as for the formats: 0 is the value the layout has before
	    	// LoadAppearance has run in this process.
	    	if(mlayoutId == 0)
	    		LoadAppearance(context);
	    	
	        // Caches a small icon bitmap, then inserts or moves the package's entry to the front
	        // of the list, redraws every ticker at position 0, and may wake the screen.
	        if ("com.pelvidex.notify.NOTIFICATION_POSTED".equals(intent.getAction())) {	
	            
	        	try {
	        		String pkg = intent.getStringExtra("packageName");
		            
		            String text = intent.getStringExtra("infoText");
		            int icon = intent.getIntExtra("icon", 0);
		            String time = intent.getStringExtra("time");
		            // With no time extra, the current time is used.
		            long timeInMillis = intent.getLongExtra("timeInMillis", System.currentTimeMillis());
		            int id = intent.getIntExtra("id", 0);
		            String tag = intent.getStringExtra("tag");
		            PendingIntent contentIntent = intent.getParcelableExtra("contentIntent");
		            String isRefresh = intent.getStringExtra("isRefresh");
		                
		            // Icon - cache the app icon bitmap
		            try {
		                // A context for the posting package gives access to that package's
		                // resources, so its icon can be decoded. If the package is not installed,
		                // this throws and only the icon step is skipped.
		                Context pkgContext = context.createPackageContext(pkg, 0);
		                Resources pkgRes = pkgContext.getResources();
		                try {
		                	// get the icon to be displayed
		            		if(icon == 0)
		                		icon = context.getPackageManager().getApplicationInfo(pkg,0).icon;
		            		
		            		// An icon id of 0 is replaced by the application's icon before
		            		// decoding. If decoding the given icon returns null, it falls back to
		            		// the application icon. The bitmap is decoded at a requested size of
		            		// 36 by 36.
		            		Bitmap bitmapShrunk = BitmapLruCache.decodeSampledBitmapFromResource(pkgRes, icon, 36, 36);
		            		
		            		if(bitmapShrunk == null){
		            			icon = context.getPackageManager().getApplicationInfo(pkg,0).icon;
		            			bitmapShrunk = BitmapLruCache.decodeSampledBitmapFromResource(pkgRes, icon, 36, 36);
		            		}     		
		            		
		            		// The key uses the final icon value, which is also the value stored on
		            		// the model below, so the ticker lookup finds this bitmap.
		            		BitmapLruCache.init().addBitmapToMemoryCache(pkg + "/" + icon, bitmapShrunk);

		    			} catch (Exception e) {
		    				Log.e("com.pelvidex.notify",CLS + " - " + "onReceive" + "|" + "iconSmall" + " " + "(Exception)" + " : " + e.toString());
		    			}
					} catch (Exception e) {
						Log.e("com.pelvidex.notify",CLS + " - " + "onReceive" + "|" + "icon" + " " + "(Exception)" + " : " + e.toString());
					}
		    		
		            // Notify item
		    		NotifyItem = null;	
		    		ExistNotifyItem = null;
		
		            // Update
	            	NotifyItem = getExistingItem(pkg);
	                if (NotifyItem == null) {	                	
	                	//add
	                	NotifyItem = new NotificationModel();
	                	NotifyItem.PackageName = pkg;		
	                	NotifyItem.icon = icon;
	                	NotifyItem.Text = text;
	                	NotifyItem.Time = time;
	                	NotifyItem.TimeInMillis = timeInMillis;
	                	NotifyItem.Id = id;
	                	NotifyItem.Tag = tag;	                	
	                	NotifyItem.contentIntent = contentIntent;
	                	
	                	// For an empty list, add and add(0, …) give the same result.
	                	if(NotifyList.size() == 0)
	                        NotifyList.add(NotifyItem);
	                    else
	                        NotifyList.add(0, NotifyItem);	                			                        
	                } else {
	                	//update	                   
	                    ExistNotifyItem = NotifyItem;
	                    NotifyList.remove(NotifyItem);	 
	                    
	                    ExistNotifyItem.icon = icon;
	                    ExistNotifyItem.Text = text;
	                    ExistNotifyItem.Time = time;
	                    ExistNotifyItem.TimeInMillis = timeInMillis;
	                    ExistNotifyItem.Id = id;
	                    ExistNotifyItem.Tag = tag;	                	
	                    ExistNotifyItem.contentIntent = contentIntent;
	                	
	                    if(NotifyList.size() == 0)
	                        NotifyList.add(ExistNotifyItem);
	                    else
	                        NotifyList.add(0, ExistNotifyItem);	                			                       
	                } 
	                
            		// Position 0 is the entry just added or moved, so the ticker shows the newest
            		// notification.
            		int[] appWidgetIds = getAppWidgetManager(context).getAppWidgetIds(getComponentName(context));
	           		for (int appWidgetID : appWidgetIds) {		           			
	        			updateNotifyAppWidgetTicker(context, appWidgetID, 0);
	        		}   		            		
		                
		            // Wake Device
		            if (autoWake && PopupActivity.active==false && isRefresh.equalsIgnoreCase("false")) {	
		            	checkProximity(context);
	            	}
		            		            		            		            	
	        	} catch (Exception e) {
	        		Log.e("com.pelvidex.notify",CLS + " - " + "onReceive" + "|" + "INTENT_ACTION_NOTIFICATION_POSTED" + " " + "(Exception)" + " : " + e.toString());
				} finally {
					// Clearing both in finally means that no item from this broadcast stays in the
					// static fields after a failure.
					NotifyItem = null;	
		    		ExistNotifyItem = null;
				}   
	        	
	        }else if("com.pelvidex.notify.NOTIFICATION_REMOVED".equals(intent.getAction())){	
	        	// The match is by package name only, so one removal drops that package's single
	        	// entry whatever its id or tag.
	        	try {
	        		String pkg = intent.getStringExtra("packageName");
	        		
	        		NotificationModel NotifyItem = getExistingItem(pkg);
            		if(NotifyItem != null){
            			NotifyList.remove(NotifyItem);
            		}
            		
            		int[] appWidgetIds = getAppWidgetManager(context).getAppWidgetIds(getComponentName(context));
	        		for (int appWidgetID : appWidgetIds) {	
	            		updateNotifyAppWidgetTicker(context, appWidgetID, 0);
	            	}
	        	} catch (Exception e) {
	        		Log.e("com.pelvidex.notify",CLS + " - " + "onReceive" + "|" + "INTENT_ACTION_NOTIFICATION_REMOVED" + " " + "(Exception)" + " : " + e.toString());
				}
	        	
	        }else if("com.pelvidex.notify.LAUNCH".equals(intent.getAction())){	     
	        	try {
	    			// The click's contentIntent and package are passed on to ProxyActivity.
	    			// NEW_TASK is required when an activity is started from a receiver context,
	    			// and the other two flags keep it out of the back stack and the recents list.
	    			Intent intentNew = new Intent(context, ProxyActivity.class);	
	    			intentNew.putExtra("contentIntent", (Parcelable) intent.getParcelableExtra("contentIntent"));
	    			intentNew.putExtra("packageName", intent.getStringExtra("packageName"));	    		
	    			intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			intentNew.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	    			intentNew.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	    			context.startActivity(intentNew);							
	    		} catch (Exception e) {
	    			Log.e("com.pelvidex.notify",CLS + " - " + "onReceive" + "|" + "INTENT_ACTION_NOTIFICATION_LAUNCH" + " " + "(Exception)" + " : " + e.toString());
	    		}
	        	
	        }else if("com.pelvidex.notify.LAUNCH_POPUP".equals(intent.getAction())){	   
	        	try {
	    			// The extras come from the list or grid item's fill-in intent merged with the
	    			// click template. The time is formatted here, so the popup receives ready text
	    			// rather than milliseconds.
	    			Intent intentNew = new Intent(context, PopupActivity.class);	
	    			intentNew.putExtra("contentIntent", (Parcelable) intent.getParcelableExtra("contentIntent"));
	    			intentNew.putExtra("packageName", intent.getStringExtra("packageName"));
	    			intentNew.putExtra("icon",  intent.getIntExtra("icon", 0));
	    			intentNew.putExtra("text", intent.getStringExtra("text"));
	    			// This needs dfNotificationTimeFormat; if it is still null, the exception is
	    			// caught below and the popup is not started.
	    			intentNew.putExtra("formatted_timeInMillis", dfNotificationTimeFormat.format(intent.getLongExtra("timeInMillis", System.currentTimeMillis())));	    			
	    			intentNew.putExtra("id", intent.getIntExtra("id", 0));
	    			intentNew.putExtra("tag", intent.getStringExtra("tag"));
	    			intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			intentNew.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	    			intentNew.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	    			context.startActivity(intentNew);							
	    		} catch (Exception e) {
	    			Log.e("com.pelvidex.notify",CLS + " - " + "onReceive" + "|" + "INTENT_ACTION_NOTIFICATION_LAUNCH_POPUP" + " " + "(Exception)" + " : " + e.toString());
	    		}
	        	
	        }else if("com.pelvidex.notify.DISMISS".equals(intent.getAction())){	        	
	        	try {
	    			// Cancelling happens only when NLS2.nls2 is set; otherwise the broadcast has
	    			// no effect.
	    			if(NLS2.nls2 != null)
	    				NLS2.nls2.cancelNotification(
	    						intent.getStringExtra("packageName"),
	        					intent.getStringExtra("tag"),
	        					intent.getIntExtra("id",0));
	        		
	        	} catch (Exception e) {
	            	Log.e("com.pelvidex.notify",CLS + " - " + "onReceive" + "|" + "INTENT_ACTION_NOTIFICATION_DISMISS" + " " + "(Exception)" + " : " + e.toString());
				}
	        	
	        }else if("com.pelvidex.notify.QUICK_VIEW_1".equals(intent.getAction()) 
	        		|| "com.pelvidex.notify.QUICK_VIEW_2".equals(intent.getAction()) 
	        		|| "com.pelvidex.notify.QUICK_VIEW_3".equals(intent.getAction())){
	        	// The ticker of every widget is redrawn at the tapped icon's index, and that index
	        	// then becomes the stored position used by details and dismiss.
	        	try {
	        		int[] appWidgetIds = getAppWidgetManager(context).getAppWidgetIds(getComponentName(context));
	        		for (int appWidgetID : appWidgetIds) {		        			
	            		updateNotifyAppWidgetTicker(context, appWidgetID, intent.getIntExtra("notifyListIndex", 0));
	            	}
	            	
				} catch (Exception e) {
					Log.e("com.pelvidex.notify",CLS + " - " + "onReceive" + "|" + "INTENT_ACTION_NOTIFICATION_QUICK_VIEW" + " " + "(Exception)" + " : " + e.toString());
				}
			}else if("com.pelvidex.notify.TICKER_DETAILS".equals(intent.getAction())){	   
	        	try {
	        		
	        		// The stored index is the position last drawn by setAppWidgetTickerDetails.
	        		// The entry is rebroadcast as LAUNCH, so the LAUNCH branch starts the
	        		// activity.
	        		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	        		Intent intentNew = new Intent("com.pelvidex.notify.LAUNCH");	
	    			intentNew.putExtra("contentIntent", NotifyList.get(sharedPref.getInt("notifyListIndex", 0)).contentIntent);
	    			intentNew.putExtra("packageName", NotifyList.get(sharedPref.getInt("notifyListIndex", 0)).PackageName);
	    			context.sendBroadcast(intentNew);
				} catch (Exception e) {
					Log.e("com.pelvidex.notify",CLS + " - " + "onReceive" + "|" + "INTENT_ACTION_NOTIFICATION_TICKER_DETAILS" + " " + "(Exception)" + " : " + e.toString());
	    		}
	        	
	        }else if("com.pelvidex.notify.TICKER_DISMISS".equals(intent.getAction())){	        	
	        	try {
	        		// Cancels the entry at the stored ticker position, using its package, tag and
	        		// id, when NLS2.nls2 is set.
	        		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	        		
	        		if(NLS2.nls2 != null)
	        			NLS2.nls2.cancelNotification(
	        					NotifyList.get(sharedPref.getInt("notifyListIndex", 0)).PackageName,
	        					NotifyList.get(sharedPref.getInt("notifyListIndex", 0)).Tag,
	        					NotifyList.get(sharedPref.getInt("notifyListIndex", 0)).Id);
				} catch (Exception e) {
					Log.e("com.pelvidex.notify",CLS + " - " + "onReceive" + "|" + "INTENT_ACTION_NOTIFICATION_TICKER_DISMISS" + " " + "(Exception)" + " : " + e.toString());
				}
	        	
	        }else if("com.pelvidex.notify.WIDGET_UPDATE".equals(intent.getAction())){	       
	        	// A full redraw of every widget, also used by UninitializeNotifyWidget after the
	        	// list is cleared.
	        	try {	
					int[] appWidgetIds = getAppWidgetManager(context).getAppWidgetIds(getComponentName(context));
					for (int appWidgetID : appWidgetIds) {
						updateNotifyAppWidget(context, appWidgetID);
	            	}	
				} catch (Exception e) {
					Log.e("com.pelvidex.notify",CLS + " - " + "onReceive" + "|" + "INTENT_ACTION_WIDGET_UPDATE" + " " + "(Exception)" + " : " + e.toString());
				}
	        			        	
	        }else if("com.pelvidex.notify.CLOCK_UPDATE".equals(intent.getAction())){	       
	        	// Arms the next tick, then redraws every clock. Because each tick arms the
	        	// following one, the chain stops once onDisabled or onUpdate cancels the pending
	        	// alarm and nothing re-arms it.
	        	try {
	        		// set the next update at the start of the next minute
	        		{
	        			// get time in milliseconds and add one minute
	        			long timeInMillis = System.currentTimeMillis() + (60) * 1000;	        			
	        			
	        			//round down to the start of that minute eg: 09.00am
	        			timeInMillis = timeInMillis - (timeInMillis % (60 * 1000));
	        			
	        			// setExact is used from API 19 on
	        			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
	        				// Before API 19, set fires at the requested time; from API 19 on, set
	        				// may be delayed, so setExact is used there. RTC does not wake a
	        				// sleeping device, so ticks while asleep fire after it wakes.
	        				getAlarmManager(context).set(AlarmManager.RTC, 
		        				timeInMillis,
		        				createClockTickIntent(context));
		        		}
	        			else {
	        				getAlarmManager(context).setExact(AlarmManager.RTC, 
		        				timeInMillis,
		        				createClockTickIntent(context));
		        		}
	        		}
	        		
					// For example, at 09:00:37.250 the code adds 60000 ms to get 09:01:37.250, and
					// removing the 37250 ms remainder gives 09:01:00.000. The remainder is taken
					// from UTC epoch time, which matches local minute boundaries in any zone whose
					// offset is a whole number of minutes.
					int[] appWidgetIds = getAppWidgetManager(context).getAppWidgetIds(getComponentName(context));
					for (int appWidgetID : appWidgetIds) {
						updateNotifyAppWidgetClock(context, appWidgetID);
	            	}	
				} catch (Exception e) {
					Log.e("com.pelvidex.notify",CLS + " - " + "onReceive" + "|" + "INTENT_ACTION_CLOCK_UPDATE" + " " + "(Exception)" + " : " + e.toString());
				}
	        	
	        }else if("com.pelvidex.notify.SETTING_UPDATE".equals(intent.getAction())){	       
	        	// New formats and flags take effect through a ticker redraw; a partial update is
	        	// enough because the click intents do not change.
	        	try {
	        		//MAIN
	        		{
	        			LoadSettings(context);
		        		
						int[] appWidgetIds = getAppWidgetManager(context).getAppWidgetIds(getComponentName(context));
						for (int appWidgetID : appWidgetIds) {
							updateNotifyAppWidgetTicker(context, appWidgetID, 0);
		            	}	
	        		}	        		
				} catch (Exception e) {
						Log.e("com.pelvidex.notify",CLS + " - " + "onReceive" + "|" + "INTENT_ACTION_CLOCK_SETTING_UPDATE" + " " + "(Exception)" + " : " + e.toString());
				}
	        	
	        }else if("com.pelvidex.notify.LAYOUT_UPDATE".equals(intent.getAction())){	       
	        	try {
	        		//MAIN
	        		{
	        			// A new layout needs a new RemoteViews with every intent and adapter set
	        			// again, so a full update follows.
	        			LoadAppearance(context);
		        		
						int[] appWidgetIds = getAppWidgetManager(context).getAppWidgetIds(getComponentName(context));
						for (int appWidgetID : appWidgetIds) {
							updateNotifyAppWidget(context, appWidgetID);
		            	}	
	        		}	        		
				} catch (Exception e) {
						Log.e("com.pelvidex.notify",CLS + " - " + "onReceive" + "|" + "INTENT_ACTION_CLOCK_SETTING_UPDATE" + " " + "(Exception)" + " : " + e.toString());
				}
	        	
	        }else if(Intent.ACTION_SCREEN_ON.equals(intent.getAction())){
	        	// Nothing to do
	        	
	        }else if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())){
	        	// Nothing to do
	        	
	        }
    }
    
    /**
     * A linear scan that returns the first entry whose package matches, or null when none does.
     */
    public NotificationModel getExistingItem(String PackageName){	    
        if(NotifyList != null){
        	for(NotificationModel item : NotifyList)
        	{
        		if(item.PackageName.equals(PackageName)){
        			return item;
        		}    	        	
        	}
            return null;
        }
        return null;
    }
    
    /**
     * Returns the shared list itself, so changes made by callers show up in the next redraw.
     */
    public static ArrayList<NotificationModel> getNotifyList() {
        return NotifyList;
    }
    
    /**
     * Skipped when the list already has entries, or when no widget of this provider exists, so a
     * repeated onUpdate does not reload the posted notifications.
     */
    public void InitializeNotifyWidget(Context context) {
    	try {
	    	// Initialize Notify if empty 
		    if(NotifyList.isEmpty() && isAnyActiveWidget(context)){	   	    	
		    	// Load the currently posted notifications
		    	NLSHandler.init(context).GetAllNotificationPosted(context);
		    }
	    	
		} catch (Exception e) {
			Log.e("com.pelvidex.notify",CLS + " - " + "InitializeNotifyWidget " + "(Exception)" + " : " + e.toString());
		}
    }
    
    /**
     * Clears the list, then, if widgets of this provider still exist, sends WIDGET_UPDATE so they
     * are redrawn empty.
     */
    public void UninitializeNotifyWidget(Context context) {
    	try {	    				    	
	    	if(NotifyList == null && NotifyList.isEmpty()){
	    		return;
	    	}else{
	    		NotifyList.clear();
	    		
	    		if(!isAnyActiveWidget(context)){
	    			return;
	    		}else{
	    			Intent intent = new Intent("com.pelvidex.notify.WIDGET_UPDATE");
                	context.sendBroadcast(intent);
	    		}	    		
	    	}
		} catch (Exception e) {
			Log.e("com.pelvidex.notify",CLS + " - " + "UninitializeNotifyWidget " + "(Exception)" + " : " + e.toString());
		}
    }
    
    /**
     * Static, so it sets up the same cached manager and component fields that the instance getters
     * use. It returns false when no widget exists or when an exception is logged.
     */
    public static boolean isAnyActiveWidget(Context context) {
    	boolean isExist = false;
		try {	
			if(appWidgetManager == null){
				appWidgetManager = AppWidgetManager.getInstance(context);
			}			
			if(componentName == null){
				componentName = new ComponentName(context, NotifyWidget.class);
			}
			int[]  appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
			
			if(appWidgetIds.length > 0){
				isExist = true;
			}		
		} catch (Exception e) {
			Log.e("com.pelvidex.notify",CLS + " - " + "isAnyActiveWidget " + "(Exception)" + " : " + e.toString());
		}
    	return isExist;
	}    
    
    /**
     * Uses the data source's static map when it is set; otherwise each call opens the data source
     * and reads every model.
     */
    private HashMap<String, Settings> getSettings(Context context) {
		HashMap<String, Settings> result = null;	
		
		// If not cached, load from the database
		if (com.pelvidex.notify.datasource.SettingsDataSource.map == null) {
			
			SettingsDataSource datasource = null;
			try {   				
				datasource = new SettingsDataSource(context);
				datasource.open();	   					
				//get all settings
				result = datasource.getAllModels();
			} catch (Exception e) {   					
				Log.e("com.pelvidex.notify",CLS + " - " + "getSettings " + "(Exception)" + " : " + e.toString());
			} finally {
				datasource.close();
			}
		}else {
			result = SettingsDataSource.map;
		}
		return result;
    }
    
    /**
     * Returns null when the key is absent or the lookup fails, and LoadSettings treats null the
     * same as empty when it applies defaults.
     */
    private String getSettingValue(Context context, String settingname){
    	String setting_value = null;
    	try {
    		mapSettings = getSettings(context);
    		
    		if(mapSettings.get(settingname) != null)
    			setting_value = mapSettings.get(settingname).getSettingValue();
    		
    	} catch (Exception e) {
			Log.e("com.pelvidex.notify",CLS + " - " + "getSettingValue " + "(Exception)" + " : " + e.toString());
		}
    	return setting_value;
    }
    
    /**
     * Returns null when the key is absent or the lookup fails; LoadAppearance then falls back to
     * layout 1.
     */
    public String getAppearanceValue(Context context, String strName){
    	String strValue = null;
    	try {
    		mapAppearances = getAppearances(context);
    		
    		if(mapAppearances.get(strName) != null)
    			strValue = mapAppearances.get(strName).getAppearanceValue();
    		
    	} catch (Exception e) {
			Log.e("com.pelvidex.notify",CLS + " - " + "getAppearanceValue " + "(Exception)" + " : " + e.toString());
		}
    	return strValue;
    }
    
    /**
     * Uses the data source's static map when it is set; otherwise each call opens the data source
     * and reads every appearance.
     */
    private HashMap<String, Appearances> getAppearances(Context context) {
		HashMap<String, Appearances> result = null;	
		
		// If not cached, load from the database
		if (com.pelvidex.notify.datasource.AppearancesDataSource.map == null) {
			
			AppearancesDataSource datasource = null;
			try {   				
				datasource = new AppearancesDataSource(context);
				datasource.open();	   					
				//get all appearances
				result = datasource.getAllModels();
			} catch (Exception e) {   					
				Log.e("com.pelvidex.notify",CLS + " - " + "getAppearances " + "(Exception)" + " : " + e.toString());
			} finally {
				datasource.close();
			}
		}else {
			result = AppearancesDataSource.map;
		}
		return result;
    }
    
    /**
     * Created once and shared with isAnyActiveWidget through the static field.
     */
    private ComponentName getComponentName(Context context){ 
        if(componentName == null){
        	componentName = new ComponentName(context, NotifyWidget.class);
        }
        return componentName;
    }
    
    /**
     * The instance is fetched with the first context that asks and is reused after that.
     */
    private AppWidgetManager getAppWidgetManager(Context context)
    {
        if (appWidgetManager == null) {
			appWidgetManager = AppWidgetManager.getInstance(context);
		}
        
        return appWidgetManager;
    }
    
    /**
     * The alarm service is looked up once and cached for the tick scheduling and cancel calls.
     */
    private AlarmManager getAlarmManager(Context context)
    {
        if (alarmManager == null) {
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}
        
        return alarmManager;
    }
    
    /**
     * Acts only when the keyguard is showing. It starts SensorProximityActivity in a cleared task,
     * kept out of history and recents; on an unlocked device nothing happens.
     */
    public void checkProximity(Context context){
	    KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
	    if( myKM.inKeyguardRestrictedInputMode() ) {
	    	//Lockscreen or Unlock Pattern etc. Displayed
	    	//it is locked
	    	
    		Intent intentNew = new Intent(context, SensorProximityActivity.class);	    		
    		intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		intentNew.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    		intentNew.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		intentNew.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    		intentNew.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    		context.startActivity(intentNew);	 
	    }
    }    
}
