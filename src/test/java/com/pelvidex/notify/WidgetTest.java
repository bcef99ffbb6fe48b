/*
 * Robolectric tests that drive the notification widget from the outside. Each test stores
 * settings, a layout and checked apps, adds a widget, and posts or removes notifications through
 * an NLS2 listener service. It then reads the views rebuilt from the widget, or the activities it
 * started. Taps are replayed by building a collection item from a RemoteViewsFactory and clicking
 * it inside the widget's own collection view. Started activities are taken one at a time, in
 * launch order, from the application's shadow queue. The tests read static state shared with the
 * app directly, such as NotifyWidget's list, PopupActivity.active, NotificationHost.cancelled and
 * G.settings, so each assertion depends on the calls made before it in the same test.
 */
package com.pelvidex.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.pelvidex.notify.datasource.AppearancesDataSource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

public class WidgetTest extends AppCase {
	/** This app's own package: the one installed app whose resources hold notification icons here. */
	private static final String SELF = "com.pelvidex.notify";
	
	/** The text shows the time between before and now in the pattern. */
	private static void assertNow(String pattern, Date before, String actual) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Either the time taken before drawing or the time now is accepted, so a minute rollover
		// cannot fail the check. For example, with "HH:mm", before at 09:59:59.9 and now at
		// 10:00:00.1 accept either "09:59" or "10:00".
		assertTrue(actual, actual.equals(format.format(before)) || actual.equals(format.format(new Date())));
	}
	
	/** The bitmap an image view shows; null when it shows none. */
	private static Bitmap bitmap(View imageView) {
		// The view must be an ImageView holding a BitmapDrawable, or the casts throw.
		return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
	}
	
	private static String text(View root, int id) {
		// The id is looked up under root and must name a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}
	
	@Test
	public void addingTheWidgetDrawsClockDateAlarmAndTicksEachMinute() {
		storeLayout(R.drawable.layout_1);
		storeSetting("setting.day_format", "EEEE");
		storeSetting("setting.month_format", "MMM");
		storeSetting("setting.24hour_format", "true");
		storeSetting("setting.clock_font_size", "50");
		storeSetting("setting.date_font_size", "30");
		storeSetting("setting.display_alarm", "true");
		// Writes the system's formatted next alarm, which the widget is expected to show at
		// nt_alarm_big because display_alarm is true.
		android.provider.Settings.System.putString(context.getContentResolver(),
				android.provider.Settings.System.NEXT_ALARM_FORMATTED, "Thu 07:00");
		
		// Taken before the widget draws, so assertNow can bound the time shown.
		Date before = new Date();
		int id = addWidget();
		View widget = widgetView(id);
		
		// The stored day and month formats are expected to be joined as "day, month" followed by
		// the day of the month.
		assertNow("EEEE, MMM d", before, text(widget, R.id.nt_date_big));
		assertNow("HH:mm", before, text(widget, R.id.nt_clock_big));
		// getTextSize is in pixels, so the stored size 50 must come out as 50 px, within 0.1.
		assertEquals(50f, ((TextView) widget.findViewById(R.id.nt_clock_big)).getTextSize(), 0.1f);
		assertEquals(30f, ((TextView) widget.findViewById(R.id.nt_date_big)).getTextSize(), 0.1f);
		// With no notifications, the big clock shows and the small clock-and-date row is gone; the
		// notification test later checks the reverse.
		assertEquals(View.GONE, widget.findViewById(R.id.nt_clock_date).getVisibility());
		assertEquals(View.VISIBLE, widget.findViewById(R.id.nt_alarm_layout_big).getVisibility());
		assertEquals("Thu 07:00", text(widget, R.id.nt_alarm_big));
		
		// CLOCK_UPDATE set an exact alarm at the start of the next minute; when it fires the clock is drawn again.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm tick = alarms.peekNextScheduledAlarm();
		// The trigger time is a whole multiple of 60000 ms, which puts it on a minute boundary of
		// epoch time; the next line allows one second of slack against now.
		assertEquals(0, tick.getTriggerAtMs() % 60000);
		assertTrue(tick.getTriggerAtMs() > System.currentTimeMillis() - 1000);
		((TextView) widget.findViewById(R.id.nt_clock_big)).setText("");
		alarms.fireAlarm(tick);
		idle();
		assertTrue(text(widget, R.id.nt_clock_big).matches("\\d\\d:\\d\\d"));
		
		// After a process restart the next tick loads the settings and layout again before it draws.
		freshApp();
		((TextView) widget.findViewById(R.id.nt_clock_big)).setText("");
		// After the earlier alarm fired, the next scheduled alarm is the one set up for the
		// following minute.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		assertTrue(text(widget, R.id.nt_clock_big).matches("\\d\\d:\\d\\d"));
	}
	
	@Test
	public void aWidgetAddedBeforeAnyLayoutIsStoredDrawsLayoutOne() {
		// No layout has been stored, so the widget has to fall back to layout 1.
		int id = addWidget();
		
		assertEquals(R.layout.widget_layout_1, NotifyWidget.mlayoutId);
		// One or two hour digits are allowed because no 24-hour setting is stored here.
		assertTrue(text(widgetView(id), R.id.nt_clock_big).matches("\\d{1,2}:\\d\\d"));
	}
	
	private View listRow(int position) {
		// Each call sets up a new service and factory, so the row reflects the current list; the
		// row is inflated into a throwaway FrameLayout.
		return factory(NotifyRemoteViewsService.class).getViewAt(position).apply(context, new FrameLayout(context));
	}
	
	@Test
	public void aCheckedAppsNotificationGoesFirstReplacesItsOwnAndLeavesWhenRemoved() {
		installApp("com.example.mail", "Mail");
		checkApp(SELF);
		checkApp("com.example.mail");
		int id = addWidget();
		NLS2 listener = Robolectric.setupService(NLS2.class);
		
		// Mail posts first and this app second, so the newer "Hi there" should lead the list and
		// the marquee.
		post(listener, "com.example.mail", 1, null, "Invoice due");
		post(listener, SELF, 2, "t", "Hi there");
		View widget = widgetView(id);
		assertEquals(2, NotifyWidget.getNotifyList().size());
		assertEquals("Hi there", text(widget, R.id.nt_marquee));
		View row = listRow(0);
		assertEquals("Hi there", text(row, R.id.nt_text));
		// Without the 24-hour setting, the row time reads like "9:05 AM".
		assertTrue(text(row, R.id.nt_time).matches("\\d{1,2}:\\d\\d [AP]M"));
		assertNotNull(bitmap(row.findViewById(R.id.app_icon)));
		assertEquals(View.VISIBLE, widget.findViewById(R.id.nt_clock_date).getVisibility());
		assertEquals(View.GONE, widget.findViewById(R.id.nt_clock_big).getVisibility());
		
		// Mail posts again under a new id (3 instead of 1). The list stays at two entries, so each
		// checked app keeps one entry, and mail's new text moves to the top.
		post(listener, "com.example.mail", 3, null, "Paid, thanks");
		assertEquals(2, NotifyWidget.getNotifyList().size());
		assertEquals("Paid, thanks", text(listRow(0), R.id.nt_text));
		assertEquals("Hi there", text(listRow(1), R.id.nt_text));
		
		// An app that is not checked changes nothing.
		post(listener, "com.example.game", 4, null, "Lives refilled");
		// The game app is not checked, so neither its post nor its removal may touch the list or
		// the marquee.
		listener.onNotificationRemoved(notification("com.example.game", 4, null, "Lives refilled"));
		idle();
		assertEquals(2, NotifyWidget.getNotifyList().size());
		assertEquals("Paid, thanks", text(widget, R.id.nt_marquee));
		
		// Removing mail's only entry leaves this app's notification, which then falls back into
		// the marquee.
		listener.onNotificationRemoved(notification("com.example.mail", 3, null, "Paid, thanks"));
		idle();
		assertEquals(1, NotifyWidget.getNotifyList().size());
		assertEquals("Hi there", text(widget, R.id.nt_marquee));
	}
	
	/** The host's part of a tap on a row or cell: it shows the item inside the collection view and clicks it. */
	private void tap(View widget, int collectionId, RemoteViews item) {
		// Kept final so that the anonymous adapter below can return this same cell.
		final FrameLayout cell = new FrameLayout(context);
		cell.addView(collectionItem(item).apply(context, cell));
		@SuppressWarnings("unchecked")
		AdapterView<ListAdapter> collection = (AdapterView<ListAdapter>) widget.findViewById(collectionId);
		// A one-item adapter whose getView always returns the prepared cell; resource 0 is never
		// inflated because getView is overridden.
		collection.setAdapter(new ArrayAdapter<String>(context, 0, new String[] { "" }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return cell;
			}
		});
		// The collection is measured and laid out at 400 by 400 px so that it builds its item view
		// before the click.
		collection.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		collection.layout(0, 0, 400, 400);
		// Clicking position 0 runs the item click handling set on the collection when the widget's
		// views were applied; that handling launches whatever the row's click leads to.
		collection.performItemClick(cell, 0, 0);
		idle();
	}
	
	private RemoteViewsFactory factory(Class<? extends RemoteViewsService> service) {
		// A new service is set up on every call, so the factory sees the state at that moment.
		RemoteViewsFactory factory = Robolectric.setupService(service).onGetViewFactory(new Intent());
		// The factory loads its data in onDataSetChanged, so this must run before getViewAt.
		factory.onDataSetChanged();
		return factory;
	}
	
	private Intent nextStarted() {
		// Each call consumes one started activity from the queue and returns null when none is
		// left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
	
	@Test
	public void tappingARowInLayoutOneOpensTheNotificationThroughProxyActivity() {
		checkApp(SELF);
		int id = addWidget();
		post(Robolectric.setupService(NLS2.class), SELF, 7, "t", "Hi there");
		
		tap(widgetView(id), R.id.nt_list, factory(NotifyRemoteViewsService.class).getViewAt(0));
		Intent proxy = nextStarted();
		assertEquals(ProxyActivity.class.getName(), proxy.getComponent().getClassName());
		
		ProxyActivity activity = Robolectric.buildActivity(ProxyActivity.class, proxy).create().get();
		// Creating ProxyActivity starts the notification's own intent, whose data carries the
		// posted id 7, and then finishes itself.
		assertEquals("chat://7", nextStarted().getDataString());
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void layoutsThreeAndFourOpenThePopupWhoseButtonsOpenOrDismiss() {
		checkApp(SELF);
		// Layout 3 routes a row tap through PopupActivity instead of ProxyActivity.
		storeLayout(R.drawable.layout_3);
		int id = addWidget();
		StatusBarNotification sbn = post(Robolectric.setupService(NLS2.class), SELF, 7, "t", "Hi there");
		
		tap(widgetView(id), R.id.nt_list, factory(NotifyRemoteViewsService.class).getViewAt(0));
		Intent popup = nextStarted();
		assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals(SELF, popup.getStringExtra("packageName"));
		assertEquals("t", popup.getStringExtra("tag"));
		assertEquals(7, popup.getIntExtra("id", 0));
		// The popup receives the post time already formatted as "h:mm aa".
		assertEquals(new SimpleDateFormat("h:mm aa").format(sbn.getPostTime()), popup.getStringExtra("formatted_timeInMillis"));
		
		ActivityController<PopupActivity> shown = Robolectric.buildActivity(PopupActivity.class, popup).setup();
		assertEquals("Hi there", text(shown.get().getWindow().getDecorView(), R.id.nt_popup_text));
		assertNotNull(bitmap(shown.get().findViewById(R.id.nt_popup_icon)));
		assertTrue(PopupActivity.active);
		// Dismiss should cancel the notification through NotificationHost; cancelled records it as
		// package/tag/id.
		shown.get().dismissClick(null);
		idle();
		assertEquals("[" + SELF + "/t/7]", NotificationHost.cancelled.toString());
		assertTrue(shown.get().isFinishing());
		
		// Layout 4: a grid cell opens the same popup, whose Open launches the notification.
		storeLayoutUpdate(R.drawable.layout_4);
		tap(widgetView(id), R.id.nt_grid, factory(NotifyRemoteViewsGridService.class).getViewAt(0));
		popup = nextStarted();
		assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
		Robolectric.buildActivity(PopupActivity.class, popup).setup().get().openClick(null);
		idle();
		Intent proxy = nextStarted();
		assertEquals(ProxyActivity.class.getName(), proxy.getComponent().getClassName());
		assertEquals(SELF, proxy.getStringExtra("packageName"));
		// Open hands the notification's contentIntent to ProxyActivity rather than launching it
		// directly.
		assertNotNull(proxy.getParcelableExtra("contentIntent"));
	}
	
	/** As a pro user's Select on the Layouts page does. */
	private void storeLayoutUpdate(int drawableId) {
		// The layout is stored as the drawable id written as a string, under
		// appearance.layout_name.
		AppearancesDataSource datasource = new AppearancesDataSource(context);
		datasource.open();
		datasource.updateModel("appearance.layout_name", String.valueOf(drawableId));
		// The source is closed before the broadcast so that the receiver reads the new layout.
		datasource.close();
		// LAYOUT_UPDATE is delivered only once the looper idles on the next line.
		context.sendBroadcast(new Intent("com.pelvidex.notify.LAYOUT_UPDATE"));
		idle();
	}
	
	@Test
	public void layoutTwoShowsTheTickerWithQuickIconsDetailsAndDismiss() {
		installApp("com.example.a", "A");
		checkApp("com.example.a");
		checkApp(SELF);
		storeLayout(R.drawable.layout_2);
		int id = addWidget();
		NLS2 listener = Robolectric.setupService(NLS2.class);
		post(listener, "com.example.a", 1, "x", "First");
		post(listener, SELF, 2, "y", "Second");
		View widget = widgetView(id);
		assertEquals("Second", text(widget, R.id.nt_ticker_text));
		assertTrue(text(widget, R.id.nt_ticker_time).matches("\\d{1,2}:\\d\\d [AP]M"));
		assertNotNull(bitmap(widget.findViewById(R.id.nt_ticker_icon)));
		// Two notifications show two quick icons; the third slot stays gone.
		assertEquals(View.VISIBLE, widget.findViewById(R.id.nt_quick_icon_2).getVisibility());
		assertEquals(View.GONE, widget.findViewById(R.id.nt_quick_icon_3).getVisibility());
		
		// Quick icon 2 selects the second entry, the older "First", for the ticker.
		widget.findViewById(R.id.nt_quick_icon_2).performClick();
		idle();
		assertEquals("First", text(widget, R.id.nt_ticker_text));
		// com.example.a's icon has this app's icon id but can't be read here: it must not show this app's.
		assertNull(bitmap(widget.findViewById(R.id.nt_ticker_icon)));
		
		// Details opens the notification shown in the ticker, so the id reaching ProxyActivity is
		// 1, not 2.
		widget.findViewById(R.id.nt_ticker_details).performClick();
		idle();
		Intent proxy = nextStarted();
		assertEquals(ProxyActivity.class.getName(), proxy.getComponent().getClassName());
		Robolectric.buildActivity(ProxyActivity.class, proxy).create();
		assertEquals("chat://1", nextStarted().getDataString());
		
		// Dismiss cancels the entry now shown in the ticker, identified by package, tag x and id
		// 1.
		widget.findViewById(R.id.nt_ticker_dismiss).performClick();
		idle();
		assertEquals("[com.example.a/x/1]", NotificationHost.cancelled.toString());
		
		// A plain notification without a contentIntent: details opens its app's launch activity.
		StatusBarNotification plain = notification("com.example.a", 3, "z", "Plain");
		// Clearing contentIntent before posting forces details to find another target.
		plain.getNotification().contentIntent = null;
		post(listener, plain);
		// The new post replaces com.example.a's entry and goes first, so quick icon 1 selects it.
		widget.findViewById(R.id.nt_quick_icon_1).performClick();
		idle();
		assertEquals("Plain", text(widget, R.id.nt_ticker_text));
		widget.findViewById(R.id.nt_ticker_details).performClick();
		idle();
		Robolectric.buildActivity(ProxyActivity.class, nextStarted()).create();
		// With no contentIntent, ProxyActivity starts the app's launch activity instead.
		assertEquals("com.example.a.Main", nextStarted().getComponent().getClassName());
	}
	
	@Test
	public void anEmptyWidgetLoadsWhatIsPostedAlreadyWithoutWaking() {
		checkApp(SELF);
		storeSetting("setting.auto_wake", "true");
		shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		NLS2 listener = Robolectric.setupService(NLS2.class);
		// These notifications are already active before any widget exists; only the checked app's
		// one should be loaded.
		shadowOf(listener).addActiveNotification(notification(SELF, 1, null, "Hi there"));
		shadowOf(listener).addActiveNotification(notification("com.example.game", 2, null, "Lives refilled"));
		
		int id = addWidget();
		
		assertEquals(1, NotifyWidget.getNotifyList().size());
		assertEquals("Hi there", text(widgetView(id), R.id.nt_marquee));
		// Loading notifications that are already posted must not start the wake sequence, even
		// while locked with auto_wake on.
		assertNull(nextStarted());
	}
	
	@Test
	public void autoWakeWakesTheLockedScreenOnlyWhenNothingCoversTheSensor() {
		checkApp(SELF);
		storeSetting("setting.auto_wake", "true");
		shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		addWidget();
		post(Robolectric.setupService(NLS2.class), SELF, 1, null, "Hi there");
		// A new post while the keyguard restricts input starts the proximity check first, not the
		// wake.
		Intent sensorCheck = nextStarted();
		assertEquals(SensorProximityActivity.class.getName(), sensorCheck.getComponent().getClassName());
		
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		// The sensor's maximum range is 5, and the readings below are compared against it.
		shadowOf(proximity).setMaximumRange(5f);
		shadowOf(sensors).addSensor(proximity);
		
		SensorProximityActivity covered = Robolectric.buildActivity(SensorProximityActivity.class, sensorCheck).create().get();
		// A reading of 0 is below the maximum range, so the sensor counts as covered: nothing
		// starts and the check finishes.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { 0f }).build());
		assertNull(nextStarted());
		assertTrue(covered.isFinishing());
		
		Robolectric.buildActivity(SensorProximityActivity.class, sensorCheck).create();
		// A reading of 5 equals the maximum range, so nothing covers the sensor and the screen is
		// woken.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { 5f }).build());
		Intent wake = nextStarted();
		assertEquals(WakeScreenActivity.class.getName(), wake.getComponent().getClassName());
		
		WakeScreenActivity screen = Robolectric.buildActivity(WakeScreenActivity.class, wake).setup().get();
		assertTrue(!screen.isFinishing());
		// The wake screen is expected to finish itself within 100 ms of main-looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(screen.isFinishing());
	}
	
	@Test
	public void noWakeForAnOpenPopupAnUnlockedScreenOrAPhoneWithoutSensor() {
		checkApp(SELF);
		storeSetting("setting.auto_wake", "true");
		addWidget();
		NLS2 listener = Robolectric.setupService(NLS2.class);
		post(listener, SELF, 1, null, "Unlocked");
		// The screen is not locked yet, so auto_wake starts nothing.
		assertNull(nextStarted());
		
		shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		PopupActivity.active = true;
		// Locked now, but an open popup suppresses the wake.
		post(listener, SELF, 2, null, "Popup open");
		assertNull(nextStarted());
		
		// Without a proximity sensor the screen wakes at once.
		Robolectric.buildActivity(SensorProximityActivity.class).create();
		assertEquals(WakeScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
	
	@Test
	public void changedSettingsAndLayoutRedrawTheWidget() {
		checkApp(SELF);
		storeLayout(R.drawable.layout_1);
		int id = addWidget();
		post(Robolectric.setupService(NLS2.class), SELF, 1, null, "Hi there");
		View widget = widgetView(id);
		// With one notification in layout 1, the small clock nt_clock shows; the pattern allows a
		// one-digit hour in 12-hour time.
		assertTrue(text(widget, R.id.nt_clock).matches("\\d{1,2}:\\d\\d"));
		assertEquals(View.VISIBLE, widget.findViewById(R.id.nt_marquee).getVisibility());
		
		storeSetting("setting.day_format", "EEEE");
		storeSetting("setting.month_format", "MMM");
		storeSetting("setting.24hour_format", "true");
		storeSetting("setting.hide_marquee", "true");
		storeSetting("setting.hide_clock", "true");
		Date before = new Date();
		// SETTING_UPDATE makes the widget reload all five settings stored above and redraw.
		context.sendBroadcast(new Intent("com.pelvidex.notify.SETTING_UPDATE"));
		idle();
		assertNow("EEEE, MMM d", before, text(widget, R.id.nt_date));
		assertNow("HH:mm", before, text(widget, R.id.nt_clock));
		// hide_marquee leaves the marquee INVISIBLE, keeping its space, while hide_clock removes
		// the clock-and-date row entirely.
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.nt_marquee).getVisibility());
		assertEquals(View.GONE, widget.findViewById(R.id.nt_clock_date).getVisibility());
		
		// The pro flag is set before the layout update, which this test expects to take effect.
		G.settings.isPro = true;
		storeLayoutUpdate(R.drawable.layout_4);
		// widgetView is read again because the layout change replaces the whole view tree.
		assertNotNull(widgetView(id).findViewById(R.id.nt_grid));
		assertNull(widgetView(id).findViewById(R.id.nt_list));
	}
	
	@Test
	public void removingTheLastWidgetEmptiesTheListAndStopsTheClock() {
		checkApp(SELF);
		int id = addWidget();
		post(Robolectric.setupService(NLS2.class), SELF, 1, null, "Hi there");
		assertEquals(1, NotifyWidget.getNotifyList().size());
		
		// onDisabled is called directly on the provider, as when the last widget is removed.
		shadowOf(AppWidgetManager.getInstance(context)).getAppWidgetProviderFor(id).onDisabled(context);
		assertTrue(NotifyWidget.getNotifyList().isEmpty());
		// No alarm is left scheduled, so the minute ticks have stopped.
		assertNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
	}
}
