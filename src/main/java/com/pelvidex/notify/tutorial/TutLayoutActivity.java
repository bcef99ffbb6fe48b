package com.pelvidex.notify.tutorial;

import com.pelvidex.notify.R;

/**
 * Tutorial page: pick a layout.
 */
public class TutLayoutActivity extends TutAccessActivity {
	
	public TutLayoutActivity() {
		layoutId = R.layout.tutorial_layout;
	}
}
