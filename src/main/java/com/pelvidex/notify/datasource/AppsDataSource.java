/*
 * Stores which packages have display enabled in the apps table through MySQLiteHelper. The rows
 * whose display column equals 1 are cached in the static dsList, which every instance shares. Call
 * open before any query. createModel and deleteModel clear the cache, so the next getDisplayModels
 * reads the table again.
 */
package com.pelvidex.notify.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The AppsDataSource class use to manage Apps model such as added, selected, updated, and deleted the model.
 * 
 *
 */
public class AppsDataSource {
	
	/**
	 * Null means the next getDisplayModels must query the table.
	 */
	public static List<Apps> dsList = null;

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	private String[] allColumns = { MySQLiteHelper.PACKAGE_ID,
			MySQLiteHelper.PACKAGE_NAME, MySQLiteHelper.PACKAGE_DISPLAY };
	private Context context;

	public AppsDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
		this.context = context;
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public Apps createModel(String packageName, Boolean displayNotification) {
		Apps newApp = null;
		Cursor cursor = null;
		// The cache is cleared before the insert, so it is invalidated even if the insert fails.
		dsList = null;
		try{
			
			ContentValues values = new ContentValues();
			values.put(MySQLiteHelper.PACKAGE_NAME, packageName);
			values.put(MySQLiteHelper.PACKAGE_DISPLAY, displayNotification);
			long insertId = database.insert(MySQLiteHelper.TABLE_APPS, null,
					values);
			// The new row is read back by its generated row id. If the insert failed, insertId is
			// -1 and the cursor is empty, so cursorToModel throws, the catch logs it, and the
			// method returns null.
			cursor = database.query(MySQLiteHelper.TABLE_APPS,
					allColumns, MySQLiteHelper.PACKAGE_ID + " = " + insertId, null,
					null, null, null);
			cursor.moveToFirst();
			newApp = cursorToModel(cursor);
			
		}
		catch(Exception ex){
			Log.i(this.context.getPackageName(), AppsDataSource.class.getName() + ":" + "(exception) " + ex.toString());
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		
		
		return newApp;
	}

	public void deleteModel(String packageName) {
			// This removes every row holding that package name, not just one.
			database.delete(MySQLiteHelper.TABLE_APPS, MySQLiteHelper.PACKAGE_NAME
					+ " = ?", new String [] { String.valueOf(packageName) });
		dsList = null;
	}

	public List<Apps> getDisplayModels() {
		
		List<Apps> arlModels = new ArrayList<Apps>();
		
		// The cache is filled only from a real query. Later calls get back the same list object
		// until a create or delete resets it.
		if (dsList == null){
			Cursor cursor = database.query(MySQLiteHelper.TABLE_APPS,
					allColumns, MySQLiteHelper.PACKAGE_DISPLAY + " = 1", null,
					null, null, null);
	
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Apps apps = cursorToModel(cursor);
				arlModels.add(apps);
				cursor.moveToNext();
			}
			// make sure to close the cursor
			cursor.close();
			dsList = arlModels;
		}
		else{
			arlModels = dsList;
		}
		
		return arlModels;
	}

	private Apps cursorToModel(Cursor cursor) {
		Apps apps = new Apps();
		apps.setId(cursor.getLong(0));
		apps.setPackageName(cursor.getString(1));
		// Only a stored value of 1 maps to true; any other value maps to false.
		apps.setIsDisplayNotification(cursor.getInt(2) == 1);
		return apps;
	}
}
