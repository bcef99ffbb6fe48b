/*
 * Hosts the main screen: a pager of fragments with a title indicator, a tinted status bar on
 * KitKat and later, and a menu that opens the tutorial, upgrade, notification-access settings,
 * feedback and about screens. onCreate builds the pager and opens the tutorial once, using a flag
 * read through SettingsDataSource. onResume shows or hides the access warning from the system's
 * enabled-listener list and rebuilds the feedback and about dialogs, which onPause dismisses. The
 * menu handlers use those dialogs, so they depend on onResume having run first. Each step logs and
 * swallows its exceptions.
 */
package com.pelvidex.notify;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvidex.notify.datasource.SettingsDataSource;
import com.pelvidex.notify.tutorial.TutorialActivity;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.suredigit.inappfeedback.FeedbackDialog;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.HashMap;

public class NotifyActivity extends FragmentActivity {
	public static String CLS = "NotifyActivity";
	
	/**
	 * Last result of isNotificationAccessEnabled, shared by all instances; it is returned
	 * unchanged when reading the secure setting throws.
	 */
	private static Boolean isNotificationAccessEnabled = null;
	
	private FeedbackDialog feedBack;
	
	private AlertDialog dialogAbout;
	
	FragmentAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);
        try {
        	mAdapter = new FragmentAdapter(getSupportFragmentManager());
    		
    		mPager = (ViewPager) findViewById(R.id.pager);
    		mPager.setAdapter(mAdapter);
    		
    		// The indicator drives the pager it is attached to and forwards page changes to
    		// pageListener.
    		mIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
    		mIndicator.setViewPager(mPager);
    		mIndicator.setOnPageChangeListener(pageListener);
    		
    		//tint the status bar on KitKat and later
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        		SystemBarTintManager tintManager = new SystemBarTintManager(this);
        		tintManager.setStatusBarTintEnabled(true);
        		tintManager.setStatusBarTintResource(R.color.orange);
        		
        		RelativeLayout notifyLayout = (RelativeLayout)findViewById(R.id.nt_activity_notify_layout);
        		// Lets content draw into the padding that setInsets adds, so it shows behind the
        		// tinted system bars.
        		notifyLayout.setClipToPadding(false);
        		
        		setInsets(notifyLayout);
            }
        	
        	// check if user is reading tutorial for first time or not
        	if (!(Boolean.parseBoolean(getSettingValue(this, "setting.tutorial_read")))) {
        		// open tutorial activity
        		Intent i= new Intent(this, TutorialActivity.class);
        		// The flag reads false only on the first lookup, because getSettingValue stores
        		// "true" for a missing key; null from a failed lookup also parses as false, so the
        		// tutorial opens then too.
        		startActivity(i);
        	}
        	
		} catch (Exception ex) {
			Log.e("com.pelvidex.notify", CLS + " - " + "onResume " + "(Exception)" + " : " + ex.toString());
		}
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	// Both dialogs are rebuilt on each resume because onPause dismisses them, and the menu
    	// handlers use whichever instances the last resume created.
    	try {
    		//check for notification access in system settings
    		LinearLayout warningText = (LinearLayout)findViewById(R.id.nt_main_access_warning);
    		// Checked again on every resume, so the warning goes away once access is granted in
    		// system settings and the user returns.
    		if(isNotificationAccessEnabled(this) == true){
    			warningText.setVisibility(View.GONE);
    		} else {
    			warningText.setVisibility(View.VISIBLE);
    		}
    		
    		// setup feedback screen
    		feedBack = new FeedbackDialog(this,"YOUR_FEEDBACK_APP_KEY");
    		
    		// setup about dialog
    		initDialogAbout();
    		
		} catch (Exception ex) {
			Log.e("com.pelvidex.notify", CLS + " - " + "onResume " + "(Exception)" + " : " + ex.toString());
		}
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		// Dismissing here keeps a shown dialog from outliving the paused window; onResume makes
		// fresh ones.
		feedBack.dismiss();
		dialogAbout.dismiss();
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu){
    	// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
			switch (item.getItemId()) {
			case R.id.action_tutorial:
				Intent intent = new Intent(this, TutorialActivity.class);
				startActivity(intent);
				return true;
			case R.id.action_upgrade:
				Intent purchaseIntent = new Intent(this, UpgradeActivity.class);
				startActivity(purchaseIntent);
				return true;
			case R.id.action_autorize:
				// The toast explains what to do before the system notification-listener settings
				// screen opens over this activity.
				Toast.makeText(this, R.string.text_authorize_guide, Toast.LENGTH_LONG).show();
				
				final Intent i = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
				
				startActivity(i);
				return true;
			case R.id.action_feedback:
				feedBack.show();
				return true;
			case R.id.action_about:
				dialogAbout.show();
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}
		} catch (Exception ex) {
			Log.e("com.pelvidex.notify", CLS + " - " + "onOptionsItemSelected " + "(Exception)" + " : " + ex.toString());
		}
        
        // Reached only when a case threw; after logging, the item gets the default handling.
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Reads the secure setting that lists enabled notification listeners as one flat string and
     * checks whether this package name appears anywhere in it. The result is stored in the shared
     * static field and returned from there.
     */
    public static boolean isNotificationAccessEnabled(Context context) {

  		try {
  			String pkgName = context.getPackageName();
  			final String flat = Settings.Secure.getString(context.getContentResolver(), 
  					"enabled_notification_listeners");
  			// A plain substring test, so a list containing "x.y/x.y.Listener" matches package
  			// "x.y"; a null setting counts as not enabled.
  			if (flat != null && flat.contains(pkgName) == true) {
  				isNotificationAccessEnabled = true;
  			} else {
  				isNotificationAccessEnabled = false;
  			}
  				
  		} catch (Exception ex) {
  			Log.e("com.pelvidex.notify", CLS + " - " + "isNotificationAccessEnabled " + "(Exception)" + " : " + ex.toString());
  		}
  		
  		return isNotificationAccessEnabled;
  	}
    
    /**
     * Only the access-warning view reacts to a click, opening the system notification-listener
     * settings; other views are ignored.
     */
    public void buttonClicked(View v) {
    	try {
    		if(v.getId() == R.id.nt_main_access_warning){
    			final Intent i = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
    			
    			startActivity(i);
    		}
    	} catch (Exception ex) {
    		Log.e("com.pelvidex.notify", CLS + " - " + "buttonClicked " + "(Exception)" + " : " + ex.toString());
		}
    }
    
    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

    	public void onPageScrollStateChanged(int state) {}
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		public void onPageSelected(int position) {
			switch (position) {
			}
		}
    };
    
	/**
	 * Pads the view by the bar sizes the tint library reports: the top inset, plus the right and
	 * bottom insets, with zero on the left. Below KitKat nothing changes.
	 */
	public void setInsets(View view) {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        // pad the view by the system bar insets
    		SystemBarTintManager tintManager = new SystemBarTintManager(this);
       		SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            
            view.setPadding(0, config.getPixelInsetTop(true), config.getPixelInsetRight(), config.getPixelInsetBottom());
    	}
    }
    
    public void initDialogAbout() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View content = inflater.inflate(R.layout.dialog_about, null);
        // Wrapping the resource text keeps its link spans, and LinkMovementMethod makes them
        // clickable inside the dialog.
        final SpannableString myString = new SpannableString(getResources().getText(R.string.text_credits));
		final TextView creditsText = (TextView)content.findViewById(R.id.nt_text_about_credits);
		creditsText.setText(myString);
		creditsText.setMovementMethod(LinkMovementMethod.getInstance());
		
		builder.setTitle(R.string.text_about_title);
		builder.setView(content);
		builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogAbout.dismiss();
			}
			
		});
		
		// Only built here; the about menu item is what shows it.
		dialogAbout = builder.create();
    }
    
	/**
	 * Opens the settings store, loads every row keyed by reference name, and closes the store in
	 * finally. The map argument is only a fallback: it is replaced on success and returned as
	 * passed when loading throws.
	 */
	private HashMap<String, com.pelvidex.notify.datasource.Settings> getSettings(Context c,
			HashMap<String, com.pelvidex.notify.datasource.Settings> map) {
		SettingsDataSource datasource = null;
		try {
			datasource = new SettingsDataSource(c);
			datasource.open();
			map = datasource.getAllModels();
		} catch (Exception ex) {
			Log.e("com.pelvidex.notify", CLS + " - " + "getSettings "
					+ "(Exception)" + " : " + ex.toString());
		} finally {
			datasource.close();
		}

		return map;
	}

    /**
     * Returns the stored value for dbRef. A missing key is written as "true" and reported as
     * "false", so a flag reads false once and true afterwards. Any failure gives null.
     */
    private String getSettingValue(Context c, String dbRef) {
		HashMap<String, com.pelvidex.notify.datasource.Settings> map = null;
		String value = null;
		try {
			map = getSettings(c, map);
			if (map.get(dbRef) != null) {
				value = map.get(dbRef).getSettingValue();
			} else {
				createSettings(dbRef, Boolean.toString(true));
				value = Boolean.toString(false);
			}

		} catch (Exception ex) {
			Log.e("com.pelvidex.notify", CLS + " - " + "getSettingValue "
					+ "(Exception)" + " : " + ex.toString());
		}

		return value;
	}
	
	/**
	 * Adds one row with the given reference and value, using a datasource opened and closed within
	 * this call.
	 */
	private void createSettings(String ref, String value) {
		SettingsDataSource datasource = null;
		try {
			datasource = new SettingsDataSource(this);
			datasource.open();
			datasource.createModel(ref, value);
		} catch (Exception ex) {
			Log.e("com.pelvidex.notify", CLS + " - " + "createSettings "
					+ "(Exception)" + " : " + ex.toString());
		} finally {
			datasource.close();
		}
	}
}
