package com.pelvidex.notify.datasource;

/**
 * Settings is model class which used to set data into table. Please look at SETTINGS tables column values. 
 * 
 *
 */
public class Settings {

	/**
	 * Fields mirror the ID, SETTING_NAME and SETTING_VALUE columns, in the order cursorToModel
	 * reads them.
	 */
	private long settingId;
	private String settingName;
    private String settingValue;

	public long getId() {
		return settingId;
	}

	public void setId(long id) {
		this.settingId = id;
	}
	
	public String getSettingName () {
        return settingName;
    }
	
	public void setSettingName (String value) {
		this.settingName = value;
    }
	
	public String getSettingValue () {
        return settingValue;
    }
	
	public void setSettingValue (String value) {
		this.settingValue = value;
    }
}
