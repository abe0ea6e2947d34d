/*
 * Hosts one WebView that loads a fixed home page and gives the page native actions: payment,
 * platform login, saving or sharing images, update checks, exiting and picking files. The page
 * reaches these through named JavaScript bridges registered in init. Results of asynchronous steps
 * come back as RxBus events, and each integer code ties a request to the @RxSubscribe handler with
 * the same code. Handlers usually answer the page through javascript: URLs or evaluateJavascript.
 * State that must outlive a round trip, such as imageUrl, shareMode, filePathCallback and
 * versionInfo, sits in fields. RxBus registration and the startup requests happen only in
 * initAppData, so no event handler fires before it runs.
 */
package com.brarolia.sbpf.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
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

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.models.Image;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mob.MobSDK;
import com.brarolia.sbpf.BuildConfig;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.bean.SupportBean;
import com.brarolia.sbpf.bean.UserInfo;
import com.brarolia.sbpf.bean.VersionInfo;
import com.brarolia.sbpf.base.BaseActivity;
import com.brarolia.sbpf.base.UiCallback;
import com.brarolia.sbpf.dialog.BaseDialog;
import com.brarolia.sbpf.dialog.UpdateDialog;
import com.brarolia.sbpf.image.ActivityStack;
import com.brarolia.sbpf.image.AppInstallChecker;
import com.brarolia.sbpf.image.ChannelUtils;
import com.brarolia.sbpf.image.CommonUtils;
import com.brarolia.sbpf.image.PermissionRequester;
import com.brarolia.sbpf.image.ScreenUtils;
import com.brarolia.sbpf.image.ShareHelper;
import com.brarolia.sbpf.image.SpUtils;
import com.brarolia.sbpf.image.ToastUtils;
import com.brarolia.sbpf.listener.ItemClickListener;
import com.brarolia.sbpf.login.PlatformLogin;
import com.brarolia.sbpf.login.PlatformLoginCallback;
import com.brarolia.sbpf.pay.AliPayHelper;
import com.brarolia.sbpf.pay.WxPayHelper;
import com.brarolia.sbpf.presenter.GetGuaranteeServiceListRequest;
import com.brarolia.sbpf.presenter.IndexImgPresenter;
import com.brarolia.sbpf.presenter.UpdateChecker;
import com.brarolia.sbpf.rxbus.BaseBus;
import com.brarolia.sbpf.rxbus.EventThread;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.rxbus.RxSubscribe;
import com.brarolia.sbpf.ui.widget.ProgressWebView;
import com.brarolia.sbpf.update.ApkDownloader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebViewActivity extends BaseActivity implements ItemClickListener, UiCallback {


    /**
     * Assigned in initData; only reloadHomePage, goBack and canGoBack check it for null, and every
     * other user dereferences it directly.
     */
    private ProgressWebView webView;
    private String homeUrl;
    /**
     * Wall-clock time of the last back press that showed the exit hint; the initial 0 makes the
     * first press at the top of history always show the hint.
     */
    private long lastBackPressTime = 0;
    /**
     * Pending chooser callback from the page; it is given one value (null on cancel) and then
     * cleared, so the next chooser request starts fresh.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Target prepared by openImageChooser for a camera capture; photoSelect falls back to it when
     * the picked image has an empty path.
     */
    private Uri cameraImageUri;
    private PlatformLogin loginHelper;

    /**
     * Filled from the login platform's stored profile in loginCallback.onSuccess before being
     * written to the page's localStorage.
     */
    private String nickname;
    private String headImgUrl;
    private String openId;
    /**
     * Tag handed to UpdateChecker; postEvent and showConfirmDialog compare incoming tags with it
     * to route version results.
     */
    String versionTag = "versionUpdate";
    /**
     * URL the page asked to save or share, kept across the storage permission round trip so
     * storagePermission can resume with it.
     */
    String imageUrl;
    /**
     * False for the silent check started in initAppData; CheckUpdateBridge sets it to true, so
     * that check and every later one report "already latest".
     */
    boolean showToast = false;
    UpdateChecker updateChecker;
    VersionInfo versionInfo;
    private UpdateDialog updateDialog;
    String supportTag = "SupportListPresenter";
    String indexTag = "IndexImgPresenter";
    GetGuaranteeServiceListRequest supportPresenter;
    IndexImgPresenter indexPresenter;
    /**
     * 0 means save only and toast on success; any other value also shares the saved bitmap. The
     * value also picks the failure toast text.
     */
    int shareMode = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    /**
     * Code 155 is the code AliPayBridge passes to AliPayHelper.pay, so the payment result string
     * arrives here. "9000" tells the page about success, "8000" and "6001" show pending and cancel
     * toasts, and every other value, null included, shows the failure toast.
     */
    @RxSubscribe(code = 155, observeOnThread = EventThread.MAIN)
    public void walletRecharge(String arg) {
        if (TextUtils.equals(arg, "9000")) {
            aliPaySuc();
        } else if (TextUtils.equals(arg, "8000")) {
            //支付结果确认中
            ToastUtils.show(R.string.pay_result_loading);
        } else if (TextUtils.equals(arg, "6001")) {
            //支付取消
            ToastUtils.show(R.string.pay_result_cancel);
        } else {
            //支付失败
            ToastUtils.show(R.string.pay_result_fail);
        }
    }

    /**
     * Only 0 calls back into the page through wxPaySuc; -2 and every other value only show a
     * toast.
     */
    @RxSubscribe(code = 154, observeOnThread = EventThread.MAIN)
    public void wxPay(int arg) {
        //0 为支付成功, -2 为取消
        if (arg == 0) {
            wxPaySuc();
        } else if (arg == -2) {
            ToastUtils.show(R.string.pay_result_cancel);
        } else {
            ToastUtils.show(R.string.pay_result_fail);
        }
    }

    /**
     * Code 141 matches the storage request made from the update dialog below Android Q. On "1" the
     * download resumes with the versionInfo stored by postEvent; otherwise a dialog with code 57
     * and tag "2" offers the settings screen.
     */
    @RxSubscribe(code = 141, observeOnThread = EventThread.MAIN)
    public void writeExternalStorage(String arg) {
        if ("1".equals(arg)) {
            downloadApk(versionInfo);
        } else {
            showPermissionDialog(57, "读写手机内部存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true);
        }
    }

    /**
     * Serves every storage dialog built with code 57; only the "2" tag given to those dialogs
     * opens the app settings, and any other value is ignored.
     */
    @RxSubscribe(code = 57, observeOnThread = EventThread.MAIN)
    public void openStorageSettings(String arg) {
        if (TextUtils.equals("2", arg)) {
            CommonUtils.openAppSettings(this);
        }
    }

    /**
     * 存储权限回调
     *
     * @param arg
     */
    @RxSubscribe(code = 58, observeOnThread = EventThread.MAIN)
    public void storagePermission(String arg) {
        if ("1".equals(arg)) {
            saveImage(imageUrl);
        } else {
            showPermissionDialog(57, "存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true);
        }
    }

    /**
     * 摄像机回调
     *
     * @param arg
     */
    @RxSubscribe(code = 250, observeOnThread = EventThread.MAIN)
    public void cameraPermission(String arg) {
        if ("1".equals(arg)) {
            openPhotoPicker();
        } else {
            //取消当前mfilepathcallback
            cancelFilePathCallback("");
            showPermissionDialog(249, "相机权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", false);
        }
    }

    /**
     * Counterpart of the camera dialog built with code 249; only the "2" tag opens the app
     * settings.
     */
    @RxSubscribe(code = 249, observeOnThread = EventThread.MAIN)
    public void openCameraSettings(String arg) {
        if (TextUtils.equals("2", arg)) {
            CommonUtils.openAppSettings(this);
        }
    }

    /*
     * 存储权限回调
     *
     * @param arg
     */
    @RxSubscribe(code = 251, observeOnThread = EventThread.MAIN)
    public void chooserStoragePermission(String arg) {
        if ("1".equals(arg)) {
            PermissionRequester.request(WebViewActivity.this, 250,
                    Manifest.permission.CAMERA);
        } else {
            //取消当前mfilepathcallback
            cancelFilePathCallback("");
            showPermissionDialog(57, "读写手机内部存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true);
        }
    }

    /**
     * init must run before the first load so the bridges and clients are attached to the first
     * page. The first-launch flag defaults to TRUE, so on a fresh install initAppData waits until
     * the page calls acceptPrivateAgreement.
     */
    @Override
    public void initView() {
        homeUrl = "https://app.example/h5/home";
        init();
        reloadHomePage();
        if (!(Boolean) SpUtils.get("KEY_FIRST_INTER", Boolean.TRUE)) {
            initAppData();
        }
    }

    /**
     * Each run resets the app to logged out (user id "0", no user info, KEY_IS_LOGIN false) and
     * records the version string that injectAppVersion later reads. It also clears the
     * first-launch flag so later starts call it from initView. The three requests report back
     * through postEvent or showConfirmDialog with their own tags.
     */
    private void initAppData() {
        BaseBus.config(AndroidSchedulers.mainThread(), null);
        RxBus.getDefault().register(this);
        SpUtils.put("KEY_LOGIN_USERID", "0");
        SpUtils.put("KEY_FIRST_INTER", false);
        AMTApplication.setUserInfo(null);
        SpUtils.put("KEY_IS_LOGIN", false);
        SpUtils.put("KEY_VERSION", ScreenUtils.getVersionName(this));
        // Reports the user's policy consent to the Mob SDK before any of its sharing or login
        // features are used.
        MobSDK.submitPolicyGrantResult(true, null);
        updateChecker = new UpdateChecker(versionTag, this);
        updateChecker.request();
        supportPresenter = new GetGuaranteeServiceListRequest(supportTag, this);
        supportPresenter.request();
        indexPresenter = new IndexImgPresenter(indexTag, this);
        indexPresenter.request();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // initView dereferences webView through init, so this lookup has to have run before
        // initView.
        webView = findViewById(R.id.webview);
    }

    public void reloadHomePage() {
        if (webView == null) return;
        webView.loadUrl(homeUrl);
    }

    public void goBack() {
        if (webView == null) return;
        webView.goBack();
    }

    public boolean canGoBack() {
        if (webView == null) return false;
        return webView.canGoBack();
    }

    //---------------------mob分享
    private void saveImage(final String url) {
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> observableEmitter) {
                try {
                    // get() blocks until the download finishes, which is why the source is
                    // subscribed on the io scheduler. Integer.MIN_VALUE for both sizes is Glide's
                    // request for the original size.
                    File file = Glide.with(WebViewActivity.this)
                            .load(url)
                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();
                    observableEmitter.onNext(file);
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (shareMode == 0) {
                                ToastUtils.show("下载失败,请稍后再试");
                            } else {
                                ToastUtils.show("分享失败,请稍后再试");
                            }
                        }
                    });
                    e.printStackTrace();
                    // Completing without onNext means the save consumer never runs after a failed
                    // download.
                    observableEmitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) {
                        // Builds a "ptx" folder and a millisecond-stamped .png name under external
                        // storage; only the pre-Q branch writes to newFile.
                        File exDir = Environment.getExternalStorageDirectory();
                        File picFile = new File(exDir, "ptx");
                        if (!picFile.exists()) {
                            picFile.mkdirs();
                        }
                        String imageName = System.currentTimeMillis() + "." + "png";
                        File newFile = new File(picFile, imageName);
                        // From Q on the image goes through MediaStore: insert a pending row, write
                        // the compressed bitmap into it, then clear IS_PENDING so other apps can
                        // see the finished image.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Uri imageCollection;
                            // The external images collection is used only while external storage
                            // is mounted; otherwise the internal one is used.
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                imageCollection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            } else {
                                imageCollection = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                            }
                            ContentValues newImage = buildImageValues(WebViewActivity.this);
                            Uri insertUri = getContentResolver().insert(imageCollection, newImage);
                            OutputStream outputStream = null;
                            try {
                                outputStream = getContentResolver().openOutputStream(insertUri);
                            } catch (FileNotFoundException e) {
                                // Exceptions thrown here leave the consumer and are handed by
                                // RxJava to the error consumer below.
                                throw new RuntimeException(e);
                            }
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            //质量压缩到原来的50%
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                            // Values are cleared so the update changes only IS_PENDING and leaves
                            // the name, path and dates already inserted.
                            newImage.clear();
                            newImage.put(MediaStore.Images.Media.IS_PENDING, 0);
                            getContentResolver().update(insertUri, newImage, null, null);
                        } else {
                            // Below Q the downloaded bytes are copied unchanged, and the
                            // media-scan broadcast makes the new file show up in the gallery.
                            copyFile(file, newFile);
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    android.net.Uri.fromFile(newFile)));
                        }

                        // Toasts and sharing need the main thread, while this consumer runs on a
                        // new thread. The bitmap is decoded again from Glide's cached file, not
                        // from the saved copy.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (shareMode != 0) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                    new ShareHelper(new ShareHelper.BitmapSaveCallback() {
                                        @Override
                                        public void onResult(int code, Object message) {
                                        }
                                    }, WebViewActivity.this).shareBitmap(bitmap);
                                }
                                if (shareMode == 0) {
                                    ToastUtils.show("保存成功");
                                }
                            }
                        });

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                    }
                });
    }

    /**
     * IS_PENDING 1 hides the row until saveImage finishes writing and flips it to 0. RELATIVE_PATH
     * puts the file under DCIM/<package name>, and the display name is the current millisecond
     * count plus ".jpg".
     */
    private ContentValues buildImageValues(Context context) {
        ContentValues newImage = new ContentValues();
        newImage.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        newImage.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        newImage.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + context.getPackageName());
        newImage.put(MediaStore.Images.Media.IS_PENDING, 1);
        newImage.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        newImage.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis());
        newImage.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
        return newImage;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Errors are only logged, so the caller goes
     * on to broadcast a scan even after a failed copy.
     */
    public void copyFile(File oldFile, File newFile) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(oldFile);
            fos = new FileOutputStream(newFile);
            int len;
            byte[] buf = new byte[1024];
            while ((len = fis.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) fis.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * JavascriptInterface methods run on a WebView background thread, not the main thread; they
     * only store state and start work that later reaches the UI through runOnUiThread or RxBus
     * handlers.
     */
    final class ShareImgBridge {
        @JavascriptInterface
        public void shareImgWx(String imgUrl) {
            // Both fields are set before the save starts, because saveImage and storagePermission
            // read them later.
            imageUrl = imgUrl;
            shareMode = 1;
            // Q and above needs no storage permission for a MediaStore insert, so saving starts at
            // once; below Q it waits for code 58.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveImage(imageUrl);
            } else {
                PermissionRequester.request(WebViewActivity.this, 58,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    final class DownloadImgBridge {
        @JavascriptInterface
        public void downloadImg(String imgUrl) {
            // shareMode 0 makes saveImage only save and toast "保存成功", with no sharing.
            shareMode = 0;
            imageUrl = imgUrl;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveImage(imageUrl);
            } else {
                PermissionRequester.request(WebViewActivity.this, 58,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    final class WxLoginBridge {
        @JavascriptInterface
        public void wxLogin() {
            // The login result arrives asynchronously in loginCallback, which writes the profile
            // into the page's localStorage.
            startPlatformLogin(Wechat.NAME);
        }
    }

    final class ShopManagerBridge {
        @JavascriptInterface
        public void openShopManager() {
            // Reads the user id from AMTApplication, which initAppData sets to null and
            // LoginUserBridge fills, so the page must have reported a login first.
            Intent intent = new Intent(WebViewActivity.this, ShopManagerActivity.class);
            intent.putExtra("userId", AMTApplication.getUserInfo().getUserId());
            startActivity(intent);
        }
    }

    final class WxPayBridge {
        @JavascriptInterface
        public void wxPay(String wxPayInfo) {
            // Without the app installed the user only gets a hint; otherwise the raw payment
            // string goes to WxPayHelper, and the result later comes back as event 154.
            if (!AppInstallChecker.isWxInstalled(WebViewActivity.this)) {
                ToastUtils.show(R.string.install_wx_hint);
                return;
            }
            WxPayHelper wxPayHelper = new WxPayHelper(WebViewActivity.this);
            wxPayHelper.subWXPayInfo(wxPayInfo);
        }
    }

    final class AliPayBridge {
        @JavascriptInterface
        public void aliPay(String aliPayInfo) {
            if (!AppInstallChecker.isAliPayInstalled(WebViewActivity.this)) {
                ToastUtils.show(R.string.install_zfb_hint);
                return;
            }
            // Passing 155 routes the payment result back to walletRecharge.
            AliPayHelper.pay(WebViewActivity.this, aliPayInfo, 155);
        }
    }

    final class AgreementBridge {
        @JavascriptInterface
        public void acceptPrivateAgreement() {
            // The page calls this once the user accepts the privacy agreement, which starts the
            // app data setup held back on first launch.
            initAppData();
        }
    }

    final class LoginUserBridge {
        @JavascriptInterface
        public void loginUserInfo(String userInfoJson) {
            // Jackson maps the page's JSON onto UserInfo; on a parse IOException it only logs, and
            // no login state changes.
            ObjectMapper mapper = new ObjectMapper();
            try {
                UserInfo userInfo = mapper.readValue(userInfoJson, UserInfo.class);
                // The user is stored in the application and in preferences before the other
                // activities are closed, so screens opened afterwards already see the logged-in
                // state.
                AMTApplication.setUserInfo(userInfo);
                SpUtils.put("KEY_TOKEN", userInfo.getToken());
                SpUtils.put("KEY_MAIN_USER_ID", userInfo.getUserId());
                SpUtils.put("KEY_IS_VIP", userInfo.getIs_vip());
                SpUtils.put("KEY_IS_DK", userInfo.getDk_is_vip());
                SpUtils.put("KEY_IS_LOGIN", true);
                SpUtils.put("KEY_LOGIN_USERID", userInfo.getUserId());
                // Closes the login and account-switch screens and then every other activity except
                // this one, which leaves this page on top.
                ActivityStack.getInstance().finishActivity(WebViewUserActivity.class);
                ActivityStack.getInstance().finishActivity(ChangeAccountActivity2.class);
                ActivityStack.getInstance().finishAllExcept(WebViewActivity.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    final class OpenWxBridge {
        @JavascriptInterface
        public void openWx() {
            // Starts the installed messaging app's launcher activity in a new task; without it,
            // only a hint toast is shown.
            if (AppInstallChecker.isWxInstalled(WebViewActivity.this)) {
                Intent intent = new Intent();
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                startActivity(intent);
            } else {
                ToastUtils.show(R.string.install_wx_hint);
            }
        }
    }

    final class ExitAppBridge {
        @JavascriptInterface
        public void exitApp() {
            // Finishes every activity in the stack, this one included, which closes the app's UI.
            ActivityStack.getInstance().finishAll();
        }
    }

    final class CheckUpdateBridge {
        @JavascriptInterface
        public void checkUpdate() {
            // Set before the request so that a "no update" result tells the user; a new
            // UpdateChecker is built with the same tag each time.
            showToast = true;
            updateChecker = new UpdateChecker(versionTag, WebViewActivity.this);
            updateChecker.request();
        }
    }

    private class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handledLoading = false;
            // Any scheme other than http or https, such as tel:, is handed to the system as
            // ACTION_VIEW. Returning true stops the WebView loading it, and a failure to start an
            // activity is ignored. http and https return false, so the WebView loads them itself.
            if (!(url.startsWith("http:") || url.startsWith("https:"))) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                }
                handledLoading = true;
            }
            return handledLoading;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every finished page, so localStorage holds phone_model and sbpf_version
            // for each page the site loads.
            injectPhoneModel();
            injectAppVersion();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every certificate error cancels the request instead of proceeding.
            handler.cancel();
        }
    }

    private class FileChooserChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // Returning true means the app owns the callback and must answer it later, through
            // photoSelect or cancelFilePathCallback.
            WebViewActivity.this.filePathCallback = filePathCallback;
            openImageChooser();
            return true;
        }
    }

    private void injectPhoneModel() {
        // The value comes from ChannelUtils.getChannelName and is stored under the 'phone_model'
        // key.
        String phoneModel = ChannelUtils.getChannelName();
        String scriptUrl = "javascript:(function(){var localStorage = window.localStorage;localStorage.setItem('phone_model', '" +
                phoneModel + "')})()";
        String script = "window.localStorage.setItem('phone_model', '" +
                phoneModel + "')";
        // 注入手机型号
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl(scriptUrl);
            webView.reload();
        }
    }

    private void injectAppVersion() {
        // The version saved as KEY_VERSION in initAppData, formatted with R.string.about_version;
        // before that save it falls back to an empty string.
        String version = CommonUtils.getFormattedString(R.string.about_version, (String) SpUtils.get("KEY_VERSION", ""));
        String scriptUrl = "javascript:(function(){var localStorage = window.localStorage;localStorage.setItem('sbpf_version', '" +
                version + "')})()";
        String script = "window.localStorage.setItem('sbpf_version', '" + version + "')";
        // 注入APP版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl(scriptUrl);
            webView.reload();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops RxBus handlers from touching the WebView while it is torn
        // down.
        RxBus.getDefault().unregister(this);
        if (webView != null) {
            // The WebView is detached from its parent, stopped, cleared and only then destroyed,
            // so nothing in the layout still points at a destroyed view.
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

    @JavascriptInterface
    private void aliPaySuc() {

        // The first loadUrl defines a global function that calls window.webAliPaySuc and the
        // second calls it. Both are posted to the main thread because WebView calls have to run
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String method = "function aliPaySuc() {window.webAliPaySuc();};";
                webView.loadUrl("javascript:" + method);
                webView.loadUrl("javascript:aliPaySuc();");
            }
        });
    }

    @JavascriptInterface
    private void wxPaySuc() {

        // Same two-step pattern as aliPaySuc, calling window.webWxPaySuc on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String method = "function wxPaySuc() {window.webWxPaySuc();};";
                webView.loadUrl("javascript:" + method);
                webView.loadUrl("javascript:wxPaySuc();");
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // JavaScript and DOM storage are needed by the bridges and by the localStorage injections.
        // The user agent string is replaced completely with "android_sbpf".
        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//支持内容重新布局
            webSettings.setBuiltInZoomControls(true);//support zoom
            webSettings.setDisplayZoomControls(false);//隐藏控件
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源
            webSettings.setAllowFileAccess(true);    // 是否允许访问文件
            // File URLs may not read other local files or reach other origins, even though file
            // and content access are allowed.
            webSettings.setAllowFileAccessFromFileURLs(false); //是否允许通过file url加载的Javascript读取其他的本地文件
            webSettings.setAllowUniversalAccessFromFileURLs(false);//是否允许通过file url加载的Javascript可以访问其他的源,包括其他的文件和http,https等其他的源
            webSettings.setSupportZoom(true);
            webSettings.setUserAgentString("android_sbpf");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // MIXED_CONTENT_NEVER_ALLOW blocks http resources on https pages from Lollipop on.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Remote debugging of page content is switched on only in debug builds.
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        // Each bridge is registered under the same name as its method, so the page calls it as,
        // for example, window.wxPay.wxPay(info).
        webView.addJavascriptInterface(new CheckUpdateBridge(), "checkUpdate");
        webView.addJavascriptInterface(new ExitAppBridge(), "exitApp");
        webView.addJavascriptInterface(new DownloadImgBridge(), "downloadImg");
        webView.addJavascriptInterface(new OpenWxBridge(), "openWx");
        webView.addJavascriptInterface(new ShareImgBridge(), "shareImgWx");
        webView.addJavascriptInterface(new WxLoginBridge(), "wxLogin");
        webView.addJavascriptInterface(new WxPayBridge(), "wxPay");
        webView.addJavascriptInterface(new AliPayBridge(), "aliPay");
        webView.addJavascriptInterface(new ShopManagerBridge(), "openShopManager");
        webView.addJavascriptInterface(new LoginUserBridge(), "loginUserInfo");
        webView.addJavascriptInterface(new AgreementBridge(), "acceptPrivateAgreement");
        webView.setWebChromeClient(new FileChooserChromeClient());
        webView.setWebViewClient(new PageWebViewClient());
        // Consuming every long click stops the WebView's default long-press handling, such as text
        // selection.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * 调用第三方平台登录
     */
    private void startPlatformLogin(String platformName) {
        // A new PlatformLogin is built for each login and kept in loginHelper; loginCallback
        // receives its result.
        loginHelper = new PlatformLogin();
        loginHelper.setPlatformName(platformName);
        loginHelper.setCallback(loginCallback);
        loginHelper.login(WebViewActivity.this);
    }

    // 转义后放入单引号包裹的JS字符串
    private static String escapeJs(String value) {
        // String.valueOf turns null into "null". Backslashes are escaped first so the backslashes
        // added by later replacements are not doubled; for example it's becomes it\'s.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * All three callbacks return false. On success the nickname, icon and unionid are read from
     * the platform's stored profile and written to localStorage as wx_nickname, wx_headimg and
     * wx_openid.
     */
    PlatformLoginCallback loginCallback = new PlatformLoginCallback() {

        @Override
        public boolean onError() {
            return false;
        }

        @Override
        public boolean onSuccess(String platformName, HashMap<String, Object> hashMap) {
            Platform platform = ShareSDK.getPlatform(platformName);
            if (platform != null) {
                // Appending "" turns a missing nickname or icon into the text "null"; openId stays
                // null until escapeJs does the same.
                nickname = platform.getDb().get("nickname") + "";
                headImgUrl = platform.getDb().get("icon") + "";
                openId = platform.getDb().get("unionid");
                String scriptUrl = "javascript:(function(){var localStorage = window.localStorage;localStorage.setItem('wx_nickname', '" +
                        escapeJs(nickname) + "');localStorage.setItem('wx_headimg', '" + escapeJs(headImgUrl) +
                        "');localStorage.setItem('wx_openid', '" + escapeJs(openId) + "');})()";
                String script = "window.localStorage.setItem('wx_nickname', '" +
                        escapeJs(nickname) + "');window.localStorage.setItem('wx_headimg', '" + escapeJs(headImgUrl) +
                        "');window.localStorage.setItem('wx_openid', '" + escapeJs(openId) + "');";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(script, null);
                } else {
                    webView.loadUrl(scriptUrl);
                    webView.reload();
                }
            }
            return false;
        }

        @Override
        public boolean onCancel() {
            return false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; other keys go straight to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // At the top of history the first back press shows the hint and starts a 2000 ms window. A
        // press 1500 ms later finishes every activity, while one 2500 ms later only shows the hint
        // again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtils.show(R.string.double_click_exit_hint);
            lastBackPressTime = System.currentTimeMillis();
            return true;
        }
        ActivityStack.getInstance().finishAll();
        return super.onKeyDown(keyCode, event);
    }

    public void showPermissionDialog(int code, String message, String cancelname, String sure, Object tag, boolean dismiss) {
        BaseDialog dialog = new BaseDialog(WebViewActivity.this, code, message, cancelname, sure, true);
        dialog.setTag(tag);
        dialog.show();
    }

    @Override
    public void onItemClick(View view, Object data) {

    }

    @Override
    public void showToast(String msg) {

    }

    @Override
    public void showHint(String msg) {

    }

    /**
     * Nothing is shown while the activity is finishing. For the update tag, "already latest"
     * appears only when showToast is set; other tags show the message as given.
     */
    @Override
    public void showConfirmDialog(String tag, String code, String msg) {
        if (!isFinishing()) {
            if (TextUtils.equals(versionTag, tag)) {
                if (showToast) {
                    ToastUtils.show("已经是最新版本");
                }
            } else {
                showToastText(msg);
            }
        }
    }

    @Override
    public void initListener() {

    }

    @Override
    public void postEvent(String tag, Object data) {
        //版本更新
        if (TextUtils.equals(versionTag, tag)) {
            // Only the emptiness check and the stored KEY_SERVICE_VERSION use the dot-free server
            // version; isNewerVersion compares the dotted strings.
            versionInfo = (VersionInfo) data;
            //手机的版本
            String phoneVersion = ScreenUtils.getVersionName(this);
            String serviceVersion = versionInfo.getNewversion().replaceAll("\\.", "");
            if (!TextUtils.isEmpty(serviceVersion)) {
                SpUtils.put("KEY_SERVICE_VERSION", serviceVersion);
                if (isNewerVersion(phoneVersion, versionInfo.getNewversion())) {
                    // The dialog appears only when the update type is not "0" and the URL ends in
                    // .apk. For example, phone 1.2.0 against server 1.3 with type "1" shows it.
                    if (versionInfo != null && !"0".equals(versionInfo.getUpdtype()) && versionInfo.getUpdurl().endsWith(".apk")) {
                        updateDialog = new UpdateDialog(this, versionInfo.getUpdtype(), versionInfo.getUpdinfo(), versionInfo.getUpdtype());
                        updateDialog.setItemClickListener(new ItemClickListener() {
                            @Override
                            public void onItemClick(View view, Object bean) {
                                // Only the OK button starts the download: at once from Q on, and
                                // after the code 141 permission result below Q.
                                if (view.getId() == R.id.tv_ok) {
                                    //开始下载  先判断权限
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        downloadApk(versionInfo);
                                    } else {
                                        PermissionRequester.request(WebViewActivity.this, 141,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    }
                                }
                            }
                        });
                        updateDialog.setup();
                        updateDialog.show();
                    } else {
                        if (showToast) {
                            ToastUtils.show("已经是最新版本");
                        }
                    }
                } else {
                    if (showToast) {
                        ToastUtils.show("已经是最新版本");
                    }
                }
            } else {
                if (showToast) {
                    ToastUtils.show("已经是最新版本");
                }
            }
        } else if (TextUtils.equals(supportTag, tag)) {
            // A null list or one with fewer than four entries is ignored. Each entry's content and
            // image URL go to preference keys chosen by its service name, and later entries with
            // the same name overwrite earlier ones.
            List<SupportBean> supportBeans = (List<SupportBean>) data;
            if (supportBeans == null) {
                return;
            }
            if (supportBeans.size() < 4) {
                return;
            }

            for (int i = 0; i < supportBeans.size(); i++) {
                // This name is matched by substring, while the other three must be equal.
                if (supportBeans.get(i).getService_name().contains("天无理由")) {
                    SpUtils.put("KEY_SEVEN_CONTENT", supportBeans.get(i).getService_content() + "");
                    SpUtils.put("KEY_SEVEN_IMG", supportBeans.get(i).getService_img_url() + "");
                } else if (TextUtils.equals("支持换码", supportBeans.get(i).getService_name())) {
                    SpUtils.put("KEY_HUANMA_CONTENT", supportBeans.get(i).getService_content() + "");
                    SpUtils.put("KEY_HUANMA_IMG", supportBeans.get(i).getService_img_url() + "");
                } else if (TextUtils.equals("支持换款", supportBeans.get(i).getService_name())) {
                    SpUtils.put("KEY_HUANKUAN_CONTENT", supportBeans.get(i).getService_content() + "");
                    SpUtils.put("KEY_HUANKUAN_IMG", supportBeans.get(i).getService_img_url() + "");
                } else if (TextUtils.equals("实名认证", supportBeans.get(i).getService_name())) {
                    SpUtils.put("KEY_AUTH_IMG", supportBeans.get(i).getService_img_url() + "");
                }
            }
        }
    }

    // 逐段比较版本号: 1.1 比 1.0.0 新
    private static boolean isNewerVersion(String current, String latest) {
        // Missing segments count as 0, so "1.0" and "1.0.0" compare equal and return false. With
        // current "1.0.0" and latest "1.1", segment 0 is equal and segment 1 gives 0 < 1, so the
        // result is true. A non-numeric segment makes Integer.parseInt throw
        // NumberFormatException.
        String[] currentParts = current.split("\\.");
        String[] latestParts = latest.split("\\.");
        for (int i = 0; i < Math.max(currentParts.length, latestParts.length); i++) {
            int currentPart = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
            int latestPart = i < latestParts.length ? Integer.parseInt(latestParts[i]) : 0;
            if (currentPart != latestPart) {
                return currentPart < latestPart;
            }
        }
        return false;
    }

    private void downloadApk(VersionInfo versionInfo) {
        // versionInfo must already be set by postEvent; the file is fetched from its update URL.
        ApkDownloader.download(this, versionInfo.getUpdurl());
    }

    @RxSubscribe(code = 296, observeOnThread = EventThread.MAIN)
    private void cancelFilePathCallback(String msg) {
        // onReceiveValue(null) tells the WebView the chooser was cancelled, and clearing the field
        // makes repeated calls do nothing. The method is also reachable as event 296, and msg is
        // not read.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    @RxSubscribe(code = 297, observeOnThread = EventThread.MAIN)
    public void changeAccount(String userId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // userId goes into the call without quotes, so it reaches the page as a JavaScript
                // literal; for example "42" becomes window.changeAccount(42).
                String method = "function changeAccountApp() {window.changeAccount(" + userId + ");};";
                webView.loadUrl("javascript:" + method);
                webView.loadUrl("javascript:changeAccountApp();");
            }
        });

    }

    //选中结果
    @RxSubscribe(code = 17, observeOnThread = EventThread.MAIN)
    public void photoSelect(ArrayList<Image> images) {
        // Event 17 matches the rxBusCode that openPhotoPicker passes on. Only the first image is
        // used, and an empty path is taken to mean a camera capture.
        Uri selectImage;
        if (TextUtils.isEmpty(images.get(0).path)) {
            selectImage = null;
        } else {
            selectImage = Uri.fromFile(new File(images.get(0).path));
        }
        // With no pending chooser the selection is dropped; otherwise exactly one Uri is delivered
        // and the callback is cleared.
        if (filePathCallback == null) return;
        if (selectImage != null) {
            filePathCallback.onReceiveValue(new Uri[]{selectImage});
        } else {
            filePathCallback.onReceiveValue(new Uri[]{cameraImageUri});
        }
        filePathCallback = null;
    }


    private void openImageChooser() {
        //缓存的地址
        File imageFile = new File(Environment.getExternalStorageDirectory().getPath()
                + "/" + SystemClock.currentThreadTimeMillis() + ".jpg");
        // The camera file sits in the external storage root, named by this thread's CPU time in
        // milliseconds plus ".jpg".
        cameraImageUri = Uri.fromFile(imageFile);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraImageUri = FileProvider.getUriForFile(this, getPackageName() + ".h5.fileprovider", imageFile);
        }
        //表示6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Q the read-images permission (READ_MEDIA_IMAGES from Tiramisu,
            // READ_EXTERNAL_STORAGE before) and the camera permission are requested together under
            // 250. From M to P write storage is requested first under 251, and below M the picker
            // opens without any request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                PermissionRequester.request(WebViewActivity.this, 250,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            } else {
                PermissionRequester.request(WebViewActivity.this, 251,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            openPhotoPicker();
        }
    }

    public void openPhotoPicker() {
        // num 1 asks for a single image, and rxBusCode 17 routes the selection back to
        // photoSelect.
        Intent intent = new Intent(this, PhotoActivity.class);
        intent.putExtra("num", 1);
        intent.putExtra("rxBusCode", 17);
        startActivity(intent);
    }

}
