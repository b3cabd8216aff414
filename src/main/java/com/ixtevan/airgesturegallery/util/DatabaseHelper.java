package com.ixtevan.airgesturegallery.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Class to hold database operations. This class uses the singleton pattern.
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Holds the context of the first getInstance call for the life of the process.
	 */
	static Context ctx = null;
	private static DatabaseHelper DBHelper = null;

	public static final String DATABASE_NAME = "GALLERY_DB";
	public static final String COLUMN_IMAGE_PATH = "IMAGE_PATH";
	public static final String COLUMN_THUMB_PATH = "THUMB_PATH";
	public static final String COLUMN_IMAGE_TIME = "IMAGE_TIME";
	public static final String COLUMN_UPD_TIME = "UPD_TIME";

	// List of tables
	public static final String TABLE_NAME = "thumb_mapping";
	
	// List of queries to create table
	private static final String CREATE_THUMB_TABLE_QUERY = "CREATE TABLE " + TABLE_NAME + " ("
			+ COLUMN_IMAGE_TIME + " INTEGER, "
			+ COLUMN_IMAGE_PATH + " VARCHAR(32), "
			+ COLUMN_THUMB_PATH + " VARCHAR(32), "
			+ COLUMN_UPD_TIME + " INTEGER)";

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param name
	 * @param factory
	 * @param version
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * public method used to get a single instance of the DatabaseHelper class
	 * 
	 * @param context
	 * @return
	 */
	public static DatabaseHelper getInstance(Context context) {
		// Later calls return the existing instance and ignore their context argument.
		if (DBHelper == null) {
			ctx = context;
			// Version 1 means onUpgrade runs only after this number is raised.
			DBHelper = new DatabaseHelper(context, DATABASE_NAME, null, 1);
		}
		return DBHelper;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
	 * .SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table has no primary key or unique constraint, so the same image path can be
		// inserted more than once.
		db.execSQL(CREATE_THUMB_TABLE_QUERY);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite
	 * .SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private void dropTables(SQLiteDatabase db) {
	}
}
