/*
 * Shows a web page whose address comes from the launching intent's "url" extra, and answers the
 * page's file-upload requests with a photo chosen in PhotoActivity. When the page asks for a file,
 * FileChooserClient stores the WebView callback and requestCameraCapture asks for permissions.
 * Each permission result, dialog choice and picked photo comes back as an RxBus event with an
 * integer code: 250, 251, 249, 248, 17 and 296. The photo event 17 or a cancel finally answers the
 * stored callback and clears it. initData must run before initView, because initView configures
 * and loads the WebView that initData finds. onDestroy unregisters from the bus and tears the
 * WebView down.
 */
package com.brarolia.sbpf.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import com.darsh.multipleimageselect.models.Image;
import com.brarolia.sbpf.BuildConfig;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.base.BaseActivity;
import com.brarolia.sbpf.listener.ItemClickListener;
import com.brarolia.sbpf.dialog.BaseDialog;
import com.brarolia.sbpf.image.CommonUtils;
import com.brarolia.sbpf.image.PermissionRequester;
import com.brarolia.sbpf.rxbus.EventThread;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.rxbus.RxSubscribe;
import com.brarolia.sbpf.ui.widget.ProgressWebView;

import java.io.File;
import java.util.ArrayList;

public class WebViewUserActivity extends BaseActivity implements ItemClickListener {
    boolean pendingChooser = false;
    boolean hasPendingFlag = false;
    /**
     * Read from the intent in initView; loadPage loads it.
     */
    private String url;

    private ProgressWebView webView;
    /**
     * URI of a timestamped jpg path; photoSelect hands this to the page when the picked image has
     * an empty path.
     */
    private Uri photoUri;

    /**
     * WebView 弹出文件选择器时的回调
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Passing null tells the WebView the chooser ended with no file, and clearing the field makes
     * a second call do nothing; msg is ignored, so the permission handlers call this directly with
     * "".
     */
    @RxSubscribe(code = 296, observeOnThread = EventThread.MAIN)
    private void cancelFilePathCallback(String msg) {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    private class FileChooserClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {

            // The WebView waits on this callback until photoSelect, cancelFilePathCallback or a
            // permission denial answers it.
            filePathCallback = callback;

            // 申请权限后选择图片
            requestCameraCapture();
            // Returning true claims the chooser, so the WebView shows nothing itself and expects
            // the callback to be called later.
            return true;
        }
    }

    private void requestCameraCapture() {
        // The file is named after the current thread's CPU time in milliseconds, placed in the
        // external storage root.
        File imageFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + SystemClock.currentThreadTimeMillis() + ".jpg");
        photoUri = Uri.fromFile(imageFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(this, getPackageName() + ".h5.fileprovider", imageFile);
        }
        // Below M the picker opens at once. From Q, media or storage read plus camera are asked
        // together under code 250; for example API 33 asks READ_MEDIA_IMAGES and CAMERA. On M to
        // P, write storage is asked first under 251, which then chains to the camera request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                PermissionRequester.request(this, 250, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            } else {
                PermissionRequester.request(this, 251, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            openPhotoSelector();
        }
    }

    @RxSubscribe(code = 250, observeOnThread = EventThread.MAIN)
    public void cameraPermission(String msg) {
        // "1" means granted; any other reply cancels the pending upload and offers app settings
        // through dialog code 249.
        if ("1".equals(msg)) {//有权限
            openPhotoSelector();
        } else {
            cancelFilePathCallback("");
            showPermissionDialog(249, "相机权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", false);
        }
    }

    @RxSubscribe(code = 251, observeOnThread = EventThread.MAIN)
    public void chooserStoragePermission(String msg) {
        if ("1".equals(msg)) {//有权限
            // Storage granted on M to P, so camera is asked under code 250 and the flow ends in
            // cameraPermission.
            PermissionRequester.request(this, 250, Manifest.permission.CAMERA);
        } else {
            cancelFilePathCallback("");
            // Dialog code 248 leads to openStorageSettings.
            showPermissionDialog(248, "读写手机内部存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true);
        }
    }

    @Override
    public void onItemClick(View v, Object obj) {

    }

    @Override
    public void initListener() {
    }

    /**
     * Called from initView once initData has found the WebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = webView.getSettings();
        if (null != settings) {
            settings.setJavaScriptEnabled(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setDomStorageEnabled(true);
            settings.setDefaultTextEncodingName("UTF-8");

            //ContentProvider生成的URL
            settings.setAllowContentAccess(true);

            settings.setAllowFileAccess(true);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);

            settings.setSupportZoom(true);
            // Replaces the whole default user agent, so servers see only "android_sbpf".
            settings.setUserAgentString("android_sbpf");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An https page will not load any http subresource.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        /**
         * 本地调试支持(仅调试包)
         */
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);

        /**
         * JS交互相关：注入bridge 对象
         */
        webView.addJavascriptInterface(new JsBridge(), "finishActivity");
        /**
         * 文件选择上传
         */
        webView.setWebChromeClient(new FileChooserClient());
        // Keeps http and https links inside this view and hands other schemes to the system.
        webView.setWebViewClient(new PageWebViewClient());
        /**
         * 屏蔽长按
         */
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Consuming the long press stops text selection and the context menu.
                return true;
            }
        });
    }

    /**
     * Does nothing when the view is missing.
     */
    public void loadPage() {
        if (webView == null) {
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void initView() {
        // Order matters: read the url, configure the view, load, then register for bus events.
        url = getIntent().getStringExtra("url");
        init();
        loadPage();
        RxBus.getDefault().register(this);
    }

    /**
     * Passes num 1 and rxBusCode 17; photoSelect subscribes to code 17.
     */
    public void openPhotoSelector() {
        Intent intent = new Intent(this, PhotoActivity.class);
        intent.putExtra("num", 1);
        intent.putExtra("rxBusCode", 17);
        startActivity(intent);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        webView = findViewById(R.id.webview);
    }

    /**
     * Callers pass tag "2", the value the 249 and 248 handlers check for before opening settings.
     */
    public void showPermissionDialog(int code, String message, String cancel, String sure, Object tag, boolean canFinish) {
        BaseDialog baseDialog = new BaseDialog(this, code, message, cancel, sure, true);
        baseDialog.setTag(tag);
        baseDialog.show();
    }

    @RxSubscribe(code = 249, observeOnThread = EventThread.MAIN)
    public void openCameraSettings(String msg) {
        // Only "2" opens the app's settings screen; any other message is ignored.
        if (TextUtils.equals("2", msg)) {
            CommonUtils.openAppSettings(this);
        }
    }

    @RxSubscribe(code = 248, observeOnThread = EventThread.MAIN)
    public void openStorageSettings(String msg) {
        // Storage denial uses the same settings check as camera denial.
        openCameraSettings(msg);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }


    @Override
    protected int getThemeId() {
        return 0;
    }

    @Override
    public void onDestroy() {
        // Unregistering first keeps bus events from reaching a destroyed screen.
        RxBus.getDefault().unregister(this);
        if (webView != null) {
            // The view is detached, stopped, made script-less and cleared before destroy;
            // super.onDestroy runs last.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history while there is some; with none left Back closes the screen,
        // and other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {   // 表示按返回键
            webView.goBack();   // 后退
            return true;    // 已处理
        }
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        finish();
        return true;
    }

    @RxSubscribe(code = 17, observeOnThread = EventThread.MAIN)
    public void photoSelect(ArrayList<Image> images) {
        // Only the first selected image is used.
        String path = images.get(0).path;
        Uri uri = null;
        if (TextUtils.isEmpty(path)) {
            uri = null;
        } else {
            uri = Uri.fromFile(new File(path));
        }
        // With no pending upload, for example after a cancel, the event is dropped.
        if (filePathCallback == null) {
            return;
        }
        if (uri != null) {
            filePathCallback.onReceiveValue(new Uri[]{uri});
        } else {
            // An empty picked path falls back to the camera file URI.
            filePathCallback.onReceiveValue(new Uri[]{photoUri});
        }
        // Cleared so a later photo event cannot answer the same request twice.
        filePathCallback = null;
    }

    final class JsBridge {

        @JavascriptInterface
        public void finishActivity() {
            finish();
        }
    }

    private class PageWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // http and https return false and load here. Any other scheme, for example "tel:123",
            // becomes an ACTION_VIEW intent. If no app can open it, the exception is swallowed,
            // and true still stops the WebView from loading it.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                return false;
            }
            // Otherwise allow the OS to handle it
            else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    // Do nothing
                }
                return true;
            }
        }

        /**
         * 遇到证书错误时停止加载
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so the page does not show.
            handler.cancel();
        }
    }


}
