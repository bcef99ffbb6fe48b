/*
 * Briefly shows a title-less activity over the lock screen so that its window flags switch the
 * display on, then closes itself about 100 ms after it is created.
 */
package com.pelvidex.notify;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

/**
 * The WakeScreenActivity used to wake the screen on.
 * 
 *
 */
public class WakeScreenActivity extends Activity {
	
	public static String CLS = "WakeScreenActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // FLAG_SHOW_WHEN_LOCKED puts the window above the keyguard, and FLAG_TURN_SCREEN_ON lights
	    // the display when the window is shown.
	    int wakeFlags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER
	    		| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
	    		| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
	    // The same value is used as flags and mask, so every listed flag is set.
	    getWindow().setFlags(wakeFlags, wakeFlags);
	    setContentView(R.layout.activity_wakescreen);
	    
	    // Wake up the screen, finish the activity after 100ms later
	    Handler h = new Handler();
	    h.postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 100);
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();

	}
}
