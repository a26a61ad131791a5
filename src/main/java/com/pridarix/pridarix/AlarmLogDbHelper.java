/*
 * Creates the alarm log table in an SQLite database whose name and version the caller supplies;
 * the activity reference is only stored.
 */
package com.pridarix.pridarix;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class AlarmLogDbHelper extends SQLiteOpenHelper {

	final MainActivity activity;
	String createTableSql =
			"CREATE TABLE IF NOT EXISTS ALARMLOGTABLE (thedatetime INTEGER, " +
			"panel STRING, message STRING, extraint INTEGER, extrastr STRING)";

	AlarmLogDbHelper(MainActivity activity, Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.activity = activity;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards every logged row, since the table is dropped and rebuilt empty from
		// the same schema string that onCreate uses.
		db.execSQL("DROP TABLE IF EXISTS ALARMLOGTABLE");
		db.execSQL(createTableSql);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTableSql);
	}
}
