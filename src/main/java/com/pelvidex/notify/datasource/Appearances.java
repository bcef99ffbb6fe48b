package com.pelvidex.notify.datasource;

/**
 * Appearances is model class which used to set data into table. Please look at APPEARANCES tables column values. 
 * 
 *
 */
public class Appearances {

	/**
	 * Fields mirror the ID, APPEARANCE_NAME and APPEARANCE_VALUE columns, in the order
	 * cursorToModel reads them.
	 */
	private long appearanceId;
	private String appearanceName;
    private String appearanceValue;

	public long getId() {
		return appearanceId;
	}

	public void setId(long id) {
		this.appearanceId = id;
	}
	
	public String getAppearanceName () {
        return appearanceName;
    }
	
	public void setAppearanceName (String value) {
		this.appearanceName = value;
    }
	
	public String getAppearanceValue () {
        return appearanceValue;
    }
	
	public void setAppearanceValue (String value) {
		this.appearanceValue = value;
    }
}
