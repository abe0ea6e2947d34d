/*
 * Ensures a directory exists, creating any missing parents; it returns false when a plain file
 * already sits at the path.
 */
package com.brarolia.sbpf.image;

import java.io.File;

public class FileUtils {

    /**
     * 建立目录（已存在则不处理）
     *
     * @return 目录是否存在
     */
    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
