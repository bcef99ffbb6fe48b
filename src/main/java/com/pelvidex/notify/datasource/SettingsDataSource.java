package com.pelvidex.notify.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;

/**
 * The SettingsDataSource class used to set, update, retrieve and delete the settings data from Settings model.
 * 
 *
 */
public class SettingsDataSource {

	/**
	 * Shared by all instances, and null means it must be reloaded. createModel, updateModel and
	 * deleteModel reset it so the next getAllModels reads the table again.
	 */
	public static HashMap<String, Settings> map = null;

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	private String[] allColumns = { MySQLiteHelper.SETTING_ID,
			MySQLiteHelper.SETTING_NAME, MySQLiteHelper.SETTING_VALUE };
	private Context context;

	public SettingsDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
		this.context = context;
	}

	/**
	 * Must be called before any query or write, since database stays null until then.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Create settings
	 * 
	 * @param settingName, settingValue
	 * @return Settings
	 */
	public Settings createModel(String settingName, String settingValue) {
		Settings newSetting = null;
		Cursor cursor = null;
		map = null;
		try{
		
			ContentValues values = new ContentValues();
			values.put(MySQLiteHelper.SETTING_NAME, settingName);
			values.put(MySQLiteHelper.SETTING_VALUE, settingValue);
			long insertId = database.insert(MySQLiteHelper.TABLE_SETTINGS, null,
					values);
			// The row is read back by its new ID so the returned model carries the assigned key.
			// Any failure, such as a null name or value, is logged and null is returned.
			cursor = database.query(MySQLiteHelper.TABLE_SETTINGS,
					allColumns, MySQLiteHelper.SETTING_ID + " = " + insertId, null,
					null, null, null);
			cursor.moveToFirst();
			newSetting = cursorToModel(cursor);
			
		}
		catch(Exception ex){
			Log.i(this.context.getPackageName(), SettingsDataSource.class.getName() + ":" + "(exception) " + ex.toString());
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		
		return newSetting;
	}

	/**
	 * Update settings
	 * 
	 * @param settingName, settingValue
	 */
	public void updateModel(String settingName, String settingValue){
		map = null;
		try{
			ContentValues values = new ContentValues();
			values.put(MySQLiteHelper.SETTING_VALUE, settingValue);
			
			// This changes every row with this name. A name with no row changes nothing and
			// inserts nothing.
			database.update(
					MySQLiteHelper.TABLE_SETTINGS,
					values,
					MySQLiteHelper.SETTING_NAME + " = ?",
					new String [] { settingName });
		}
		catch(Exception ex){
			Log.i(this.context.getPackageName(), SettingsDataSource.class.getName() + ":" + "(exception) " + ex.toString());
		}
	}
	
	public void deleteModel(String settingName) {
		
		database.delete(MySQLiteHelper.TABLE_SETTINGS, MySQLiteHelper.SETTING_NAME
				+ " = ?", new String [] { String.valueOf(settingName) });
		map = null;

	}

	/**
	 * Get all settings list
	 * 
	 * @return Settings objects map keyed by name
	 */
	public HashMap<String, Settings> getAllModels() {
		
		if(map == null){
			map = new HashMap<String, Settings>();
	
			Cursor cursor = database.query(MySQLiteHelper.TABLE_SETTINGS,
					allColumns, null, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Settings model = cursorToModel(cursor);
				
				// When names repeat, only the last row read stays in the map.
				map.put(model.getSettingName(), model);
				cursor.moveToNext();
			}
			// make sure to close the cursor
			cursor.close();
		}
		
		return map;
	}

	/**
	 * Indexes follow allColumns: 0 is ID, 1 is name, 2 is value.
	 */
	private Settings cursorToModel(Cursor cursor) {
		Settings setting = new Settings();
		setting.setId(cursor.getLong(0));
		setting.setSettingName(cursor.getString(1));
		setting.setSettingValue(cursor.getString(2));
		return setting;
	}
}
