/*
 * Storage helpers: free space on a path, unpacking a zip while rejecting entries that resolve
 * outside the target, a check for the main bar icon files, a download routine, and bitmap loading.
 * downloadResource ties the first two together. It checks that external storage is mounted and has
 * room, writes the response to self.zip inside the target directory, and unzips it there only when
 * the written size matches the reported content length.
 */
package com.briratro.lzn.core.main.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.briratro.lzn.cache.CachePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StorageUtils {
	/**
	 * Connect timeout in milliseconds for downloadResource; public and mutable, so a change
	 * affects every later download.
	 */
	public static int connectTimeout = 5000;

	/**
	 * Free bytes are available blocks times block size, multiplied as longs; e.g. 3,000,000 blocks
	 * of 4096 bytes give 12,288,000,000, which would overflow an int.
	 */
	public static long getAvailableSize(String path) {
		StatFs stat = new StatFs(path);
		int blockSize = stat.getBlockSize();
		int blocks = stat.getAvailableBlocks();
		return (long) blocks * (long) blockSize;
	}

	/**
	 * Entries are handled in stream order; a file entry is only created with createNewFile, so its
	 * parent directory must already exist from an earlier directory entry.
	 */
	public static void unzip(String srcZipFile, String destDirectory)
			throws IOException {
		ZipEntry mEntry;
		ZipInputStream zin = new ZipInputStream(new FileInputStream(srcZipFile));
		while ((mEntry = zin.getNextEntry()) != null) {
			String tempZipPath = mEntry.getName();
			if (mEntry.isDirectory()) {
				// Drops the trailing separator of a directory entry, so "res/mainbar/" becomes
				// "res/mainbar".
				String dirstr = tempZipPath.substring(0,
						tempZipPath.length() - 1);
				File f = entryFile(destDirectory, dirstr);
				f.mkdirs();
				continue;
			}
			File unzipFile = entryFile(destDirectory, tempZipPath);
			unzipFile.createNewFile();
			FileOutputStream fout = new FileOutputStream(unzipFile);
			int num;
			byte buff[] = new byte[1024];
			// Copies in 1024-byte chunks until read returns -1, which marks the end of the current
			// entry rather than the archive.
			while ((num = zin.read(buff)) != -1) {
				fout.write(buff, 0, num);
				fout.flush();
			}
			fout.close();
		}
		zin.close();
	}

	/**
	 * Both paths are made canonical so ".." resolves before the prefix test; e.g. with base
	 * /data/x, entry "../y" becomes /data/y and is rejected. The appended separator keeps /data/xy
	 * from counting as inside /data/x.
	 */
	private static File entryFile(String destDirectory, String entryName)
			throws IOException {
		String basePath = new File(destDirectory).getCanonicalPath();
		File target = new File(destDirectory + File.separator + entryName);
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Zip entry outside target directory: "
					+ entryName);
		}
		return target;
	}

	/**
	 * True only when all ten icons, five names each in _nor and _pre form, exist under
	 * res/mainbar; one missing file gives false.
	 */
	public static boolean hasMainBarIcons() {
		String pick_nor = CachePaths.getStoragePath() + "/res/mainbar/pick_nor.png";
		String pick_pre = CachePaths.getStoragePath() + "/res/mainbar/pick_pre.png";
		String news_nor = CachePaths.getStoragePath() + "/res/mainbar/news_nor.png";
		String news_pre = CachePaths.getStoragePath() + "/res/mainbar/news_pre.png";
		String cheap_nor = CachePaths.getStoragePath() + "/res/mainbar/cheap_nor.png";
		String cheap_pre = CachePaths.getStoragePath() + "/res/mainbar/cheap_pre.png";
		String info_nor = CachePaths.getStoragePath() + "/res/mainbar/info_nor.png";
		String info_pre = CachePaths.getStoragePath() + "/res/mainbar/info_pre.png";
		String sqt_nor = CachePaths.getStoragePath() + "/res/mainbar/sqt_nor.png";
		String sqt_pre = CachePaths.getStoragePath() + "/res/mainbar/sqt_pre.png";
		File pickNorFile = new File(pick_nor);
		File pickPreFile = new File(pick_pre);
		File newsNorFile = new File(news_nor);
		File newsPreFile = new File(news_pre);
		File cheapNorFile = new File(cheap_nor);
		File cheapPreFile = new File(cheap_pre);
		File infoNorFile = new File(info_nor);
		File infoPreFile = new File(info_pre);
		File sqtNorFile = new File(sqt_nor);
		File sqtPreFile = new File(sqt_pre);
		return (pickNorFile.exists() && pickPreFile.exists() && newsNorFile.exists() && newsPreFile.exists()
				&& cheapNorFile.exists() && cheapPreFile.exists() && infoNorFile.exists() && infoPreFile.exists()
				&& sqtNorFile.exists() && sqtPreFile.exists());
	}

	/**
	 * Returns true after a download and unzip, or when storagePath already exists with a length
	 * equal to the content length. It returns false on an empty URL, unmounted or full external
	 * storage, a size mismatch, or any exception, which is printed.
	 */
	public static boolean downloadResource(String url, String storagePath,
			Context context) {
		if (url == null || url.equals(""))
			return false;
		try {
			URL uri = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
			if (conn == null) {
				return false;
			}
			conn.setConnectTimeout(connectTimeout);
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.connect();
			// getContentLength gives -1 when the server reports no length; the final size
			// comparison then cannot match, so the method returns false.
			int len = conn.getContentLength();
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(context, "请先插入存储卡", Toast.LENGTH_SHORT).show();
				return false;
			}

			// Free space is measured on the external storage root, not on storagePath itself.
			long availableSize = getAvailableSize(Environment
					.getExternalStorageDirectory().getPath());
			if (availableSize < len) {
				Toast.makeText(context, "内存卡空间不足", Toast.LENGTH_SHORT).show();
				return false;
			}
			File downloadDir = new File(storagePath);
			if (downloadDir.exists() && downloadDir.length() == len) {
				return true;
			}
			if (!downloadDir.exists()) {
				downloadDir.mkdirs();
			}
			// An empty .nomedia file tells Android media scanners to skip this directory's images.
			File nomedia = new File(downloadDir.getAbsolutePath() + "/"
					+ ".nomedia");
			if (!nomedia.exists()) {
				nomedia.createNewFile();
			}
			String zipPath = downloadDir.getAbsolutePath() + "/" + "self.zip";
			File zipTemp = new File(zipPath);
			if (!zipTemp.exists()) {
				zipTemp.createNewFile();
			}
			InputStream input = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(zipTemp);
			byte[] buffer = new byte[1024];
			// Reading also stops if the thread is interrupted; Thread.interrupted clears the flag,
			// and the shorter file then normally fails the length check below.
			while (!Thread.interrupted()) {
				int length = input.read(buffer);
				if (length == -1) {
					break;
				}
				fos.write(buffer, 0, length);
			}
			input.close();
			fos.close();
			// Unpacks into storagePath itself, so self.zip and .nomedia stay beside the extracted
			// files.
			if (zipTemp.length() == len) {
				unzip(zipPath, storagePath);
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns null for a missing file; BitmapFactory.decodeFile also returns null for data it
	 * cannot decode.
	 */
	public static Bitmap loadBitmap(String path) {
		File file = new File(path);
		if (file.exists())
			return BitmapFactory.decodeFile(path);
		else
			return null;
	}
}
