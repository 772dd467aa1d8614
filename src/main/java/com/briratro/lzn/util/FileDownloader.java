package com.briratro.lzn.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking download; callers run it on their own worker thread.
 */
public class FileDownloader {

	/**
	 * Saves url to dir/fileName, creating dir if needed. The body goes to a temporary file first,
	 * which replaces fileName only when complete, so a broken download leaves the old file in
	 * place. Returns false for an answer other than HTTP 200.
	 */
	public static boolean download(String url, String dir, String fileName) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(15000);
		conn.setInstanceFollowRedirects(true);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			File folder = new File(dir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			File target = new File(folder, fileName);
			File temp = new File(folder, fileName + ".tmp");
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			if (target.exists()) {
				target.delete();
			}
			return temp.renameTo(target);
		} finally {
			conn.disconnect();
		}
	}
}
