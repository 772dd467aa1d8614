/*
 * Builds the app's storage locations from the application context held by AppInitializer. The base
 * directory prefers app-specific external storage and falls back to internal storage. The network
 * library gets a subfolder of the cache directory, and there are two fixed JPEG paths under the
 * pictures folder.
 */
package com.briratro.lzn.cache;

import android.content.Context;
import android.os.Environment;

import com.briratro.lzn.base.AppInitializer;

import java.io.File;

/**
 * 应用在存储系统中的路径
 * 
 */
public class CachePaths {

	/** 存储系统中的应用的目录 **/
	public static String getStoragePath() {
		Context context = AppInitializer.appContext;
		File file = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is not available, so the internal
		// files directory is used instead.
		if (file == null) {
			file = context.getFilesDir();
		}
		return file.getAbsolutePath();
	}

	/** 网络库的缓存目录 **/
	public static File getVolleyCacheDir() {
		return new File(AppInitializer.appContext.getCacheDir(), "volley");
	}
	
	
	/** 返回临时照片的存储路径 **/
    public static String getTempPhotoPath() {
        Context context = AppInitializer.appContext;
        String photoPath;
        try {
        	photoPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/tmp_photo.jpg";
        } catch (Exception e) {
        	// If the external pictures directory is null, the call on it throws, and the same file
        	// name is built under a Pictures folder of the base storage path, which may itself be
        	// internal.
        	photoPath = new File(getStoragePath(), Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/tmp_photo.jpg";
        }
        return photoPath;
    }
    
    /** 返回裁剪的存储路径 **/
    public static String getCropPhotoPath() {
        Context context = AppInitializer.appContext;
        String crop;
        try {
        	crop = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/crop.jpg";
        } catch (Exception e) {
        	crop = new File(getStoragePath(), Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/crop.jpg";
        }
        return crop;
    }
}
