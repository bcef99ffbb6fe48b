/*
 * Plain holder for one application row: its database id, package name, label, icon id string and
 * the flag for whether its notifications are displayed.
 */
package com.pelvidex.notify.datasource;

/**
 * Apps is model class which used to set data into table. Please look at APPS tables column values. 
 * 
 *
 */
public class Apps {
	private long id;
	private String PackageName;
	private String ApplicationLabel;
    private String ApplicationIconId;
    /**
     * This is a Boolean object, so it stays null after the no-argument constructor until
     * setIsDisplayNotification is called.
     */
    private Boolean IsDisplayNotification;
    
    public Apps(){

    }
    
    /**
     * The id is left at 0 and the display flag starts as false.
     */
    public Apps(String packageName, String applicationLabel, String applicationIconId){
    	this.PackageName = packageName;
    	this.ApplicationLabel = applicationLabel;
    	this.ApplicationIconId = applicationIconId;
    	this.IsDisplayNotification = false; // default
    }

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public String getPackageName () {
        return PackageName;
    }

    public void setPackageName (String value) {
        this.PackageName = value;
    }
    
    public Boolean getIsDisplayNotification () {
        return IsDisplayNotification;
    }

    public void setIsDisplayNotification (Boolean value) {
        this.IsDisplayNotification = value;
    }
    
    public String getApplicationLabel () {
        return ApplicationLabel;
    }
	
	public void setApplicationLabel (String value) {
		this.ApplicationLabel = value;
    }
	
	public String getApplicationIconId () {
        return ApplicationIconId;
    }
	
	public void setApplicationIconId (String value) {
		this.ApplicationIconId = value;
    }
}
