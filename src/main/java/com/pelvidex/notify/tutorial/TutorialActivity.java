/*
 * Hosts the tutorial. onCreate connects the pager adapter, the pager and a circle indicator, then
 * on KitKat and above pads the root layout for the system bars. The page listener shows the done
 * button only when the fourth page is selected. buttonDone_onClick closes the activity.
 */
package com.pelvidex.notify.tutorial;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pelvidex.notify.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class TutorialActivity extends FragmentActivity{
	public static String CLS = "TutorialActivity";
	
	TutFragmentAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;
	Button mbtnDone;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		try {
			mAdapter = new TutFragmentAdapter(getSupportFragmentManager());
			mPager = (ViewPager)findViewById(R.id.pager_tutorial);
			mPager.setAdapter(mAdapter);
			mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
			mIndicator.setViewPager(mPager);
			// The listener is registered on the indicator rather than the pager, because
			// setViewPager makes the indicator the pager's listener, and it passes page changes
			// on.
			mIndicator.setOnPageChangeListener(pageListener);
		
			// Pad the layout for the system bars on KitKat and above
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				RelativeLayout notifyLayout = (RelativeLayout)findViewById(R.id.nt_activity_tutorial_layout);
				// Turning off clipping lets pager content draw into the padded strips behind the
				// bars.
				notifyLayout.setClipToPadding(false);
				setInsets(notifyLayout);
			}
		} catch (Exception e) {
			// Any setup failure is only logged, so the activity stays open with whatever was
			// connected before the error.
			Log.e("com.pelvidex.notify", CLS
		             + " - "
		             + "onResume "
		             + "(Exception)"
		             + " : "
		             + e.toString());
		}
	}
	
	//Closes the tutorial
	public void buttonDone_onClick(View view) {
		finish();
	}
		
	//Shows the done button only on the last tutorial page
	ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
				
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
		}

		@Override
		public void onPageSelected(int position) {
			mbtnDone = (Button)findViewById(R.id.button_done);
			// Positions 0 to 2 hide the button and 3 shows it. Swiping back from page 3 to page 2
			// hides it again, and any other position leaves it as it is.
			switch(position){
				case 0:
					mbtnDone.setVisibility(View.GONE);
					break;
				case 1:
					mbtnDone.setVisibility(View.GONE);
					break;
				case 2:
					mbtnDone.setVisibility(View.GONE);
					break;
				case 3:
					mbtnDone.setVisibility(View.VISIBLE);
					break;
			}
		}
	};

	public void setInsets(View layout) {
		// Below KitKat the layout's padding is left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			// Passing true to getPixelInsetTop includes the action bar height in the top inset.
			// The right and bottom insets leave room for the navigation bar wherever it sits, and
			// the left padding stays 0.
			layout.setPadding(0, config.getPixelInsetTop(true), config.getPixelInsetRight(), config.getPixelInsetBottom());
		}
	}
}
