/*
 * Drives the app from its launcher entry through the main-screen pages, the tutorial, the menu,
 * the Apps, Layouts and Settings pages and the upgrade flow, checking what the user sees against
 * what is stored. Helpers read back the settings, appearances and apps tables through the app's
 * own data sources. They also scan the broadcasts and started activities that Robolectric records.
 * Started activities come off a queue one per nextStarted call, so a test reads them in the order
 * they happened.
 */
package com.pelvidex.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.pelvidex.notify.billing.IabHelper;
import com.pelvidex.notify.billing.Purchase;
import com.pelvidex.notify.datasource.Apps;
import com.pelvidex.notify.datasource.AppearancesDataSource;
import com.pelvidex.notify.datasource.AppsDataSource;
import com.pelvidex.notify.datasource.SettingsDataSource;
import com.pelvidex.notify.tutorial.TutorialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainScreenTest extends AppCase {
	
	/** Starts the activity that the launcher resolves from the manifest. */
	private ActivityController<NotifyActivity> launch() {
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Fails early if the manifest's launcher entry is not NotifyActivity. setup runs the
		// activity through create, start and resume.
		assertEquals(NotifyActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(NotifyActivity.class, launcher).setup();
	}
	
	private NotifyActivity launchAfterTutorial() {
		// Storing tutorial_read first keeps the launch from opening the tutorial, so the next
		// started activity is whatever the test triggers.
		storeSetting("setting.tutorial_read", "true");
		return launch().get();
	}
	
	private static ViewPager page(NotifyActivity activity, int page) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// The pager moves to the page, and idle lets its fragments be created and laid out before
		// the test looks for their views.
		pager.setCurrentItem(page);
		idle();
		return pager;
	}
	
	private Intent nextStarted() {
		// Takes the oldest unread started activity off the queue, or null when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
	
	private String setting(String name) {
		SettingsDataSource datasource = new SettingsDataSource(context);
		datasource.open();
		// Throws NullPointerException if the name was never stored, which fails the test.
		String value = datasource.getAllModels().get(name).getSettingValue();
		datasource.close();
		return value;
	}
	
	private String storedLayout() {
		AppearancesDataSource datasource = new AppearancesDataSource(context);
		datasource.open();
		String value = datasource.getAllModels().get("appearance.layout_name").getAppearanceValue();
		datasource.close();
		return value;
	}
	
	/** The stored apps, as they load, that show their notifications. */
	private List<String> checkedApps() {
		AppsDataSource datasource = new AppsDataSource(context);
		datasource.open();
		List<String> names = new ArrayList<String>();
		// Stored apps whose display flag is off are left out, so an app that was unchecked yields
		// an empty list.
		for (Apps app : datasource.getDisplayModels())
			if (app.getIsDisplayNotification())
				names.add(app.getPackageName());
		datasource.close();
		return names;
	}
	
	private boolean broadcastSent(String action) {
		// Looks through every broadcast the application has sent during the test, not just the
		// latest.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (action.equals(intent.getAction()))
				return true;
		return false;
	}
	
	@Test
	public void mainScreenPagesThroughThreeTitlesAndWarnsWhileAccessIsOff() {
		ActivityController<NotifyActivity> controller = launch();
		NotifyActivity activity = controller.get();
		// Moving to page 2 creates the Settings fragment, and finding its day format spinner shows
		// it was built.
		ViewPager pager = page(activity, 2);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Layouts", pager.getAdapter().getPageTitle(0));
		assertEquals("Apps", pager.getAdapter().getPageTitle(1));
		assertEquals("Settings", pager.getAdapter().getPageTitle(2));
		assertNotNull(activity.findViewById(R.id.nt_spinner_day_format));
		
		View warning = activity.findViewById(R.id.nt_main_access_warning);
		assertEquals(View.VISIBLE, warning.getVisibility());
		// Drains the tutorial start from the first launch, so the next read is the warning's own
		// start.
		nextStarted();
		warning.performClick();
		assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextStarted().getAction());
		
		// The enabled listeners setting holds package/class names. Writing NLS2's entry and going
		// through pause and resume makes the activity check access again and hide the warning.
		Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
				context.getPackageName() + "/" + NLS2.class.getName());
		controller.pause().resume();
		assertEquals(View.GONE, warning.getVisibility());
	}
	
	@Test
	public void tutorialOpensOnceOnFirstLaunchAndFromTheMenu() {
		launch();
		assertEquals(TutorialActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The first launch marks the tutorial read, so the second launch starts nothing and only
		// the menu item reopens it.
		assertEquals("true", setting("setting.tutorial_read"));
		NotifyActivity second = launch().get();
		assertNull(nextStarted());
		shadowOf(second).clickMenuItem(R.id.action_tutorial);
		assertEquals(TutorialActivity.class.getName(), nextStarted().getComponent().getClassName());
		
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager_tutorial);
		View done = tutorial.findViewById(R.id.button_done);
		// The tutorial has four pages, and Done shows only on the last, index 3, hiding again when
		// paging back to 2.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(View.GONE, done.getVisibility());
		assertTrue(pager.getHeight() > 0);
		pager.setCurrentItem(3);
		assertEquals(View.VISIBLE, done.getVisibility());
		pager.setCurrentItem(2);
		assertEquals(View.GONE, done.getVisibility());
		pager.setCurrentItem(3);
		done.performClick();
		assertTrue(tutorial.isFinishing());
	}
	
	@Test
	public void menuOpensUpgradeAuthorizeFeedbackAndAbout() throws Exception {
		NotifyActivity activity = launchAfterTutorial();
		shadowOf(activity).clickMenuItem(R.id.action_upgrade);
		assertEquals(UpgradeActivity.class.getName(), nextStarted().getComponent().getClassName());
		
		shadowOf(activity).clickMenuItem(R.id.action_autorize);
		assertEquals(activity.getString(R.string.text_authorize_guide), ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextStarted().getAction());
		
		shadowOf(activity).clickMenuItem(R.id.action_feedback);
		AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
		feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// With an empty message the positive button keeps the dialog open and shows a toast
		// instead of saving.
		assertTrue(feedback.isShowing());
		assertEquals("Please write a message first.", ShadowToast.getTextOfLatestToast());
		findEditText(feedback.getWindow().getDecorView()).setText("Love the ticker");
		feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(feedback.isShowing());
		// The message is saved to the app's private file feedback.txt with a trailing newline.
		FileInputStream saved = activity.openFileInput("feedback.txt");
		assertEquals("Love the ticker\n", new String(saved.readAllBytes(), "UTF-8"));
		saved.close();
		
		shadowOf(activity).clickMenuItem(R.id.action_about);
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals(activity.getString(R.string.text_credits),
				((TextView) about.findViewById(R.id.nt_text_about_credits)).getText().toString());
		about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle lets the dialog's dismiss run before isShowing is checked.
		idle();
		assertFalse(about.isShowing());
	}
	
	private static EditText findEditText(View view) {
		if (view instanceof EditText)
			return (EditText) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = findEditText(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
	
	private static View cell(NotifyActivity activity, String label) {
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		// Only cells the grid has laid out are searched, and a label not among them fails with
		// AssertionError.
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			if (label.equals(((TextView) cell.findViewById(R.id.nt_apps_text)).getText().toString()))
				return cell;
		}
		throw new AssertionError("no cell " + label);
	}
	
	@Test
	public void appsPageChecksAndUnchecksLaunchableApps() {
		installApp("com.example.chat", "Chat");
		NotifyActivity activity = launchAfterTutorial();
		page(activity, 1);
		View chat = cell(activity, "Chat");
		CheckBox box = (CheckBox) chat.findViewById(R.id.nt_apps_check);
		assertFalse(box.isChecked());
		assertNotNull(((ImageView) chat.findViewById(R.id.nt_apps_icon)).getDrawable());
		// The app under test is listed too, under its own label Notify.
		cell(activity, "Notify");
		
		// The check state is toggled three ways, by the box, by the icon and by the grid item, and
		// each change is read back from the table at once.
		box.performClick();
		assertEquals("[com.example.chat]", checkedApps().toString());
		chat.findViewById(R.id.nt_apps_icon).performClick();
		assertFalse(box.isChecked());
		assertTrue(checkedApps().isEmpty());
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		grid.performItemClick(chat, grid.indexOfChild(chat), 0);
		assertTrue(box.isChecked());
		assertEquals("[com.example.chat]", checkedApps().toString());
		
		// A new launch reads the stored state back, so Chat shows as checked.
		NotifyActivity again = launch().get();
		page(again, 1);
		assertTrue(((CheckBox) cell(again, "Chat").findViewById(R.id.nt_apps_check)).isChecked());
	}
	
	@Test
	public void layoutsPageIsLockedUntilProThenSelectStoresTheLayout() {
		NotifyActivity activity = launchAfterTutorial();
		// With nothing chosen, layout_1 is stored at launch, and its button reads Selected and is
		// disabled.
		assertEquals(String.valueOf(R.drawable.layout_1), storedLayout());
		Button select = (Button) activity.findViewById(R.id.button_select);
		assertEquals("Selected", select.getText().toString());
		assertFalse(select.isEnabled());
		
		// The right arrow moves to the next layout. While not pro it reads Locked, and a press
		// opens UpgradeActivity without storing the layout or broadcasting LAYOUT_UPDATE.
		activity.findViewById(R.id.imgRight).performClick();
		assertEquals("Locked", select.getText().toString());
		select.performClick();
		assertEquals(UpgradeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(String.valueOf(R.drawable.layout_1), storedLayout());
		assertFalse(broadcastSent("com.pelvidex.notify.LAYOUT_UPDATE"));
		
		G.settings.isPro = true;
		// A new launch is made after setting the flag. There Select stores layout_2, broadcasts
		// LAYOUT_UPDATE and turns into a disabled Selected.
		activity = launch().get();
		select = (Button) activity.findViewById(R.id.button_select);
		activity.findViewById(R.id.imgRight).performClick();
		assertEquals("Select", select.getText().toString());
		select.performClick();
		assertEquals(String.valueOf(R.drawable.layout_2), storedLayout());
		assertTrue(broadcastSent("com.pelvidex.notify.LAYOUT_UPDATE"));
		assertEquals("Selected", select.getText().toString());
		assertFalse(select.isEnabled());
	}
	
	@Test
	public void settingsPageStoresDefaultsThenEachChangeAndShowsThePreview() {
		NotifyActivity activity = launchAfterTutorial();
		page(activity, 2);
		// Opening the page stores each default: EEE and MMMM formats, font sizes 60 and 20, and
		// the five switches false.
		assertEquals("EEE", setting("setting.day_format"));
		assertEquals("MMMM", setting("setting.month_format"));
		assertEquals("60", setting("setting.clock_font_size"));
		assertEquals("20", setting("setting.date_font_size"));
		for (String name : new String[] { "auto_wake", "hide_clock", "hide_marquee", "24hour_format", "display_alarm" })
			assertEquals(name, "false", setting("setting." + name));
		Spinner month = (Spinner) activity.findViewById(R.id.nt_spinner_month_format);
		assertEquals(1, month.getSelectedItemPosition());
		assertEquals("60", ((TextView) activity.findViewById(R.id.nt_selected_clock_font_size)).getText().toString());
		
		// Position 1 held MMMM. Selecting position 0 stores MMM, broadcasts SETTING_UPDATE and
		// redraws the preview's date with the pattern EEE, MMM d.
		month.setSelection(0);
		idle();
		assertEquals("MMM", setting("setting.month_format"));
		assertTrue(broadcastSent("com.pelvidex.notify.SETTING_UPDATE"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.nt_clockdate_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.nt_description_layout).getVisibility());
		assertEquals(new SimpleDateFormat("EEE, MMM d").format(new Date()),
				((TextView) activity.findViewById(R.id.nt_date)).getText().toString());
		
		SeekBar clockSize = (SeekBar) activity.findViewById(R.id.nt_seekbar_clock_font_size);
		clockSize.setProgress(42);
		// setProgress alone does not call onStopTrackingTouch, so the test calls it as a finished
		// drag would. 42 is then stored, shown and used as the preview clock's text size.
		shadowOf(clockSize).getOnSeekBarChangeListener().onStopTrackingTouch(clockSize);
		assertEquals("42", setting("setting.clock_font_size"));
		assertEquals("42", ((TextView) activity.findViewById(R.id.nt_selected_clock_font_size)).getText().toString());
		assertEquals(42f, ((TextView) activity.findViewById(R.id.nt_clock)).getTextSize(), 0.1f);
		
		((Switch) activity.findViewById(R.id.nt_switch_display_alarm)).setChecked(true);
		// The switch stores its value as soon as it changes, with no idle needed before reading it
		// back.
		assertEquals("true", setting("setting.display_alarm"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.nt_alarm_layout).getVisibility());
		((Switch) activity.findViewById(R.id.nt_switch_display_alarm)).setChecked(false);
		assertEquals(View.GONE, activity.findViewById(R.id.nt_alarm_layout).getVisibility());
		((Switch) activity.findViewById(R.id.nt_switch_24hour_format)).setChecked(true);
		assertEquals("true", setting("setting.24hour_format"));
		
		// A deleted setting is gone from the next read.
		SettingsDataSource datasource = new SettingsDataSource(context);
		datasource.open();
		datasource.deleteModel("setting.24hour_format");
		assertNull(datasource.getAllModels().get("setting.24hour_format"));
		datasource.close();
	}
	
	@Test
	public void upgradeAnswersUnpaidUntilAVerifiedPurchaseMakesTheUserPro() {
		UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
		View buy = upgrade.findViewById(R.id.button_upgrade);
		assertEquals(upgrade.getString(R.string.text_upgrade_title),
				((TextView) upgrade.findViewById(R.id.nt_upgrade_title)).getText().toString());
		assertEquals(View.VISIBLE, buy.getVisibility());
		assertEquals(View.GONE, upgrade.findViewById(R.id.nt_upgrade_complete).getVisibility());
		
		buy.performClick();
		// Without a prepared payment the purchase fails as unpaid and the user stays free.
		assertEquals("Error purchasing: Item not paid.", ShadowToast.getTextOfLatestToast());
		assertFalse(G.settings.isPro);
		
		// A purchase paid with payload 12345 is expected to fail the authenticity check. With the
		// 30-character SKU, G.verifyDeveloperPayload would sum 12375, which is below 13000 and not
		// a multiple of 13.
		IabHelper.payNextPurchase("12345");
		buy.performClick();
		assertEquals("Error purchasing. Authenticity verification failed.", ShadowToast.getTextOfLatestToast());
		assertFalse(G.settings.isPro);
		
		// With null the test expects a purchase that verifies: the user becomes pro and the screen
		// switches to its upgraded state.
		IabHelper.payNextPurchase(null);
		buy.performClick();
		assertEquals("Thank you for upgrading Notify! Pro", ShadowToast.getTextOfLatestToast());
		assertTrue(G.settings.isPro);
		assertEquals(upgrade.getString(R.string.text_upgraded_title),
				((TextView) upgrade.findViewById(R.id.nt_upgrade_title)).getText().toString());
		assertEquals(View.GONE, buy.getVisibility());
		assertEquals(View.VISIBLE, upgrade.findViewById(R.id.nt_upgrade_complete).getVisibility());
		
		// A launch after the upgrade offers Select rather than Locked on the second layout.
		NotifyActivity activity = launchAfterTutorial();
		activity.findViewById(R.id.imgRight).performClick();
		assertEquals("Select", ((Button) activity.findViewById(R.id.button_select)).getText().toString());
	}
	
	@Test
	public void payloadCheckAcceptsOnlyWhatThePayloadGeneratorCanGive() {
		// The SKU is 30 characters long, so the accepted payloads sum to 13000, 19500 and 25987,
		// which are 13 times 1000, 1500 and 1999.
		String sku = "com.pelvidex.notify.upgradepro";
		for (String payload : new String[] { "12970", "19470", "25957" })
			assertTrue(payload, G.verifyDeveloperPayload(new Purchase(sku, payload)));
		// A one-character SKU shifts the range: 12999 + 1 is 13000.
		assertTrue(G.verifyDeveloperPayload(new Purchase("x", "12999")));
		// 12957 sums to 12987, which is 13 times 999 and below the range. 25970 sums to 26000,
		// above it. 12971 gives 13001 and 13000 gives 13030, neither a multiple of 13. abc and
		// null make parseInt throw, which the check catches.
		for (String payload : new String[] { "12957", "25970", "12971", "13000", "abc", null })
			assertFalse(payload, G.verifyDeveloperPayload(new Purchase(sku, payload)));
	}
}
