/*
 * Shows a non-cancelable progress dialog while a background thread downloads a file from a URL to
 * a local path, and installs the APK when a report of 100 percent arrives. The constructor builds
 * the views and starts the download at once, while show() must be called separately to put the
 * dialog on screen. The worker thread reports through ProgressHandler, which runs on the Looper of
 * the thread that built the dialog. Each report goes either to an error toast and dismissal, or to
 * updateProgress.
 */
package com.brarolia.sbpf.update.download;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.image.ActivityStack;
import com.brarolia.sbpf.image.ScreenUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.image.ToastUtils;
import com.brarolia.sbpf.update.ApkInstaller;

import java.io.File;

/**
 * 下载提示
 */
public class DownloadDialog {
    private Dialog dialog;
    private View contentView;
    private ProgressBar progressBar;
    private TextView rateText;
    private TextView sizeText;
    private TextView titleView;
    private String url;
    private Context context;
    private ProgressHandler progressHandler;
    private DownloadThread downloadThread;
    /**
     * File size in megabytes, where 0 means not yet known, so a report of size 0 leaves it to be
     * computed again from the next report.
     */
    private float sizeMb = 0;
    private String savePath;

    public DownloadDialog(Context context, String url, String savePath) {
        this.context = context;
        this.url = url;
        this.savePath = savePath;
        // Views are built before the download starts because every progress report writes to them.
        initViews();
        startDownload();
    }


    /**
     * 关闭提示对话框
     */
    private void dismissDialog() {
        try {
            if (progressHandler != null) {
                // Passing null removes every pending message and callback, so reports already
                // queued are dropped before the dialog closes.
                progressHandler.removeCallbacksAndMessages(null);
                progressHandler = null;
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Throwable throwable) {
        }
    }

    private void initViews() {
        dialog = new Dialog(context, R.style.dialogTancStyle);
        dialog.setCancelable(false);
        contentView = LinearLayout.inflate(context, R.layout.dialog_client_updateing, null);
        sizeText = contentView.findViewById(R.id.down_size);
        rateText = contentView.findViewById(R.id.down_rate);
        progressBar = contentView.findViewById(R.id.pb);
        titleView = contentView.findViewById(R.id.public_image_popup_title_tv);
        ShapeUtil.setShapeBackground(titleView, 0, 0, 10f, 10f, 0f, 0f, R.color.color_f7f7f7);
        // Shows the file_size format with 0 until the first report carries the real size.
        sizeText.setText(String.format(context.getResources().getString(R.string.file_size), sizeMb));
        rateText.setText("0%");
    }

    /**
     * size is the byte count the thread got from the response, and total is a percent from 0 to
     * 100. The first nonzero size fixes the label, e.g. 5242880 bytes / 1024 / 1024 = 5.0 MB. A
     * total of 100 closes the dialog, starts the APK install and finishes every activity on the
     * stack.
     */
    private void updateProgress(long size, int total) {
        if (sizeMb == 0) {
            sizeMb = (size) / 1024f / 1024f;
            sizeText.setText(String.format(context.getResources().getString(R.string.file_size), sizeMb));
        }
        rateText.setText(total + "%");
        if (total < 100) {
            progressBar.setProgress(total);
        } else {
            dismissDialog();
            ApkInstaller.installApk(context);
            ActivityStack.getInstance().finishAll();
        }
    }

    /**
     * 开始下载文件
     */
    private void startDownload() {
        // Removes a stale file at the save path before the thread starts writing there.
        File file = new File(savePath);
        if (file.exists()) {
            file.delete();
        }
        // The handler is created on the calling thread, so its Looper decides where the UI updates
        // run.
        progressHandler = new ProgressHandler(this);
        downloadThread = new DownloadThread(context, progressHandler, url, savePath);
        downloadThread.start();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        try {
            dialog.setContentView(contentView);
            Window window = dialog.getWindow();
            // The width is three quarters of the screen, e.g. a 1080 px screen gives 810, and the
            // height wraps the content.
            window.setLayout((int) (ScreenUtils.getScreenWidth() * 3f / 4), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            dialog.show();
        } catch (Throwable throwable) {
        }
    }

    /**
     * 下载进度信息
     */
    class ProgressHandler extends Handler {

        DownloadDialog owner;

        ProgressHandler(DownloadDialog owner) {
            this.owner = owner;
        }

        /**
         * Reads only the bundle keys written by DownloadThread.sendProgress and ignores msg.what.
         * An error report with an empty message is what the thread sends after an external stop,
         * so the cancel_download text is shown instead.
         */
        @Override
        public void handleMessage(Message msg) {
            if (owner != null) {
                String message = msg.getData().getString("message");
                long size = msg.getData().getLong("size");
                int total = msg.getData().getInt("total");
                int iserror = msg.getData().getInt("iserror");
                if (iserror == 1) {
                    if (TextUtils.isEmpty(message)) {
                        ToastUtils.show(owner.context.getResources().getString(R.string.cancel_download));
                        owner.dismissDialog();
                    } else {
                        ToastUtils.show(message);
                        owner.dismissDialog();
                    }
                } else {
                    owner.updateProgress(size, total);
                }
            }
        }
    }
}
