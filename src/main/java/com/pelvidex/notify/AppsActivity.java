/*
 * Lists installed apps in a grid and flags those whose package names appear in the stored display
 * list, so the adapter can show which apps are set for notifications. getApps collects packages
 * that have a launch intent, plus the phone package, then marks matches from AppsDataSource, using
 * its static dsList when set instead of reading the database. A tap on a grid cell is forwarded to
 * the icon view inside it.
 */
package com.pelvidex.notify;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelvidex.notify.datasource.Apps;
import com.pelvidex.notify.datasource.AppsDataSource;
import com.pelvidex.notify.datasource.AppsGridViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class AppsActivity extends Fragment {
	public static String CLS = "AppsActivity";
	/**
	 * Reused across calls to getApps, which clears it instead of allocating a new list.
	 */
	List<Apps> list = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.activity_apps, null);
		try {			
			GridView grid;
			AppsGridViewAdapter adapter;			
			grid = (GridView)v.findViewById(R.id.gridView);
			adapter = new AppsGridViewAdapter(getActivity(), getApps());
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> container, View v, int position,
						long id) {
					// Activate application icon click listener
					try {
		        		// callOnClick runs whatever listener the adapter put on the icon, so
		        		// tapping anywhere in the cell acts like tapping the icon.
		        		final ImageView imageApplicationIcon = (ImageView)v.findViewById(R.id.nt_apps_icon);
		        		imageApplicationIcon.callOnClick();
		        	} catch (Exception e) {
		        		Log.e("com.pelvidex.notify", CLS + " - " + "onCreateView|setOnItemClickListener " + "(Exception)" + " : " + e.toString());			
		        	}
				}	
			});			
		} catch (Exception e) {
			Log.e("com.pelvidex.notify", CLS + " - " + "onCreateView " + "(Exception)" + " : " + e.toString());			
		}
	
		return v;
	}
	
	private List<Apps> getApps() {
		try {
			PackageManager pm = getActivity().getPackageManager();
			String applicationName;
			List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
			if (list == null)
				list = new ArrayList<Apps>();
			else
				list.clear();
			for (ApplicationInfo packageInfo : packages) {
				// A package whose label lookup throws is skipped, and the loop goes on to the next
				// package.
				try {
					if (pm.getLaunchIntentForPackage(packageInfo.packageName) != null || 
							packageInfo.packageName.equalsIgnoreCase("com.android.phone")) { // So we get only launchable applications and Phone Calls
						applicationName = pm.getApplicationLabel(packageInfo).toString();
						// The package name is also passed as the icon id argument.
						list.add(get(packageInfo.packageName, applicationName, packageInfo.packageName));
					}
				} catch (Exception e) {
					Log.e("com.pelvidex.notify", CLS + " - " + "getApps|getApplicationLabel " + "(Exception)" + " : " + e.toString());			
				}
			}
			// Mark the applications that are stored in the database
			// as set for display notifications
			List<Apps> datasourceValues = null;
			if (AppsDataSource.dsList == null) {
				AppsDataSource datasource = new AppsDataSource(getActivity());
				try {
					datasource.open();
					datasourceValues = datasource.getDisplayModels();
				} finally {
					// Closed in finally so the database is released even if reading the display
					// models throws.
					datasource.close();
				}
			} else {
				datasourceValues = AppsDataSource.dsList;
			}
			
			// Compares each stored entry with each listed app; a stored package that is no longer
			// installed matches nothing, and a duplicate only sets the flag again.
			for (Apps dsItem : datasourceValues) {
				for (Apps item: list) {
					if (dsItem.getPackageName().equals(item.getPackageName()))
						item.setIsDisplayNotification(true);
				}	
			}
		} catch (Exception e) {
			// On failure the list is returned as far as it was built, which is null if the failure
			// came before its first allocation.
			Log.e("com.pelvidex.notify", CLS + " - " + "getApps " + "(Exception)" + " : " + e.toString());			
		}
		return list;
	}	
	
	private Apps get(String packageName, String applicationName, String applicationIconId) {
        return new Apps(packageName, applicationName, applicationIconId);
    }
}
