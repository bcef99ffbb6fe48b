package com.pelvidex.notify.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;

/**
 * The AppearancesDataSource provides function for manage Appearances Model such as view, creating, deleting and reading value.
 * 
 *
 */
public class AppearancesDataSource {

	/**
	 * Shared by all instances, and null means it must be reloaded. createModel, updateModel and
	 * deleteModel reset it so the next getAllModels reads the table again.
	 */
	public static HashMap<String, Appearances> map = null;
	
	static final String CLS = "AppearancesDataSource";

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	private String[] allColumns = { MySQLiteHelper.APPEARANCE_ID,
			MySQLiteHelper.APPEARANCE_NAME, MySQLiteHelper.APPEARANCE_VALUE };

	public AppearancesDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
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
	 * Create appearance
	 * 
	 * @param name, value
	 * @return Appearances
	 */
	public Appearances createModel(String name, String value) {
		Appearances newAppearance = null;
		Cursor cursor = null;
		map = null;
		try{
			
			ContentValues values = new ContentValues();
			values.put(MySQLiteHelper.APPEARANCE_NAME, name);
			values.put(MySQLiteHelper.APPEARANCE_VALUE, value);
			long insertId = database.insert(MySQLiteHelper.TABLE_APPEARANCES, null,
					values);
			// The row is read back by its new ID so the returned model carries the assigned key.
			// Any failure, such as a null name or value in the not-null columns, is logged and
			// null is returned.
			cursor = database.query(MySQLiteHelper.TABLE_APPEARANCES,
					allColumns, MySQLiteHelper.APPEARANCE_ID + " = " + insertId, null,
					null, null, null);
			cursor.moveToFirst();
			newAppearance = cursorToModel(cursor);
			
		}
		catch(Exception ex){
			Log.e("com.pelvidex.notify", AppearancesDataSource.CLS + ":" + "(exception) " + ex.toString());
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		
		return newAppearance;
	}

	/**
	 * Update appearance
	 * 
	 * @param name, value
	 */
	public void updateModel(String name, String value){
		map = null;
		try{
			ContentValues values = new ContentValues();
			values.put(MySQLiteHelper.APPEARANCE_VALUE, value);
			
			// This changes every row with this name. A name with no row changes nothing and
			// inserts nothing.
			database.update(
					MySQLiteHelper.TABLE_APPEARANCES,
					values,
					MySQLiteHelper.APPEARANCE_NAME + " = ?",
					new String [] { name });
		}
		catch(Exception ex){
			Log.e("com.pelvidex.notify", AppearancesDataSource.CLS + ":" + "(exception) " + ex.toString());
		}
	}
	
	public void deleteModel(String name) {
		
			database.delete(MySQLiteHelper.TABLE_APPEARANCES, MySQLiteHelper.APPEARANCE_NAME
					+ " = ?", new String [] { String.valueOf(name) });
		map = null;

	}

	/**
	 * Get all appearances
	 * 
	 * @return Appearances objects map keyed by name
	 */
	public HashMap<String, Appearances> getAllModels() {
		
		if(map == null){
			map = new HashMap<String, Appearances>();
	
			Cursor cursor = database.query(MySQLiteHelper.TABLE_APPEARANCES,
					allColumns, null, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Appearances model = cursorToModel(cursor);
				
				// When names repeat, only the last row read stays in the map.
				map.put(model.getAppearanceName(), model);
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
	private Appearances cursorToModel(Cursor cursor) {
		Appearances appearance = new Appearances();
		appearance.setId(cursor.getLong(0));
		appearance.setAppearanceName(cursor.getString(1));
		appearance.setAppearanceValue(cursor.getString(2));
		return appearance;
	}
}
