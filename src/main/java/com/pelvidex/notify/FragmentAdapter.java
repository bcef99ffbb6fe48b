/*
 * Supplies the main screen's ViewPager with three fragments. getItem builds a new page fragment
 * for a position, and getCount and getPageTitle both read TITLES, so the title array and the
 * switch must change together.
 */
package com.pelvidex.notify;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The main screen's pages, in the order the title indicator shows them.
 */
public class FragmentAdapter extends FragmentPagerAdapter {
	
	private static final String[] TITLES = new String[] { "Layouts", "Apps", "Settings" };
	
	public FragmentAdapter(FragmentManager fm) {
		super(fm);
	}
	
	@Override
	public Fragment getItem(int position) {
		switch (position) {
			case 0:
				return new AppearancesActivity();
			case 1:
				return new AppsActivity();
			// Position 2 and any other index fall here.
			default:
				return new SettingsActivity();
		}
	}
	
	@Override
	public int getCount() {
		return TITLES.length;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}
}
