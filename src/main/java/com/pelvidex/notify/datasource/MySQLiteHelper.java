/*
 * Opens notify.db and defines its three tables, apps, settings and appearances. Each table has an
 * autoincrement ID and two non-null text columns. SQLiteOpenHelper calls onCreate the first time
 * the file is opened, and onUpgrade when the stored version is lower than DATABASE_VERSION. The
 * upgrade drops all three tables and rebuilds them empty.
 */
package com.pelvidex.notify.datasource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The MySQLiteHelper used to create tables and manage them such as create, add columns, update tables, etc.
 * 
 *
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

	// APPS
	public static final String TABLE_APPS = "apps";
	/**
	 * Every table names its key column ID, so the data sources read it as column 0 in their column
	 * arrays.
	 */
	public static final String PACKAGE_ID = "ID";
	public static final String PACKAGE_NAME = "PACKAGE_NAME";
	/**
	 * The data sources write a Boolean here and filter on display = 1, even though the column is
	 * declared as text.
	 */
	public static final String PACKAGE_DISPLAY = "DISPLAY";
	
	private static final String CREATE_APPS_TABLE = "create table "
			+ TABLE_APPS + "(" + PACKAGE_ID
			+ " integer primary key autoincrement, " + PACKAGE_NAME
			+ " text not null, " + PACKAGE_DISPLAY
			+ " text not null );";

	// SETTINGS
	public static final String TABLE_SETTINGS = "settings";
	public static final String SETTING_ID = "ID";
	public static final String SETTING_NAME = "SETTING_NAME";
	public static final String SETTING_VALUE = "SETTING_VALUE";
	
	private static final String CREATE_SETTINGS_TABLE = "create table "
			+ TABLE_SETTINGS + "(" + SETTING_ID
			+ " integer primary key autoincrement, " + SETTING_NAME
			+ " text not null, " + SETTING_VALUE
			+ " text not null );";

	// APPEARANCES
	public static final String TABLE_APPEARANCES = "appearances";
	public static final String APPEARANCE_ID = "ID";
	public static final String APPEARANCE_NAME = "APPEARANCE_NAME";
	public static final String APPEARANCE_VALUE = "APPEARANCE_VALUE";
	
	private static final String CREATE_APPEARANCES_TABLE = "create table "
			+ TABLE_APPEARANCES + "(" + APPEARANCE_ID
			+ " integer primary key autoincrement, " + APPEARANCE_NAME
			+ " text not null, " + APPEARANCE_VALUE
			+ " text not null );";
	

	private static final String DATABASE_NAME = "notify.db";
	/**
	 * Raising this number makes existing installs run onUpgrade, which deletes every stored row.
	 */
	private static final int DATABASE_VERSION = 1;

	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// The three create statements are independent of each other, so their order does not
		// matter.
		database.execSQL(CREATE_APPS_TABLE);
		database.execSQL(CREATE_SETTINGS_TABLE);
		database.execSQL(CREATE_APPEARANCES_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(MySQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTINGS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPEARANCES);
		// Rebuilding through onCreate keeps the schema defined in one place for both fresh
		// installs and upgrades.
		onCreate(db);
	}

}
