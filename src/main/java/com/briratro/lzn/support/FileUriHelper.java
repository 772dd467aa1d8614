package com.briratro.lzn.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Puts a file into an intent as data. From Android 7 on, a file:// uri may not leave the app, so
 * the file goes through the app's FileProvider (authority: package name + ".fileprovider") as a
 * content:// uri with read (and, if asked, write) permission granted to the receiver.
 */
public class FileUriHelper {

	public static void setDataAndType(Context context, Intent intent, String type, File file, boolean writeAble) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			intent.setDataAndType(Uri.fromFile(file), type);
		} else {
			Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
			intent.setDataAndType(uri, type);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			if (writeAble) {
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
		}
	}
}
