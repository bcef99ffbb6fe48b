package com.pelvidex.notify.tutorial;

import com.pelvidex.notify.R;

/**
 * Tutorial page: pick the apps.
 */
public class TutAppsActivity extends TutAccessActivity {
	
	public TutAppsActivity() {
		layoutId = R.layout.tutorial_apps;
	}
}
