/*
 * Pager adapter that builds one page for each entry of a string list. Each entry is parsed as an
 * integer drawable resource id and shown in an image view inside an inflated layout. The ViewPager
 * calls instantiateItem to add a page and destroyItem to remove it. The object returned for a page
 * is the page view itself, which is what isViewFromObject compares against.
 */
package com.pelvidex.notify;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * The appearancesViewPagerAdapter is an adapter to implements the ViewPager for appearances those choose by the theme like IOS7, Android. 
 * 
 *
 */
public class appearancesViewPagerAdapter extends PagerAdapter {
	
	public static String CLS = "appearancesViewPagerAdapter";
    
    private Activity _activity;
    private ArrayList<String> _imagePaths;
    private LayoutInflater inflater;
	
	public appearancesViewPagerAdapter(Activity activity, ArrayList<String> imagePaths) {
		super();
		
		this._activity = activity;
        this._imagePaths = imagePaths;		
	}
	 
    @Override
    public int getCount() {
        return this._imagePaths.size();
    }
     
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast requires the root of viewpager_appearances to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }
     
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	View viewLayout = null;
    	
    	try{    		
 
    		// The inflater is fetched again on each call and kept in the field.
    		inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		viewLayout = inflater.inflate(R.layout.viewpager_appearances, container,
                    false);
 
            ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.imgDisplay);
        	// Integer.valueOf throws NumberFormatException for a non-numeric entry such as "abc";
        	// the catch below logs it.
        	imgDisplay.setImageResource(Integer.valueOf(_imagePaths.get(position)));
            
            ((ViewPager) container).addView(viewLayout);
	 
	    }
	    catch(Exception ex){
	    	Log.e("com.pelvidex.notify", CLS + " - " + "instantiateItem " + "(Exception)" + " : " + ex.toString());
	    }
    	
 
        // This is null only when getting the inflater or inflating the layout threw.
        return viewLayout;
    }
    
    /**
     * The object is the view returned by instantiateItem, so it is detached from the pager
     * directly.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
 
    }
	
}
