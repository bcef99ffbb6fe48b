/*
 * Builds a settings screen whose controls read stored values through getSettingValue, write
 * changes through setSettings, and redraw a clock and date preview through updateClockDateUI.
 * getSettingValue takes the setting map from the static SettingsDataSource.map cache or loads it
 * from a freshly opened data source. When a name is absent from the map, it picks a hard-coded
 * default and persists it with createSettings. Each write opens its own data source, updates the
 * value and then broadcasts a SETTING_UPDATE intent. Each control is first set to its stored value
 * with no listener attached, and only then gets the listener that saves, so restoring a value does
 * not write it back.
 */
package com.pelvidex.notify;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.pelvidex.notify.datasource.Settings;
import com.pelvidex.notify.datasource.SettingsDataSource;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class SettingsActivity extends Fragment {

    /**
     * Tag put in front of every log message from this class.
     */
    public static String CLS = "SettingsActivity";

    /**
     * Stored values behind the day format spinner, reloaded from resources on each onCreateView. A
     * selected position indexes straight into this array, so its order must match the spinner's
     * entries one to one.
     */
    public static String[] dayFormatValuesArray = null;
    /**
     * Stored values behind the month format spinner, indexed by spinner position in the same way.
     */
    public static String[] monthFormatValuesArray = null;

    /**
     * Last map returned by getSettings, overwritten on every getSettingValue call; it is null when
     * loading failed.
     */
    private HashMap<String, Settings> map = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.activity_settings, null);
        
        // Any exception during setup is logged and the view is still returned, so controls after
        // the failing step get no stored value and no listener. For example, a non-numeric stored
        // font size makes Integer.valueOf throw at the seek bar.
        try {

            // Setup 'Day Format' field.
            dayFormatValuesArray = getResources().getStringArray(R.array.day_format_arrays_values);
			final Spinner spinnerDayFormat = (Spinner) v.findViewById(R.id.nt_spinner_day_format);
			// Selects the first entry that contains the stored value as a substring. With a stored
			// 'EEE', an entry 'EEEE' listed earlier would be chosen. If nothing matches, the
			// spinner keeps its initial position.
			for (int position = 0; position < dayFormatValuesArray.length; position++) {
				if (dayFormatValuesArray[position].indexOf(this.getSettingValue("setting.day_format")) >= 0 ) {
					// No listener is attached during the programmatic selection, so restoring the
					// stored value neither saves it again nor redraws the preview.
					spinnerDayFormat.setOnItemSelectedListener(null);
					spinnerDayFormat.setSelection(position);
	                break;
	            }
	        }            
			// The listener is attached in a posted runnable rather than here so that the selection
			// made above is not delivered to it.
			spinnerDayFormat.post(new Runnable() {
				@Override
				public void run() {
					spinnerDayFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		                @Override
		                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		                	// Stores the value string at the chosen position, not the visible
		                	// label, then redraws the preview with it.
		                	setSettings("setting.day_format", dayFormatValuesArray[position]);
		    		     	updateClockDateUI(v);
		    		    }
		    		    @Override
		                public void onNothingSelected(AdapterView<?> parent) { }
		    			});
				}
			});
           
			
	     	// Setup 'Month Format' field.
            monthFormatValuesArray = getResources().getStringArray(R.array.month_format_arrays_values);
			final Spinner spinnerMonthFormat = (Spinner) v.findViewById(R.id.nt_spinner_month_format);
            for (int position = 0; position < monthFormatValuesArray.length; position++) {
            	
	            // Same substring match as the day format; the stored default here is 'MMMM'.
	            if (monthFormatValuesArray[position].indexOf(this.getSettingValue("setting.month_format")) >= 0 ) {
					spinnerMonthFormat.setOnItemSelectedListener(null);
					spinnerMonthFormat.setSelection(position);
	                break;
	            }
            }
            spinnerMonthFormat.post(new Runnable() {
				@Override
				public void run() {
				 	spinnerMonthFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		                @Override
		                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		                	setSettings("setting.month_format", monthFormatValuesArray[position]);
		     			    updateClockDateUI(v);
					    }
		      		    @Override
		                public void onNothingSelected(AdapterView<?> parent) { }
		    			});
				}
			});
            
            
            // Setup 'Clock Size' field.
            String strClockFontSize = this.getSettingValue("setting.clock_font_size");
            final SeekBar seekbarClockFontSize = (SeekBar) v.findViewById(R.id.nt_seekbar_clock_font_size);
            // The stored string is parsed as the initial progress, for example the default '60'.
            // The listener is not attached yet, so this does not trigger a save.
            seekbarClockFontSize.setProgress(Integer.valueOf(strClockFontSize));
            seekbarClockFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				// Latest progress seen by this listener, copied in onProgressChanged so that
				// onStopTrackingTouch can save it.
				int progress = 0;
		    	 
			    	@Override
					public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
			    		progress = progresValue;
			    		// Only the numeric label follows the thumb while dragging; nothing is
			    		// stored until the touch ends.
			    		updateClockFontSizeProgressUI(v, progress);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
                        // Saves once per drag, when the finger lifts, rather than on every
                        // progress step, then redraws the preview at the new size.
                        setSettings("setting.clock_font_size", String.valueOf(progress));
					    updateClockDateUI(v);
					}	
				});
            
         	final TextView textviewSelectedClockSize = (TextView) v.findViewById(R.id.nt_selected_clock_font_size);
            textviewSelectedClockSize.setText(strClockFontSize);
            
            // Setup 'Date Size' field.
            String strDateFontSize = this.getSettingValue("setting.date_font_size");
            final SeekBar seekbarDateFontSize = (SeekBar) v.findViewById(R.id.nt_seekbar_date_font_size);
            // Mirrors the clock size bar; the default here is '20'.
            seekbarDateFontSize.setProgress(Integer.valueOf(strDateFontSize));
            seekbarDateFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				int progress = 0;
		    	 
			    	@Override
					public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
			    		progress = progresValue; 
			    		updateDateFontSizeProgressUI(v, progress);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					    setSettings("setting.date_font_size", String.valueOf(progress));
						updateClockDateUI(v);
					}	
				});
            
         	final TextView textviewSelectedDateSize = (TextView) v.findViewById(R.id.nt_selected_date_font_size);
         	textviewSelectedDateSize.setText(strDateFontSize);
            
            // Setup 'Auto Wake' field.
            Switch switchAutoWake = (Switch) v.findViewById(R.id.nt_switch_auto_wake);
            // Removing the listener before setChecked keeps the restore from writing the value
            // back. Boolean.valueOf yields false for null or for any text other than 'true',
            // ignoring case.
            switchAutoWake.setOnCheckedChangeListener(null);
        	switchAutoWake.setChecked(Boolean.valueOf(this.getSettingValue("setting.auto_wake")));
        	switchAutoWake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    			@Override
    			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    				// Auto wake, hide clock and hide marquee only store the flag and leave the
    				// preview alone.
    				setSettings("setting.auto_wake", String.valueOf(isChecked));
    			}
    		});
            
            // Set switch 'Hide Clock' field.
            Switch switchHideClock = (Switch) v.findViewById(R.id.nt_switch_hide_clock);
            switchHideClock.setOnCheckedChangeListener(null);
        	switchHideClock.setChecked(Boolean.valueOf(this.getSettingValue("setting.hide_clock")));
        	switchHideClock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    			@Override
    			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    				setSettings("setting.hide_clock", String.valueOf(isChecked));
    			}
    		});
        	
            // Set switch 'Hide Marquee' field.
            Switch switchHideMarquee = (Switch) v.findViewById(R.id.nt_switch_hide_marquee);
            switchHideMarquee.setOnCheckedChangeListener(null);
        	switchHideMarquee.setChecked(Boolean.valueOf(this.getSettingValue("setting.hide_marquee")));
        	switchHideMarquee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    			@Override
    			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    				setSettings("setting.hide_marquee", String.valueOf(isChecked));
    			}
    		});
        	
            // Set switch '24 Hour Format' field.
            Switch switch24HourFormat = (Switch) v.findViewById(R.id.nt_switch_24hour_format);
            switch24HourFormat.setOnCheckedChangeListener(null);
        	switch24HourFormat.setChecked(Boolean.valueOf(this.getSettingValue("setting.24hour_format")));
        	switch24HourFormat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    			@Override
    			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    				setSettings("setting.24hour_format", String.valueOf(isChecked));
    				// The 24-hour flag changes the clock pattern, so the preview is redrawn.
    				updateClockDateUI(v);
    			}
    		});

            // Set switch 'Display Alarm' field.
            Switch switchDisplayAlarm = (Switch) v.findViewById(R.id.nt_switch_display_alarm);
            switchDisplayAlarm.setOnCheckedChangeListener(null);
            switchDisplayAlarm.setChecked(Boolean.valueOf(this.getSettingValue("setting.display_alarm")));
            switchDisplayAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setSettings("setting.display_alarm", String.valueOf(isChecked));
                    // The alarm row's visibility depends on this flag, so the preview is redrawn.
                    updateClockDateUI(v);
                }
            });

            return v;
            
        } catch (Exception ex) {
        	Log.e("com.pelvidex.notify", CLS + " - " + "onCreate " + "(Exception)" + " : " + ex.toString());
        }
        
        return v;
    }
    
    /**
     * Shows the preview in place of the description and fills it from stored settings, reading
     * each value back through getSettingValue rather than from the control that changed. Being
     * private, it runs only from the listeners above, so these visibilities are first applied on
     * the first change.
     */
    private void updateClockDateUI(View v) {
	       try {
	    	   	    	
	    	   	LinearLayout layoutDesc = (LinearLayout) v.findViewById(R.id.nt_description_layout);
		    	LinearLayout layoutClockDate = (LinearLayout) v.findViewById(R.id.nt_clockdate_layout);
		        TextView textviewClock = (TextView) v.findViewById(R.id.nt_clock);
		        TextView textviewDate = (TextView) v.findViewById(R.id.nt_date);
		        TextView textviewSelectedClockSize = (TextView) v.findViewById(R.id.nt_selected_clock_font_size);
		        TextView textviewSelectedDateSize = (TextView) v.findViewById(R.id.nt_selected_date_font_size);

                RelativeLayout layoutAlarm = (RelativeLayout) v.findViewById(R.id.nt_alarm_layout);
                ImageView alarmIcon = (ImageView) v.findViewById(R.id.nt_alarm_icon);

		        layoutDesc.setVisibility(View.GONE);
		    	layoutClockDate.setVisibility(View.VISIBLE);
		    	
				// 'HH:mm' gives hours 00-23 and 'h:mm' gives 1-12 with no AM/PM marker. For
				// example, 14:05 shows as '14:05' or '2:05'.
				DateFormat dfClock = new SimpleDateFormat(Boolean.parseBoolean(this.getSettingValue("setting.24hour_format")) ? "HH:mm" : "h:mm");
				// Joins the two stored patterns. With the defaults the pattern is 'EEE, MMMM d',
				// which renders a date like 'Mon, January 5' in an English locale.
				DateFormat dfDate = new SimpleDateFormat(this.getSettingValue("setting.day_format") + ", " + this.getSettingValue("setting.month_format") + " d");

		        textviewClock.setText(dfClock.format(new Date()));
		    	textviewDate.setText(dfDate.format(new Date()));
		    	
		    	String strClockSize = this.getSettingValue("setting.clock_font_size");
		    	String strDateSize = this.getSettingValue("setting.date_font_size");
		    	// Sizes are parsed as floats and applied in TextView's default scaled-pixel unit,
		    	// and the labels are reset to the stored strings.
		    	textviewClock.setTextSize(Float.valueOf(strClockSize));
		    	textviewDate.setTextSize(Float.valueOf(strDateSize));
		    	textviewSelectedClockSize.setText(strClockSize);
		    	textviewSelectedDateSize.setText(strDateSize);

                // Set Visibility of alarm ("Display Alarm" setting) layout.
                String displayAlarmSetting = this.getSettingValue("setting.display_alarm");
                // The alarm row is shown, with its icon tinted blue, only for a non-empty value
                // that parses as true. Null, empty or any other text hides it.
                if (displayAlarmSetting != null && !displayAlarmSetting.isEmpty()) {
                    if (Boolean.parseBoolean(displayAlarmSetting)) {
                        layoutAlarm.setVisibility(View.VISIBLE);
                        alarmIcon.setColorFilter(getResources().getColor(R.color.blue), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        layoutAlarm.setVisibility(View.GONE);
                    }
                } else {
                    layoutAlarm.setVisibility(View.GONE);
                }
	        
	        } catch (Exception ex) {
	    		Log.e("com.pelvidex.notify", CLS + " - " + "updateClockDateUI " + "(Exception)" + " : " + ex.toString());
	        }
    }
    
    /**
     * Updates only the clock size label while its bar is dragged, leaving the preview and storage
     * untouched.
     */
    private void updateClockFontSizeProgressUI(View v, int progress) {
    	try {
    		TextView textviewSelectedClockSize = (TextView) v.findViewById(R.id.nt_selected_clock_font_size);
    		// Set clock size text.
	        textviewSelectedClockSize.setText(String.valueOf(progress));
	    	} catch (Exception ex) {
	    		Log.e("com.pelvidex.notify", CLS + " - " + "updateClockFontSizeProgressUI " + "(Exception)" + " : " + ex.toString());
	    	}
  }
    
    /**
     * Updates only the date size label while its bar is dragged.
     */
    private void updateDateFontSizeProgressUI(View v, int progress) {
    	try {
    		TextView textviewSelectedDateSize = (TextView) v.findViewById(R.id.nt_selected_date_font_size);
	        textviewSelectedDateSize.setText(String.valueOf(progress));
	    	} catch (Exception ex) {
	    		Log.e("com.pelvidex.notify", CLS + " - " + "updateDateFontSizeProgressUI " + "(Exception)" + " : " + ex.toString());
	    	}
  }
    
    /**
     * Returns the stored string for a setting name, reloading the map through getSettings on every
     * call. A name missing from the map gets a hard-coded default, which is also written through
     * createSettings. If the map cannot be loaded, the lookup throws, the exception is logged and
     * null is returned.
     */
    public String getSettingValue(String settingName) {
		
		String settingValue = null;

    	try {
			
			map = getSettings();
			
			if (map.get(settingName) != null)
				settingValue = map.get(settingName).getSettingValue();
			else {
				
				// Defaults are day 'EEE', month 'MMMM', clock size '60', date size '20', and
				// 'false' for each flag; a name outside this list keeps null.
				if (settingName.equals("setting.day_format"))
					settingValue = "EEE";
				else if (settingName.equals("setting.month_format"))
					settingValue = "MMMM";
				else if (settingName.equals("setting.hide_clock"))
					settingValue = "false";
				else if (settingName.equals("setting.clock_font_size"))
					settingValue = "60";
				else if (settingName.equals("setting.date_font_size"))
					settingValue = "20";
				else if (settingName.equals("setting.24hour_format"))
					settingValue = "false";
				else if (settingName.equals("setting.hide_marquee"))
					settingValue = "false";
				else if (settingName.equals("setting.auto_wake"))
					settingValue = "false";
				else if (settingName.equals("setting.display_alarm"))
                    settingValue = "false";

				createSettings(settingName, settingValue);
			}
			
		} catch (Exception ex) {
    		Log.e("com.pelvidex.notify", CLS + " - " + "getSettingValue " + "(Exception)" + " : " + ex.toString());
		}
		
		return settingValue;
		
	}
	
	/**
	 * Uses the static SettingsDataSource.map when it is set; otherwise it opens a data source just
	 * for this read and returns getAllModels. An exception while opening or reading is logged and
	 * leaves the result null.
	 */
	private HashMap<String, Settings> getSettings() {
		
	    HashMap<String, Settings> allModels = null;
	    if (SettingsDataSource.map == null) {
	    	SettingsDataSource datasource = null;
		    try {
		      datasource = new SettingsDataSource(getActivity());
		      datasource.open();
	  	      allModels = datasource.getAllModels();
		    } catch (Exception ex) {
		        Log.e("com.pelvidex.notify", CLS + " - " + "getSettings " + "(Exception)" + " : " + ex.toString());
		      } finally {
		        // Closed in finally so the connection is released whether the read succeeds or
		        // throws.
		        datasource.close();
		      }
	    } else {
	    	allModels = SettingsDataSource.map;
	    }
	    
	    return allModels;
	    
	}
	
	/**
	 * Writes one setting through its own short-lived data source, then broadcasts the
	 * SETTING_UPDATE action so that receivers registered for it can reload. The broadcast is
	 * skipped if the update throws.
	 */
	private void setSettings(String settingName, String value) {
		SettingsDataSource datasource = null;
	    try {
	    	datasource = new SettingsDataSource(getActivity());
		    datasource.open();
	  		datasource.updateModel(settingName, value);
	  		Intent i = new Intent("com.pelvidex.notify.SETTING_UPDATE");
	  		getActivity().sendBroadcast(i);
	    	} catch (Exception ex) {
	    		Log.e("com.pelvidex.notify", CLS + " - " + "setSettings " + "(Exception)" + " : " + ex.toString());
	    } finally {
	      datasource.close();
	    }

	}
	
	/**
	 * Inserts a new setting through createModel; getSettingValue calls it when a name has no
	 * stored value.
	 */
	private void createSettings(String settingName, String value) {
		SettingsDataSource datasource = null;
	    try {
	    	datasource = new SettingsDataSource(getActivity());
		    datasource.open();
	  		datasource.createModel(settingName, value);
	    	} catch (Exception ex) {
	    		Log.e("com.pelvidex.notify", CLS + " - " + "createSettings " + "(Exception)" + " : " + ex.toString());
	    } finally {
	      datasource.close();
	    }

	}

}
