/*
 * Copies a bundled raw SQLite file to a fixed path under the device data directory the first time
 * it is needed, then opens it and keeps the handle. open() builds the path and calls copyAndOpen,
 * which copies only when the file is absent. close() releases the handle only if one is open.
 */
package com.briratro.lzn.core.city.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.briratro.lzn.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 描述: 城市数据库，拷贝城市raw资源到 /data/data/包名目录下
 */
public class CityDatabase {

	private SQLiteDatabase database;
	/**
	 * Each read moves at most this many bytes into the output file.
	 */
	private final int bufferSize = 400000;
	private Context context;
	public static final String dataDir = Environment.getDataDirectory()
			.getAbsolutePath()
			+ "/data/com.briratro.lzn";

	public CityDatabase(Context context) {
		this.context = context;
	}

	/**
	 * 拷贝和打开数据库.
	 */
	private SQLiteDatabase copyAndOpen(String filename) {
		File checkFile = new File(filename);
		// An existing file is opened as it is, so the resource is never copied over it again.
		if (!checkFile.exists()) {
			InputStream inputStream = context.getResources().openRawResource(
					R.raw.china_city); // 以二进制流的形式读取china_city中的数据
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(filename);
				byte[] buffer = new byte[bufferSize];
				int count = 0;
				while ((count = inputStream.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				// The finally block closes both streams again through closeQuietly, which swallows
				// any IOException from that second close.
				fos.close();
				inputStream.close();
				return SQLiteDatabase.openOrCreateDatabase(filename, null);
			} catch (FileNotFoundException exception) {
				exception.printStackTrace();
				// Removing the partial file makes the next open retry the copy, and it makes the
				// existence check below fail.
				checkFile.delete();
			} catch (IOException exception) {
				exception.printStackTrace();
				checkFile.delete();
			} finally {
				closeQuietly(fos);
				closeQuietly(inputStream);
			}
		}
		if (checkFile.exists()) {
			return SQLiteDatabase.openOrCreateDatabase(filename, null);
		}
		// This is reached only after a failed copy, so it returns the current field, which is null
		// unless an earlier open succeeded.
		return database;
	}

	private static void closeQuietly(Closeable stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException ignored) {
		}
	}

	/**
	 * 拷贝和打开数据库.
	 */
	public void open() {
		database = copyAndOpen(dataDir + "/" + "china_city" + ".db");
	}

	/**
	 * 关闭数据库.
	 */
	public void close() {
		if (database != null && database.isOpen()) {
			database.close();
		}
	}

}
