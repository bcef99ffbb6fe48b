/*
 * Base for the Robolectric tests. freshApp resets the app's statics before each test. The helpers
 * install apps, store rows through the app's own data sources, add a widget and post notifications
 * to an NLS2 instance in the order the system would. The two shadows named in @Config replace the
 * widget manager's partial update and the listener's cancelNotification, so tests can read the
 * widget's view and a list of cancelled notifications. addWidget and post drain the main looper
 * before returning.
 */
package com.pelvidex.notify;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.RemoteViews;

import com.pelvidex.notify.datasource.AppearancesDataSource;
import com.pelvidex.notify.datasource.AppsDataSource;
import com.pelvidex.notify.datasource.SettingsDataSource;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared set-up: a fresh app state for each test (the app keeps its caches in statics), and test
 * stand-ins for the parts of the Android host that Robolectric lacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppCase.WidgetHost.class, AppCase.NotificationHost.class })
public abstract class AppCase {
	protected Context context;
	
	@Before
	public void freshApp() {
		context = RuntimeEnvironment.getApplication();
		// Each static the app caches is set back to its empty state here. Otherwise a value left
		// by an earlier test in the same run could change what the next test sees.
		NotifyWidget.appWidgetManager = null;
		NotifyWidget.alarmManager = null;
		NotifyWidget.componentName = null;
		NotifyWidget.mlayoutId = 0;
		NotifyWidget.dfTimeFormat = NotifyWidget.dfDateFormat = NotifyWidget.dfNotificationTimeFormat = null;
		NotifyWidget.clockFontSize = NotifyWidget.dateFontSize = null;
		NotifyWidget.getNotifyList().clear();
		SettingsDataSource.map = null;
		AppearancesDataSource.map = null;
		AppsDataSource.dsList = null;
		G.settings.isPro = false;
		PopupActivity.active = false;
		NLS2.nls2 = null;
		// The cancel record is static too, so it is cleared with the rest.
		NotificationHost.cancelled.clear();
		// The cache field is private, so it is nulled by reflection.
		ReflectionHelpers.setStaticField(BitmapLruCache.class, "mMemoryCache", null);
		// AsyncTasks then run at once on the calling thread, so their results exist when execute
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}
	
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/** Installs an app with a launcher activity, as the device holds it. */
	protected void installApp(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(context.getPackageManager()).installPackage(info);
		// The blue icon gives the Apps page a drawable for the app's cell.
		shadowOf(context.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
		// The MAIN/LAUNCHER filter on a .Main activity, for example com.example.chat.Main, makes
		// the package resolve through getLaunchIntentForPackage like a launchable app.
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
	}
	
	/** Checks the app as the Apps page does. */
	protected void checkApp(String packageName) {
		// Opens and closes its own data source, so it can be called at any point in a test.
		AppsDataSource datasource = new AppsDataSource(context);
		datasource.open();
		datasource.createModel(packageName, true);
		datasource.close();
	}
	
	protected void storeSetting(String name, String value) {
		SettingsDataSource datasource = new SettingsDataSource(context);
		datasource.open();
		datasource.createModel(name, value);
		datasource.close();
	}
	
	protected void storeLayout(int drawableId) {
		AppearancesDataSource datasource = new AppearancesDataSource(context);
		datasource.open();
		// The layout is stored as the drawable's resource id in decimal text, the form that
		// MainScreenTest's storedLayout compares against.
		datasource.createModel("appearance.layout_name", String.valueOf(drawableId));
		datasource.close();
	}
	
	protected int addWidget() {
		// Creating the widget runs NotifyWidget's update with widget_layout_1 as the starting
		// view. idle lets the work it posts to the main looper finish before the id is returned.
		int id = shadowOf(AppWidgetManager.getInstance(context)).createWidget(NotifyWidget.class, R.layout.widget_layout_1);
		idle();
		return id;
	}
	
	protected View widgetView(int id) {
		return shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id);
	}
	
	/** A notification whose tap opens chat://<id>, with the app's layout_2 art as its icon. */
	protected StatusBarNotification notification(String packageName, int id, String tag, String text) {
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.layout_2)
				.setContentText(text)
				.setContentIntent(PendingIntent.getActivity(context, id,
						new Intent(Intent.ACTION_VIEW, Uri.parse("chat://" + id)), 0))
				.build();
		// The uid is 10000 + id, so 10007 for id 7, and the post time is now.
		return new StatusBarNotification(packageName, packageName, id, tag, 10000 + id, 0,
				notification, Process.myUserHandle(), null, System.currentTimeMillis());
	}
	
	protected StatusBarNotification post(NLS2 listener, String packageName, int id, String tag, String text) {
		return post(listener, notification(packageName, id, tag, text));
	}
	
	/** The system's part: the notification becomes active and the listener is told. */
	protected StatusBarNotification post(NLS2 listener, StatusBarNotification sbn) {
		// The notification is made active before the listener hears of it, so a refresh through
		// getActiveNotifications during handling already finds it. idle then delivers the
		// broadcasts it sent.
		shadowOf(listener).addActiveNotification(sbn);
		listener.onNotificationPosted(sbn);
		idle();
		return sbn;
	}
	
	/** As the host's collection adapter marks each row or cell it gets from a factory. */
	protected static RemoteViews collectionItem(RemoteViews item) {
		// addFlags is not public, so it is called by reflection. The item is changed in place and
		// returned for chaining.
		ReflectionHelpers.callInstanceMethod(item, "addFlags",
				ReflectionHelpers.ClassParameter.from(int.class, 2));
		return item;
	}
	
	/** Stands in for the widget host: applies partial updates to the widget's view. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
			// reapply changes the existing view in place, so widgetView(id) shows the result of
			// each partial update.
			views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
		}
	}
	
	/** Stands in for the notification manager: records what the listener cancels. */
	@Implements(NotificationListenerService.class)
	public static class NotificationHost extends ShadowNotificationListenerService {
		static final List<String> cancelled = new ArrayList<String>();
		
		@Implementation
		protected void cancelNotification(String pkg, String tag, int id) {
			// Entries read package/tag/id. A null tag is written as null, for example
			// com.example.chat/null/7.
			cancelled.add(pkg + "/" + tag + "/" + id);
		}
	}
}
