/*
 * Starts an APK download into the app's cache directory through DownloadDialog, which it shows at
 * once.
 */
package com.brarolia.sbpf.update;

import android.content.Context;

import com.brarolia.sbpf.update.download.DownloadDialog;

import java.io.File;

/**
 * 下载新版本安装包：显示下载进度，下载完成后由 ApkInstaller 安装
 */
public class ApkDownloader {

    private static final String APK_NAME = "sbpf.apk";

    public static void download(Context context, String url) {
        DownloadDialog dialog = new DownloadDialog(context, url, getApkFile(context).getPath());
        dialog.show();
    }

    static File getApkFile(Context context) {
        // One fixed name, so each download replaces the last and ApkInstaller finds the file by
        // the same path.
        return new File(context.getCacheDir(), APK_NAME);
    }
}
