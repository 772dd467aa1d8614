package com.briratro.lzn.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the assistant chat rows in the goods_record table of GoodsRecordHelper. Row
 * types follow SiriModel: 3 is a goods list whose body_id is the goods id, 4 is the question
 * asked about that goods.
 */
public class DbUtils {

	public static final String TABLE = "goods_record";

	private static ContentValues toValues(DbModel model) {
		ContentValues values = new ContentValues();
		values.put("type", model.getType());
		values.put("body_id", model.getBody_id());
		values.put("date", model.getDate());
		values.put("body", model.getBody());
		return values;
	}

	/**
	 * Appends one row.
	 */
	public static void insert(SQLiteDatabase db, DbModel model) {
		db.insert(TABLE, null, toValues(model));
	}

	/**
	 * Appends the row unless one of the same type and body_id is already stored, so a goods is
	 * asked about once.
	 */
	public static void insertModel(SQLiteDatabase db, DbModel model) {
		Cursor cursor = db.query(TABLE, new String[] { "id" }, "type=? AND body_id=?",
				new String[] { String.valueOf(model.getType()), String.valueOf(model.getBody_id()) },
				null, null, null);
		try {
			if (cursor.moveToFirst()) {
				return;
			}
		} finally {
			cursor.close();
		}
		insert(db, model);
	}

	/**
	 * Removes the answered question (type 4) about the goods with this id.
	 */
	public static void delete(SQLiteDatabase db, int goodsId) {
		db.delete(TABLE, "type=4 AND body_id=?", new String[] { String.valueOf(goodsId) });
	}

	/**
	 * Marks the goods list (type 3) of this goods as recorded: its body_id becomes -1, which
	 * GoodsListAdapter reads as "never record again".
	 */
	public static void updateByGoodsId(SQLiteDatabase db, int goodsId) {
		ContentValues values = new ContentValues();
		values.put("body_id", -1);
		db.update(TABLE, values, "type=3 AND body_id=?", new String[] { String.valueOf(goodsId) });
	}

	/**
	 * Up to limit rows, newest first, skipping the newest offset rows. message_id is the row id.
	 */
	public static List<DbModel> query(SQLiteDatabase db, int offset, int limit) {
		List<DbModel> list = new ArrayList<DbModel>();
		Cursor cursor = db.query(TABLE, new String[] { "id", "type", "body_id", "date", "body" },
				null, null, null, null, "id DESC", offset + "," + limit);
		try {
			while (cursor.moveToNext()) {
				DbModel model = new DbModel(cursor.getInt(1), cursor.getInt(2), cursor.getLong(3),
						cursor.getString(4));
				model.setMessage_id(cursor.getInt(0));
				list.add(model);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
