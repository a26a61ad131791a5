package com.pridarix.pridarix;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The undo history of the panel ("UndoDB"): one row of UNDOTABLE per step, with the control
 * state before and after, the child index and the operation code.
 */
class UndoDatabaseHelper extends SQLiteOpenHelper {
	final AppState owner;

	UndoDatabaseHelper(AppState owner, Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.owner = owner;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE UNDOTABLE (previous TEXT, after TEXT, indexes INTEGER, operations INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS UNDOTABLE");
		onCreate(db);
	}
}
