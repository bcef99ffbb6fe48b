package com.pelvidex.notify.tutorial;

import com.pelvidex.notify.R;

/**
 * Tutorial page: add the widget.
 */
public class TutWidgetActivity extends TutAccessActivity {
	
	public TutWidgetActivity() {
		layoutId = R.layout.tutorial_widget;
	}
}
