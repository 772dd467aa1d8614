/*
 * Keeps lists of at most 40 product ids, one per named table. recommend and shop are wired in
 * through wrapper methods. addProductId skips ids already stored, then inserts with the current
 * time and trims that table in one transaction that rolls back silently on error. Every add, the
 * wrappers included, uses the same class lock, and the wrappers re-enter it when they call
 * addProductId.
 */
package com.briratro.lzn.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.briratro.lzn.base.AppInitializer;

import java.util.LinkedHashSet;
import java.util.Set;

public class ReadRecordCache {

	/**
	 * Delegates to getProductIds with the "recommend" table.
	 */
	public static Set<String> getRecommendProductIds() {
		return getProductIds("recommend");
	}

	private static void trimOldEntries(SQLiteDatabase db, String table) {
		while (true) {
			// Ascending read_time puts the oldest row first in the given table. The loop deletes
			// by id until 40 or fewer rows remain.
			Cursor c = db.query(table, null, null, null, null, null, "read_time");
			if (c != null && c.getCount() <= 40) {
				c.close();
				return;
			}
			String productId = null;
			if (c.moveToFirst()) {
				productId = c.getString(c.getColumnIndex("product_id"));
				c.close();
			}
			if (TextUtils.isEmpty(productId)) {
				// A null or empty oldest id removes all such rows together.
				db.delete(table, "product_id IS NULL OR product_id=''", null);
			} else {
				db.delete(table, "product_id=?", new String[] { String.valueOf(productId) });
			}
		}
	}

	public static synchronized void addRecommendId(String productId) {
		addProductId(productId, "recommend");
	}

	/**
	 * The table name is passed straight into the queries, so it must be one of the tables
	 * HuimDbHelper creates.
	 */
	public static synchronized void addProductId(String productId, String table) {
		if (containsProductId(productId, table)) {
			return;
		}
		Context context = AppInitializer.appContext;
		SQLiteDatabase db = new HuimDbHelper(context).getWritableDatabase();
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("product_id", productId);
			cv.put("read_time", System.currentTimeMillis());
			db.insert(table, null, cv);
			trimOldEntries(db, table);
			// This line runs only if the insert and the trim both succeed; an exception leaves the
			// transaction unmarked, and it rolls back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Starts one new thread per call, and the caller gets no result or error back.
	 */
	public static void addRecommendIdAsync(final String productId) {
		new Thread() {
			@Override
			public void run() {
				addRecommendId(productId);
			}
		}.start();
	}

	public static boolean containsProductId(String productId, String tableName) {
		// Returns false for null or empty without opening the database, so adding such an id
		// always proceeds to the insert.
		if (TextUtils.isEmpty(productId)) {
			return false;
		}
		Context context = AppInitializer.appContext;
		SQLiteDatabase db = new HuimDbHelper(context).getReadableDatabase();
		Cursor c = db.query(tableName, null, "product_id=?", new String[] { productId }, null, null, null);
		boolean res;
		if (c != null && c.moveToFirst()) {
			c.close();
			res = true;
		} else {
			if (c != null) {
				c.close();
			}
			res = false;
		}
		db.close();
		return res;
	}

	public static synchronized void addShopId(String productId) {
		addProductId(productId, "shop");
	}

	public static boolean containsShopId(String productId) {
		return containsProductId(productId, "shop");
	}

	public static Set<String> getProductIds(String table) {
		Context context = AppInitializer.appContext;
		SQLiteDatabase db = new HuimDbHelper(context).getReadableDatabase();
		Cursor cursor = db.query(table, null, null, null, null, null, null);
		Set<String> set = new LinkedHashSet<String>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String productId = cursor.getString(cursor.getColumnIndex("product_id"));
				// The LinkedHashSet keeps the cursor's unsorted order and folds duplicate ids into
				// one entry.
				set.add(productId);
			}
			cursor.close();
		}
		db.close();
		return set;
	}
}
