/*
 * Measures a file or a whole directory tree in bytes and converts the total to B, KB, MB or GB,
 * rounded to two decimals. getSizeInUnit chooses between the single-file and the recursive
 * directory measurement, then formats whatever total it got. Measuring a file that does not exist
 * creates it empty.
 */
package com.briratro.lzn.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CacheSize {

	/**
	 * 将byte进行单位换算
	 * 
	 * @param size
	 *            缓存大小
	 * @param unit
	 *            单位, 1=<b>B</b>, 2=<b>KB</b>, 3=<b>MB</b>, 4=<b>GB</b>
	 * */
	private static double convertUnit(long size, int unit) {
		double r_size = 0;
		// US symbols keep '.' as the decimal separator, so Double.valueOf can parse the text on
		// any device locale; for example 1536 bytes in unit 2 gives 1.5, formatted as "1.50",
		// parsed back as 1.5. A unit outside 1 to 4 leaves the size at 0.
		DecimalFormat st = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
		switch (unit) {
		case 1:
			r_size = size;
			break;
		case 2:
			r_size = size / 1024.0;
			break;
		case 3:
			r_size = size / 1048576.0;
			break;
		case 4:
			r_size = size / 1073741824.0;
			break;
		}
		return Double.valueOf(st.format(r_size));
	}

	/**
	 * 获取文件或目录大小并换算为指定单位
	 * 
	 * @param file
	 *            缓存目录文件对象
	 * @param unit
	 *            单位, 1=<b>B</b>, 2=<b>KB</b>, 3=<b>MB</b>, 4=<b>GB</b>
	 * @return 换算后的double型缓存大小
	 * */
	public static double getSizeInUnit(File file, int unit) {
		long size = 0;
		try {
			if (file.isDirectory()) {
				size = getDirSize(file);
			} else {
				size = getFileSize(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertUnit(size, unit);
	}

	// 取得文件大小,文件不存在时创建空文件
	public static long getFileSize(File f) throws IOException {
		long size = 0;
		if (f.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(f);
			size = f.length();
			fis.close();
		} else {
			f.createNewFile();
		}
		return size;
	}

	private static long getDirSize(File dir) throws IOException {
		long size = 0;
		File[] flist = dir.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				// Nested directories add their own recursive totals, so the result covers every
				// file at any depth.
				size = size + getDirSize(flist[i]);
			} else {
				size = size + getFileSize(flist[i]);
			}
		}
		return size;
	}

}
