/*
 * The app's start under Robolectric, which stands in for the Android device here. It does the
 * host's part and no more: starts the launcher activity that the manifest names, adds one widget
 * so that NotifyWidget.onUpdate runs, prints the texts a user would see and writes PNGs of the
 * main screen's pages and of the widget into target/.
 */
package com.pelvidex.notify.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvidex.notify.NotifyWidget;
import com.pelvidex.notify.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class Start {
	
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The host's background threads: AsyncTasks (the Apps page's icons) run as they are started.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Robolectric's package manager holds no icons: the app gets the device's default one.
		shadowOf(context.getPackageManager()).setApplicationIcon(context.getPackageName(),
				context.getPackageManager().getDefaultActivityIcon());
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		System.out.println("== Launcher activity: " + launch.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		Intent next = shadowOf(main).peekNextStartedActivity();
		if (next != null)
			System.out.println("== It also opened: " + next.getComponent().getClassName());
		
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page, false);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("== Main screen, page " + pager.getAdapter().getPageTitle(page) + ":");
			View screen = main.getWindow().getDecorView();
			writePng(screen, 480, 800, "target/main-" + page + ".png");
			printTexts(screen);
		}
		
		int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(NotifyWidget.class, R.layout.widget_layout_1);
		shadowOf(Looper.getMainLooper()).idle();
		View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
		System.out.println("== Widget " + widgetId + ":");
		writePng(widget, 480, 300, "target/widget.png");
		printTexts(widget);
	}
	
	/** Prints the texts of the views that are visible and on the screen after layout. */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect()))
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
	
	private static void writePng(View view, int width, int height, String path) throws Exception {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  -> " + path);
	}
}
