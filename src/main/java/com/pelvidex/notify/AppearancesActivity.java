/*
 * Shows a pager of four layout previews and saves the chosen one as the "appearance.layout_name"
 * setting. Each page index is the position of a drawable id, held as a string, in the list from
 * getAllLayouts, so a stored id maps back to its page with indexOf. For pro users the select
 * button saves the current page's id through setAppearances; other users are sent to
 * UpgradeActivity. SetPageChangedButtonState restyles the button against selectedPosition whenever
 * the page or the saved choice changes.
 */
package com.pelvidex.notify;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.pelvidex.notify.datasource.Appearances;
import com.pelvidex.notify.datasource.AppearancesDataSource;
import com.viewpagerindicator.LinePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

public class AppearancesActivity extends Fragment {
	public static String CLS = "AppearancesActivity";
	private ImageView imgLeft;
	private ImageView imgRight;
	private ViewPager pager;
	private ArrayList<String> appearancesLayout;
	private appearancesViewPagerAdapter adapter;
	private Button btnSelect;
	/**
	 * Pager index of the saved layout; the button is disabled only on this page.
	 */
	private int selectedPosition;
	private HashMap<String, Appearances> map = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_appearances, null);
		try {			
			pager = (ViewPager)v.findViewById(R.id.pager_layout);
			// getAllLayouts fills appearancesLayout here, and the select handler and the lookup
			// below read that field directly.
			adapter = new appearancesViewPagerAdapter(getActivity(), getAllLayouts());
			pager.setAdapter(adapter);
			imgLeft = (ImageView)v.findViewById(R.id.imgLeft);
			imgRight = (ImageView)v.findViewById(R.id.imgRight);
			LinePageIndicator lineIndicator = (LinePageIndicator)v.findViewById(R.id.indicator);
			lineIndicator.setViewPager(pager);
			// Every page change, by swipe, arrow or the setCurrentItem call below, restyles the
			// button for the new page.
			lineIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					SetPageChangedButtonState(position);
					
				}
				
			});
			btnSelect = (Button)v.findViewById(R.id.button_select);
			btnSelect.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Non-pro users get an enabled button labelled locked, so a click here opens
					// the upgrade screen instead of saving.
					if(G.settings.isPro) {
						// selectedPosition moves only when the write succeeded, so after a failed
						// save the button still offers this page.
						if(setAppearances("appearance.layout_name", appearancesLayout.get(pager.getCurrentItem()))) {
							selectedPosition = pager.getCurrentItem();
							SetPageChangedButtonState(selectedPosition);	
						}
					} else {
						Intent intent = new Intent(getActivity(),UpgradeActivity.class);
						startActivity(intent);
					}					
					
				}		
				
			});
			imgLeft.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// ViewPager clamps the index, so left on the first page or right on the last
					// page leaves the page unchanged.
					pager.setCurrentItem(pager.getCurrentItem() - 1);					
				}			
				
			});
			imgRight.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					pager.setCurrentItem(pager.getCurrentItem() + 1);					
				}			
				
			});
			// Runs after btnSelect is assigned because SetPageChangedButtonState uses it, and sets
			// selectedPosition before setCurrentItem so the page callback compares against the
			// saved choice. Example: a stored layout_3 id gives index 2, the third page.
			selectedPosition = appearancesLayout.indexOf(getAppearanceValue("appearance.layout_name"));
			pager.setCurrentItem(selectedPosition);
			SetPageChangedButtonState(selectedPosition);
			
		} catch (Exception e) {
			Log.e("com.pelvidex.notify", CLS + " - " + "onCreateView " + "(Exception)" + " : " + e.toString());			
		}
	
		return v;
	}
	
	/**
	 * A missing key is created with the layout_1 id and that id is returned, so a first visit
	 * opens on page 0. Returns null if the lookup throws.
	 */
	public String getAppearanceValue(String strName) {
		String strValue = null;
		try {
			map = getAppearances();
			if (map.get(strName) != null)
				strValue = map.get(strName).getAppearanceValue();
			else { // No stored value yet, so store the default layout
				createAppearances(strName, String.valueOf(R.drawable.layout_1));
				strValue = String.valueOf(R.drawable.layout_1);
			}
		} catch (Exception e) {
			Log.e("com.pelvidex.notify", CLS + " - " + "getAppearanceValue " + "(Exception)" + " : " + e.toString());			
		}
		return strValue;
	}
	
	/**
	 * Uses the static AppearancesDataSource.map when it is set, otherwise reads all models from
	 * the database and closes it in finally; returns null if that read throws.
	 */
	private HashMap<String,Appearances> getAppearances() {
		HashMap<String, Appearances> map = null;
		AppearancesDataSource datasource = null;
		try {
			if (AppearancesDataSource.map == null) {
				datasource = new AppearancesDataSource(getActivity());
				datasource.open();
				map = datasource.getAllModels();
			} else {
				map = AppearancesDataSource.map;
			}
		} catch (Exception e) {
			Log.e("com.pelvidex.notify", CLS + " - " + "getAppearances " + "(Exception)" + " : " + e.toString());	
		} finally {
			if (datasource != null) 
				datasource.close();
		}
		return map;
	}	
	
	/**
	 * The LAYOUT_UPDATE broadcast is sent only after updateModel returns without throwing.
	 * Returns false when the layout could not be stored.
	 */
	public boolean setAppearances(String strName, String strValue) {
		AppearancesDataSource datasource = null;
		try {
			datasource = new AppearancesDataSource(getActivity());
			datasource.open();
			datasource.updateModel(strName, strValue);
			//Notify listeners that the layout has been updated
			Intent intent = new Intent("com.pelvidex.notify.LAYOUT_UPDATE");
			getActivity().sendBroadcast(intent);		
			return true;
		} catch (Exception e) {
			Log.e("com.pelvidex.notify", CLS + " - " + "setAppearances " + "(Exception)" + " : " + e.toString());	
		} finally {
			datasource.close();
		}
		return false;
	}
	
	/**
	 * Failures are only logged, so getAppearanceValue still returns the default id even if this
	 * insert did not happen.
	 */
	private void createAppearances(String strName, String strValue) {
		AppearancesDataSource datasource = null;
		try {
			datasource = new AppearancesDataSource(getActivity());
			datasource.open();
			datasource.createModel(strName, strValue);
		} catch (Exception e) {
			Log.e("com.pelvidex.notify", CLS + " - " + "createAppearances " + "(Exception)" + " : " + e.toString());	
		} finally {
			datasource.close();
		}
			
	}
	
	/**
	 * Builds the list once and returns the same instance after that; list order is page order, so
	 * layout_1 through layout_4 are pages 0 through 3.
	 */
	public ArrayList<String> getAllLayouts() {
		if(appearancesLayout == null) {
			appearancesLayout = new ArrayList<String>();
			appearancesLayout.add(String.valueOf(R.drawable.layout_1));
			appearancesLayout.add(String.valueOf(R.drawable.layout_2));
			appearancesLayout.add(String.valueOf(R.drawable.layout_3));
			appearancesLayout.add(String.valueOf(R.drawable.layout_4));	
		}
		return appearancesLayout;
	}
	
	/*	
	 * When page selected and loaded update button to default 
	 * and if selected disable button so it can't be selected again
	 */
	private void SetPageChangedButtonState(int position) {
		// On pages other than the saved one the button is enabled in both branches; only its
		// background and label depend on the pro flag.
		if(selectedPosition == position) {
			btnSelect.setBackground(getResources().getDrawable(R.drawable.system_button));
			btnSelect.setText(R.string.text_selected);
			btnSelect.setEnabled(false);	
		} else {
			if(G.settings.isPro) {
				btnSelect.setBackground(getResources().getDrawable(R.drawable.standard_button));
				btnSelect.setText(R.string.text_selection);
			} else {
				btnSelect.setBackground(getResources().getDrawable(R.drawable.important_button));
				btnSelect.setText(R.string.text_locked);
			}	
			btnSelect.setEnabled(true);	
		}				
	}	
}
