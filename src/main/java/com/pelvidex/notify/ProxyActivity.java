package com.pelvidex.notify;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Bundle;
import android.util.Log;

/**
 * Shows nothing: opens the tapped notification through its contentIntent or, without one, its
 * app's launch intent, then finishes.
 */
public class ProxyActivity extends Activity {
	public static String CLS = "ProxyActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			PendingIntent contentIntent = getIntent().getParcelableExtra("contentIntent");
			if (contentIntent != null) {
				contentIntent.send();
			} else {
				startActivity(getPackageManager().getLaunchIntentForPackage(getIntent().getStringExtra("packageName")));
			}
		} catch (Exception ex) {
			Log.e("com.pelvidex.notify", CLS + " - " + "onCreate " + "(Exception)" + " : " + ex.toString());
		}
		finish();
	}
}
