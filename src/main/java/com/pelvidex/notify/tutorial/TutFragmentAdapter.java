/*
 * Supplies the tutorial pager with four pages, building a new fragment for each index it is asked
 * for, so the pager's state adapter can drop and recreate pages as the user swipes.
 */
package com.pelvidex.notify.tutorial;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class TutFragmentAdapter extends FragmentStatePagerAdapter {
	
	public TutFragmentAdapter(FragmentManager fm) {
		super(fm);
	}
	/**
	 * Returns the tutorial page for the given position.
	 * @param position page index
	 * @return Fragment
	 */
	@Override
	public Fragment getItem(int position) {
		// Starts as the access page so any index outside 0 to 3 still returns a fragment.
		Fragment fragment = new TutAccessActivity();
		switch (position) {
			case 0:
				fragment = new TutAccessActivity();
				break;
			case 1:
				fragment = new TutLayoutActivity();
				break;
			case 2:
				fragment = new TutAppsActivity();
				break;
			case 3:
				fragment = new TutWidgetActivity();
				break;
		}
		return fragment;
	}
	@Override
	public int getCount() {
		// Must match the cases in getItem and the last-page check in TutorialActivity, which shows
		// the done button at position 3.
		return 4;
	}
}
