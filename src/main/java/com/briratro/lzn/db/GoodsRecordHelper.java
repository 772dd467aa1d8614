/*
 * SQLiteOpenHelper at schema version 1 for a database whose file name the caller supplies. The
 * first open creates goods_record, with an autoincrement id, integer type, body_id and date, and
 * text body.
 */
package com.briratro.lzn.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GoodsRecordHelper extends SQLiteOpenHelper {

	public GoodsRecordHelper(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS goods_record (id INTEGER PRIMARY KEY AUTOINCREMENT,type INTEGER,body_id INTEGER,date INTEGER,body TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("ALTER TABLE test ADD COLUMN other STRING");
	}

}
