/*
 * Downloads a URL to a file on a worker thread through HttpHelper and reports to a Handler with
 * bundles that hold size, percent, message and an error flag. run() checks the URL and prepares
 * the target directory, then streams the body in 2048-byte chunks and sends a report only when the
 * whole-number percent changes. Other threads can pause reading with setCancelled, or end the loop
 * with setState(STATE_STOPPED), which marks the run as failed. Each failure path sets error to 1,
 * stops, picks a message string and sends a final report.
 */
package com.brarolia.sbpf.update.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.image.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载线程
 */
public class DownloadThread extends Thread {

    /**
     * state starts at 0, so a thread that has not run yet counts as stopped.
     */
    public static final int STATE_STOPPED = 0;  //当前状态，已停止
    public static final int STATE_RUNNING = 1;  //当前状态，下载中

    private Context context;
    private Handler handler;
    private String url;
    private String savePath;
    /**
     * The last percent sent, compared with each new percent to avoid repeated reports.
     */
    private int progress;
    private long totalSize;
    private String message;

    private boolean cancelled;
    private int state;
    /**
     * 1 marks a failed or stopped download, and is sent as "iserror".
     */
    private int error;

    public DownloadThread(Context context, Handler handler, String url, String path) {
        this.context = context;
        this.handler = handler;
        this.url = url;
        this.savePath = path;
        this.progress = 0;
        this.error = 0;
    }

    /**
     * 发送下载百分比通知到handler处理
     */
    public void sendProgress() {
        // Keys must match the ones ProgressHandler reads. what is set to 4, but the receiver does
        // not check it.
        Message msg = handler.obtainMessage();
        msg.what = 4;
        Bundle data = new Bundle();
        data.putLong("size", totalSize);
        data.putInt("total", progress);
        data.putString("message", message);
        data.putInt("iserror", error);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * @param state 停止下载
     */
    public void setState(int state) {
        // Only a change from running to stopped counts as an error, so stopping an idle thread
        // sets no flag. run() also resets state to running when it begins.
        if (this.state == STATE_RUNNING && state == STATE_STOPPED) {
            error = 1;
        }
        this.state = state;
    }

    /**
     * 是否暂停下载
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public void run() {

        // Resets all counters so the first report is 0 percent with no error. message may still be
        // null at this point.
        state = STATE_RUNNING;

        int percent = 0;
        progress = 0;
        error = 0;
        long totalRead = 0;
        totalSize = 0;
        cancelled = false;
        sendProgress();

        File file = null;
        FileOutputStream outfile = null;

        // Download the file
        InputStream instream = null;
        Response response = null;

        if (TextUtils.isEmpty(url)) {
            error = 1;
            state = STATE_STOPPED;
            message = context.getResources().getString(R.string.invalid_url);
            sendProgress();
            return;
        }

        // 1. 如果文件已存在，则删除该文件
        file = new File(savePath);
        if (file != null && file.exists()) {
            file.delete();
        }

        // 2. 建立本地文件
        if (!FileUtils.createDir(file.getParent())) {
            error = 1;
            state = STATE_STOPPED;
            message = context.getResources().getString(R.string.save_file_fail);
            sendProgress();
            return;
        }

        // URLUtil.isNetworkUrl accepts only http and https URLs.
        if (!URLUtil.isNetworkUrl(url)) {
            error = 1;
            state = STATE_STOPPED;
            message = context.getResources().getString(R.string.network_or_url_fail);
            sendProgress();
            return;
        }

        Request.Builder builder = new Request.Builder();
        try {
            // OkHttp throws here for a URL it cannot parse, and any Throwable is treated as a bad
            // URL.
            builder.url(url);
        } catch (Throwable e) {
            error = 1;
            state = STATE_STOPPED;
            message = context.getResources().getString(R.string.network_or_url_fail);
            sendProgress();
            return;
        }

        Request request = builder.build();

        try {
            // Runs the call on this thread and blocks until the response arrives.
            response = HttpHelper.execute(request);
        } catch (IOException e) {
            error = 1;
            state = STATE_STOPPED;
            message = context.getResources().getString(R.string.network_or_url_fail);
            sendProgress();
            return;
        }

        if (response.isSuccessful()) {
            long contentLength = 0;
            // 2. 获取文件的大小
            try {
                // OkHttp reports -1 when the length is unknown, and then the percent stays 0 until
                // the download completes.
                contentLength = response.body().contentLength();
                totalSize = contentLength;

                instream = response.body().byteStream();
            } catch (Throwable e) {
                error = 1;
                state = STATE_STOPPED;
                message = context.getResources().getString(R.string.service_file_invalid);
                sendProgress();
                return;
            }

            try {
                message = context.getResources().getString(R.string.file_downing);
                outfile = new FileOutputStream(file);
                byte[] bytes = new byte[2048];
                // While cancelled, read is forced to 0 and nothing is read, so the loop keeps
                // spinning until it is resumed or stopped. A read of -1 at the end of the stream
                // breaks out.
                do {
                    int read;
                    if (!cancelled) {
                        read = instream.read(bytes);
                        if (read <= 0) {
                            break;
                        }
                        // Write the bytes read to the output stream
                        outfile.write(bytes, 0, read);
                    } else {
                        // 暂停时不读取数据，但保持循环
                        read = 0;
                    }
                    totalRead += read;

                    // The long math avoids overflow, e.g. 1048576 read of 4194304 gives 104857600
                    // / 4194304 = 25. A server that sends more bytes than it declared is clamped
                    // to 100.
                    percent = totalSize > 0 ? (int) (totalRead * 100 / totalSize) : 0;
                    if (percent >= 100) {
                        percent = 100;
                    }
                    // 页面只用在百分比发生改变时进行刷新
                    if (state != STATE_STOPPED && percent != progress) {
                        progress = percent;
                        sendProgress();
                    }
                } while (state == STATE_RUNNING);
            } catch (Throwable e) {
                error = 1;
                state = STATE_STOPPED;
                message = context.getResources().getString(R.string.file_save_fail);
                sendProgress();
                return;
            } finally {
                if (null != outfile) {
                    try {
                        outfile.flush();
                        outfile.close();
                    } catch (IOException ignored) {
                    }
                }
                if (null != instream) {
                    try {
                        instream.close();
                    } catch (IOException ignored) {
                    }
                }

            }

            // The stop came from setState, which already set error, and the empty message makes
            // the dialog show cancel_download.
            if (state == STATE_STOPPED) {
                error = 1;
                message = "";
                sendProgress();
            } else {
                // A normal end of stream forces 100 percent, which the dialog takes as the signal
                // to install.
                state = STATE_STOPPED;
                message = context.getResources().getString(R.string.download_complete);
                progress = 100;
                sendProgress();
            }
        } else {
            error = 1;
            state = STATE_STOPPED;
            message = context.getResources().getString(R.string.network_or_url_fail);
            sendProgress();
        }
    }
}
