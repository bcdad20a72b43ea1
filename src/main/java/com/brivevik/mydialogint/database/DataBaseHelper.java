/*
 * Wraps SQLiteOpenHelper for the app database at version 1. The framework calls onCreate once,
 * when the file does not exist yet, to build the notification table. Both createDataBase and
 * openDataBase open the database writable, and that is what triggers the creation.
 */
package com.brivevik.mydialogint.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * Opens the app's database, creating the notification table on first use. An existing database
 * is never replaced.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "mydialog.db";
	private static final int DB_VERSION = 1;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// NOTIFY_ID is UNIQUE, so a second row with the same notification id is handled by the
		// insert's conflict mode. READ_STATUS is 0 in new rows unless it is set.
		db.execSQL("CREATE TABLE " + DB_Class.Notification_table.TABLE_NAME + " ("
				+ DB_Class.Notification_table.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DB_Class.Notification_table.NOTIFY_ID + " INTEGER UNIQUE, "
				+ DB_Class.Notification_table.MESSAGE + " TEXT, "
				+ DB_Class.Notification_table.DATE + " TEXT, "
				+ DB_Class.Notification_table.SURVEY_ID + " TEXT, "
				+ DB_Class.Notification_table.SURVEY_NAME + " TEXT, "
				+ DB_Class.Notification_table.READ_STATUS + " INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Creates the database when it does not exist yet. */
	public void createDataBase() throws IOException {
		// getWritableDatabase creates or opens the file; the handle it returns is thrown away.
		getWritableDatabase();
	}

	public SQLiteDatabase openDataBase() {
		return getWritableDatabase();
	}
}
