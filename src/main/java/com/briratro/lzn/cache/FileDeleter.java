/*
 * Removes files from disk: it can either empty a directory but keep it, or delete a path along
 * with everything under it. clearDir passes each subdirectory to deleteFile, which works
 * depth-first so children are removed before their parent. The result of each individual delete is
 * ignored, so true only means the starting path existed.
 */
package com.briratro.lzn.cache;

import com.briratro.lzn.log.Logger;
import com.briratro.lzn.log.LoggerHolder;

import java.io.File;

/**
 * 应用文件删除帮助类
 */
public class FileDeleter {
    private static final Logger log = LoggerHolder.getInstance();

    /**
     * 清除指定目录中的文件,不删除该目录
     *
     * @param dir 目录
     * @return 是否成功
     */
    public static boolean clearDir(File dir) {
        // Returns false for a null or missing path; an existing plain file is left untouched and
        // still returns true.
        if (dir == null || !dir.exists()) {
            return false;
        }
        if (dir.isDirectory()) {
            File[] listFiles = dir.listFiles();
            for (int i = 0; i < listFiles.length; i++) {
                if (listFiles[i].isDirectory()) {
                    deleteFile(listFiles[i].getAbsolutePath());
                } else {
                    listFiles[i].delete();
                }
            }
        }
        return true;
    }

    /**
     * 删除文件,如果是目录则递归删除
     *
     * @param filePath 文件路径
     * @return 是否成功
     */
    public static boolean deleteFile(String filePath) {
        if (filePath == null) {
            log.errorIfDebug("Invalid param. filePath: " + filePath);
            return false;
        }
        File f = new File(filePath);
        if (!f.exists()) {
            return false;
        }
        // Contents go first because File.delete does not remove a directory that still has
        // entries.
        if (f.isDirectory()) {
            File[] listFiles = f.listFiles();
            for (int i = 0; i < listFiles.length; i++) {
                log.debugIfDebug("delete filePath: " + listFiles[i].getAbsolutePath());
                if (listFiles[i].isDirectory()) {
                    deleteFile(listFiles[i].getAbsolutePath());
                } else {
                    listFiles[i].delete();
                }
            }
        }
        log.debugIfDebug("delete filePath: " + f.getAbsolutePath());
        f.delete();
        return true;
    }

}
