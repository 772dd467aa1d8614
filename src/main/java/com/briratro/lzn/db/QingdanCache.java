/*
 * Keeps a list of at most 40 product ids in the "qingdan" table, opening a new database for each
 * call and closing it afterwards. addProductId checks containsProductId, then inserts the id with
 * the current time and runs trimOldEntries in one transaction that rolls back silently on error.
 * Unlike the other caches, both the contains check and the trim treat a null id apart from an
 * empty one.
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

public class QingdanCache {

	public static Set<String> getProductIds() {
		Context context = AppInitializer.appContext;
		SQLiteDatabase db = new HuimDbHelper(context).getReadableDatabase();
		Cursor cursor = db.query("qingdan", null, null, null, null, null, null);
		Set<String> set = new LinkedHashSet<String>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Rows are gathered in unsorted cursor order, and repeated ids collapse in the
				// LinkedHashSet.
				String productId = cursor.getString(cursor.getColumnIndex("product_id"));
				set.add(productId);
			}
			cursor.close();
		}
		db.close();
		return set;
	}

	private static void trimOldEntries(SQLiteDatabase db) {
		while (true) {
			// Ascending read_time makes the first row the oldest. The loop removes that id and
			// queries again until at most 40 rows remain.
			Cursor c = db.query("qingdan", null, null, null, null, null, "read_time");
			if (c != null && c.getCount() <= 40) {
				c.close();
				return;
			}
			String productId = null;
			if (c.moveToFirst()) {
				productId = c.getString(c.getColumnIndex("product_id"));
				c.close();
			}
			if (!TextUtils.isEmpty(productId)) {
				db.delete("qingdan", "product_id=?", new String[] { String.valueOf(productId) });
			} else if (productId == null) {
				db.delete("qingdan", "product_id IS NULL", null);
			} else {
				db.delete("qingdan", "product_id=?", new String[] { productId });
			}
		}
	}

	/**
	 * The class lock serializes every add in this class.
	 */
	public static synchronized void addProductId(String productId) {
		if (containsProductId(productId)) {
			return;
		}
		Context context = AppInitializer.appContext;
		SQLiteDatabase db = new HuimDbHelper(context).getWritableDatabase();
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("product_id", productId);
			cv.put("read_time", System.currentTimeMillis());
			db.insert("qingdan", null, cv);
			trimOldEntries(db);
			// Never reached if the insert or trim throws, so endTransaction rolls back both.
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	public static void addProductIdAsync(final String productId) {
		new Thread() {
			@Override
			public void run() {
				addProductId(productId);
			}
		}.start();
	}

	public static boolean containsProductId(String productId) {
		Context context = AppInitializer.appContext;
		SQLiteDatabase db = new HuimDbHelper(context).getReadableDatabase();
		// In SQL a comparison with NULL never matches, so null is looked up with IS NULL and any
		// other id, "" included, is bound to "=?".
		Cursor c = productId == null
				? db.query("qingdan", null, "product_id IS NULL", null, null, null, null)
				: db.query("qingdan", null, "product_id=?", new String[] { productId }, null, null, null);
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
}
