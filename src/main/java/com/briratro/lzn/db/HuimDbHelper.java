/*
 * Opens the shared "huim" database at schema version 4 and builds it in numbered steps. onCreate
 * runs steps 1 through 4, and onUpgrade runs each step after the old version up to the new one.
 * Every table made here has the same columns: autoincrement _id, non-null product_id text and
 * read_time integer.
 */
package com.briratro.lzn.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HuimDbHelper extends SQLiteOpenHelper {

	public HuimDbHelper(Context context) {
		super(context, "huim", null, 4);
	}

	private void createHomeTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS home");
		db.execSQL("CREATE TABLE home(_id INTEGER PRIMARY KEY AUTOINCREMENT,product_id TEXT NOT NULL,read_time INTEGER)");
	}

	/**
	 * Each step drops a table before creating it, so its stored rows are lost. For example, an
	 * upgrade from 2 to 4 runs steps 3 and 4, rebuilding broke, miaoquan, home, recommend and shop
	 * but leaving qingdan untouched.
	 */
	private void upgradeStep(SQLiteDatabase db, int step) {
		switch (step) {
		case 1:
			// do nothing
			break;
		case 2:
			createQingdanTable(db);
			break;
		case 3:
			recreateTable(db, "broke");
			recreateTable(db, "miaoquan");
			break;
		case 4:
			createHomeTable(db);
			recreateTable(db, "recommend");
			recreateTable(db, "shop");
			break;
		default:
			break;
		}
	}

	private void recreateTable(SQLiteDatabase db, String table) {

		db.execSQL("DROP TABLE IF EXISTS " + table);
		db.execSQL("CREATE TABLE " + table + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,product_id TEXT NOT NULL,read_time INTEGER)");
	}

	private void createQingdanTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS qingdan");
		db.execSQL("CREATE TABLE qingdan(_id INTEGER PRIMARY KEY AUTOINCREMENT,product_id TEXT NOT NULL,read_time INTEGER)");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		onUpgrade(db, 0, 4);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (int i = oldVersion + 1; i <= newVersion; i++) {
			upgradeStep(db, i);
		}
	}
}
