/*
 * Shows one widget notification as a dialog filled from the launching intent's extras. Open and
 * Dismiss send LAUNCH and DISMISS broadcasts carrying that notification's package, contentIntent,
 * tag and id, then finish the dialog. The static active flag is set in onStart and cleared in
 * onStop.
 */
package com.pelvidex.notify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Dialog showing one notification of the widget, with Open and Dismiss.
 */
public class PopupActivity extends Activity {
	public static String CLS = "PopupActivity";
	
	/**
	 * True while the popup shows; NotifyWidget does not wake the screen then.
	 */
	public static boolean active = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popup);
		try {
			// The icon is looked up in the bitmap cache under package plus icon id, for example
			// com.example.chat/7. Any exception here is logged and the popup still opens with
			// whatever was already set.
			Intent intent = getIntent();
			((ImageView) findViewById(R.id.nt_popup_icon)).setImageBitmap(BitmapLruCache.init().getBitmapFromMemCache(intent.getStringExtra("packageName") + "/" + intent.getIntExtra("icon", 0)));
			((TextView) findViewById(R.id.nt_popup_text)).setText(intent.getStringExtra("text"));
			((TextView) findViewById(R.id.nt_popup_time)).setText(intent.getStringExtra("formatted_timeInMillis"));
		} catch (Exception ex) {
			Log.e("com.pelvidex.notify", CLS + " - " + "onCreate " + "(Exception)" + " : " + ex.toString());
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		active = true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		active = false;
	}
	
	public void openClick(View view) {
		Intent intent = new Intent("com.pelvidex.notify.LAUNCH");
		// The cast picks the Parcelable overload of putExtra for the generic getParcelableExtra
		// result.
		intent.putExtra("contentIntent", (Parcelable) getIntent().getParcelableExtra("contentIntent"));
		intent.putExtra("packageName", getIntent().getStringExtra("packageName"));
		sendBroadcast(intent);
		finish();
	}
	
	public void dismissClick(View view) {
		Intent intent = new Intent("com.pelvidex.notify.DISMISS");
		intent.putExtra("packageName", getIntent().getStringExtra("packageName"));
		intent.putExtra("tag", getIntent().getStringExtra("tag"));
		// A missing id extra is sent as 0.
		intent.putExtra("id", getIntent().getIntExtra("id", 0));
		sendBroadcast(intent);
		finish();
	}
}
