/*
 * Drives WebViewActivity under Robolectric the way its page does. Each test first primes the
 * shared server's answers (setLatestVersion, add, setConfig, serveFile), then starts the activity
 * with start or startAgain. It then invokes a registered JavaScript interface method through call.
 * Next it polls with await until the resulting background work shows up as a toast, a dialog, a
 * started activity, a stored preference or a script run in the WebView. setUp empties the shared
 * server before every test, and tearDown destroys whatever activity the test started.
 */
package com.brarolia.sbpf.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alipay.sdk.app.PayTask;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.image.SpUtils;
import com.brarolia.sbpf.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

/**
 * The launcher: the H5 home page's JavaScript bridges, called as the page calls them, against the stubs/ server.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private StubServer server;
    /**
     * JUnit makes a new instance of this class for each test, so controller is still null in
     * tearDown when a test never reached start.
     */
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        // shared() returns one server for the whole class loader, so reset is needed to drop the
        // data and version answer an earlier test left behind.
        server = StubServer.shared();
        server.reset();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        // FileProvider keeps the roots of its first use, and Robolectric gives each test other directories
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    private void start() {
        // setup() runs the activity through create, start and resume, so the WebView has its page
        // and bridges before a test looks at them.
        controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
    }

    /** A later start: the privacy agreement was accepted before, so the first-run data loads at once. */
    private void startAgain() {
        // Written before start because the activity reads it while starting; with it false the
        // first-run requests go out without acceptPrivateAgreement.
        SpUtils.put("KEY_FIRST_INTER", false);
        start();
    }

    /** What the page does: window.bridge.bridge(args). */
    private void call(String bridge, Object... args) throws Exception {
        Object target = shadowOf(webView).getJavascriptInterface(bridge);
        // Each bridge is registered under the name of its method, so that method is looked up by
        // name; if it were overloaded, getDeclaredMethods gives no fixed order and the first match
        // would be used.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(bridge)) {
                // Needed when the bridge's class is not public, as reflection would otherwise
                // refuse the call; args go to invoke as they are and must fit the method's
                // parameters.
                m.setAccessible(true);
                m.invoke(target, args);
                return;
            }
        }
        // Reached only when the registered object has no method of that name.
        fail("no method " + bridge);
    }

    private static boolean await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of running the main looper's pending tasks and sleeping 10 ms, so
        // about 10 seconds for work on other threads to post its result to the main thread.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // The final check is returned rather than asserted, so a caller's assertTrue fails with
        // false on timeout.
        return done.getAsBoolean();
    }

    private static void install(String packageName) {
        // Only the package name is set, which is enough for a check that the app is installed to
        // find it in Robolectric's package manager.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void theLauncherLoadsTheHomePageAndRegistersItsBridges() {
        start();
        assertEquals("https://app.example/h5/home", webView.getUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // javascriptInterfaces is the shadow's private map from bridge name to object; comparing
        // as TreeSets checks the exact set of names and ignores their order.
        Map<String, Object> bridges = ReflectionHelpers.getField(shadowOf(webView), "javascriptInterfaces");
        assertEquals(new TreeSet<>(Arrays.asList("acceptPrivateAgreement", "aliPay", "checkUpdate", "downloadImg",
                "exitApp", "loginUserInfo", "openShopManager", "openWx", "shareImgWx", "wxLogin", "wxPay")),
                new TreeSet<>(bridges.keySet()));
    }

    @Test
    public void acceptingThePrivacyAgreementLoadsTheFirstRunDataAndOffersANewerVersion() throws Exception {
        server.setConfig("wx_service", "kefu01");
        // Each row's content is its name plus the same suffix, so a stored content value shows
        // which row the app kept under each key.
        for (String name : new String[]{"7天无理由退换", "支持换码", "支持换款", "实名认证"}) {
            Map<String, Object> row = new HashMap<>();
            row.put("service_name", name);
            row.put("service_content", name + "说明");
            server.add("getServiceList", row);
        }
        // Newer than the app's own 1.0.0 (asserted below as KEY_VERSION), so accepting the
        // agreement must end with the update dialog.
        server.setLatestVersion("1.0.1", server.baseUrl() + "files/sbpf.apk", "1", "修复了一些问题");
        start();
        call("acceptPrivateAgreement");
        // The dialog and both preferences are polled together so the test goes on only once all of
        // the first-run data has arrived.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null
                && "kefu01".equals(SpUtils.get("KEY_WX_SERVICE", ""))
                && "7天无理由退换说明".equals(SpUtils.get("KEY_SEVEN_CONTENT", ""))));
        assertEquals(false, SpUtils.get("KEY_FIRST_INTER", true));
        assertEquals("1.0.0", SpUtils.get("KEY_VERSION", ""));
        assertEquals("支持换款说明", SpUtils.get("KEY_HUANKUAN_CONTENT", ""));
        TextView info = ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_info);
        assertEquals("修复了一些问题", info.getText().toString());
    }

    @Test
    public void checkUpdateSaysUpToDateForTheSameVersionAndDownloadsAndInstallsANewerOne() throws Exception {
        // Equal to the app's 1.0.0, so versionUpdate answers code 1 with its message, which the
        // app must show as the toast below and open no dialog.
        server.setLatestVersion("1.0.0", server.baseUrl() + "files/sbpf.apk", "1", "");
        startAgain();
        call("checkUpdate");
        assertTrue(await(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(ShadowDialog.getLatestDialog());

        byte[] apk = "PK new version".getBytes("UTF-8");
        // serveFile keeps these bytes under files/ and returns their URL, so the downloaded file
        // can be compared byte for byte at the end.
        server.setLatestVersion("1.0.1", server.serveFile("sbpf-1.0.1.apk", apk), "1", "新版本");
        call("checkUpdate");
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
        Dialog update = ShadowDialog.getLatestDialog();
        // Confirming starts the download; the installer intent only follows once it has finished,
        // hence the wait.
        update.findViewById(R.id.tv_ok).performClick();
        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The download is saved in the cache directory as sbpf.apk, whatever name it was served
        // under.
        assertArrayEquals(apk, Files.readAllBytes(new File(activity.getCacheDir(), "sbpf.apk").toPath()));
    }

    @Test
    public void loginUserInfoStoresTheUserThatOpenShopManagerThenOpens() throws Exception {
        start();
        call("loginUserInfo", "{\"id\":\"42\",\"token\":\"t-42\",\"nickname\":\"小店\",\"is_vip\":1}");
        assertEquals("42", AMTApplication.getUserInfo().getUserId());
        assertEquals("t-42", SpUtils.get("KEY_TOKEN", ""));
        assertEquals(1, SpUtils.get("KEY_IS_VIP", 0));
        assertEquals(true, SpUtils.get("KEY_IS_LOGIN", false));

        call("openShopManager");
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopManagerActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("42", shop.getStringExtra("userId"));

        // A truncated JSON string must leave the user stored by the first call untouched.
        call("loginUserInfo", "{\"id\":");
        assertEquals("42", AMTApplication.getUserInfo().getUserId());
    }

    @Test
    public void aNewerVersionWithFewerDigitsIsStillOffered() throws Exception {
        // Against 1.0.0, the first parts are equal and the second parts, 1 and 0, decide. The
        // shorter 1.1 must therefore still count as newer, and the dialog must appear at start
        // without any checkUpdate call.
        server.setLatestVersion("1.1", server.baseUrl() + "files/sbpf.apk", "1", "新版本");
        startAgain();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
    }

    @Test
    public void aFailedImageDownloadSaysSoAndLeavesNoWorkerWaiting() throws Exception {
        startAgain();
        // Nothing is served at files/none.png, so the server answers 404 and the download fails.
        call("downloadImg", server.baseUrl() + "files/none.png");
        assertTrue(await(() -> "下载失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
        // A live thread still looping a Looper inside a WebViewActivity inner class would be the
        // download's worker left waiting after the failure.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            String frames = Arrays.toString(stack);
            assertFalse(frames, frames.contains("Looper.loop") && frames.contains("WebViewActivity$"));
        }
    }

    @Test
    public void wxLoginHandsTheSignedInWeChatUserToThePage() throws Exception {
        start();
        call("wxLogin");
        // Runs what wxLogin posted to the main thread before its result is read.
        ShadowLooper.idleMainLooper();
        assertEquals("canceled", ShadowToast.getTextOfLatestToast());

        HashMap<String, Object> user = new HashMap<>();
        user.put("nickname", "小明");
        user.put("icon", "http://img.example/1.png");
        user.put("unionid", "u-1");
        ShareSDK.getPlatform(Wechat.NAME).signInAs(user);
        call("wxLogin");
        ShadowLooper.idleMainLooper();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The signed-in user reaches the page as localStorage setItem calls, with the unionid
        // stored as wx_openid.
        assertTrue(js, js.contains("setItem('wx_nickname', '小明')") && js.contains("setItem('wx_openid', 'u-1')"));
    }

    @Test
    public void payingOrOpeningWeChatWithoutTheAppInstalledShowsTheInstallHint() throws Exception {
        // Robolectric knows of no installed app unless install adds it, so each bridge takes its
        // not-installed branch.
        start();
        call("wxPay", "{\"appid\":\"wx1\",\"prepayid\":\"p1\"}");
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        call("aliPay", "order=1");
        assertEquals("请先安装支付宝", ShadowToast.getTextOfLatestToast());
        // Clears the earlier wxPay toast, which has the same text, so the last assertion can only
        // pass on the toast openWx shows.
        ShadowToast.reset();
        call("openWx");
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAlipayPaymentStaysUnpaidUnlessAlipayAnswersPaid() throws Exception {
        // The package aliPay checks for; installing it takes the call past the install hint to the
        // pay task.
        install("com.eg.android.AlipayGphone");
        startAgain();
        call("aliPay", "order=1");
        assertTrue(await(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast())));

        // 9000 is Alipay's success status, the only answer for which the app calls aliPaySuc on
        // the page.
        PayTask.setResultStatus("9000");
        call("aliPay", "order=2");
        assertTrue(await(() -> "javascript:aliPaySuc();".equals(shadowOf(webView).getLastLoadedUrl())));
    }

    @Test
    public void thePagesFileChooserIsAnsweredWithNothingWhenThePickerIsLeftWithoutAChoice() throws Exception {
        // Granted up front so the chooser goes straight to the picker instead of stopping at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        startAgain();
        // left by the back key, then by the title's back button
        for (int way = 0; way < 2; way++) {
            // Starts non-null so the test can tell the null answer it expects apart from no answer
            // at all.
            Uri[][] answer = {{Uri.EMPTY}};
            shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> answer[0] = uris, null);
            assertTrue(await(() -> shadowOf(activity).peekNextStartedActivity() != null));
            PhotoActivity picker = Robolectric.buildActivity(PhotoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            if (way == 0) {
                picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                picker.findViewById(R.id.public_title_left).performClick();
            }
            assertTrue(picker.isFinishing());
            // Leaving the picker must still answer the callback, with null, since the WebView
            // expects every file chooser request to be answered.
            assertTrue(await(() -> answer[0] == null));
        }
    }

    @Test
    public void exitAppClosesTheApp() throws Exception {
        start();
        call("exitApp");
        assertTrue(activity.isFinishing());
    }
}
