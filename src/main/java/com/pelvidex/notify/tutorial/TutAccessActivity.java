package com.pelvidex.notify.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvidex.notify.R;

/**
 * Tutorial page: grant notification access. The other pages show their own layout the same way.
 */
public class TutAccessActivity extends Fragment {
	
	protected int layoutId = R.layout.tutorial_access;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(layoutId, container, false);
	}
}
