/*
 * Shows the web page passed in the url and name extras inside a JavaScript-enabled WebView and
 * connects it to native code. The page talks back through two bridges: shopName sets the title
 * bar, and checkData hands over a JSON array of chosen items. Those items are parsed into WSXCBean
 * objects and stored on AMTApplication, then WsGoodSettingActivity is opened. A WebViewClient
 * keeps every navigation inside the view and redirects index.html requests to a page built from
 * the shop id and user id. RxBus codes 131 and 133 wipe cookies, caches and history and reload;
 * finish does the same wipe and also clears the stored beans.
 */
package com.brarolia.sbpf.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.brarolia.sbpf.BuildConfig;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.base.CommonActivity;
import com.brarolia.sbpf.bean.WSXCBean;
import com.brarolia.sbpf.image.CommonUtils;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.rxbus.EventThread;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.rxbus.RxSubscribe;
import com.brarolia.sbpf.ui.widget.ProgressWebView;
import com.brarolia.sbpf.ui.widget.PublicTitle;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WSXCCopyWebActivity2 extends CommonActivity {

    /**
     * Subdirectory of the files directory that clearWebCache also removes.
     */
    private static final String CACHE_DIR_NAME = "/webcache";

    PublicTitle titleBar;

    ProgressWebView webView;

    String url;
    /**
     * Title shown in the bar; starts from the name extra and may be replaced by the page through
     * ShopNameBridge.
     */
    String pageTitle;

    /**
     * Drops session cookies and deletes the WebView databases by name. It then recursively empties
     * the app cache directory and the webcache and webviewCache folders.
     */
    public void clearWebCache() {

        //清理Webview缓存数据库
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Wipes the whole app cache directory, not only WebView data, sparing only files named
        // checkIds.
        deleteFileTree(getApplicationContext().getCacheDir().getAbsoluteFile());
        File appCacheDir = new File(this.getFilesDir().getAbsolutePath() + CACHE_DIR_NAME);
        File webviewCacheDir = new File(this.getCacheDir().getAbsolutePath() + "/webviewCache");

        //删除加载的缓存数据库Cache
        if (webviewCacheDir.exists()) {
            deleteFileTree(webviewCacheDir);
        }

        //删除加缓存的appcache数据库Cache
        if (appCacheDir.exists()) {
            deleteFileTree(appCacheDir);
        }
    }

    /**
     * Deletes depth-first: children go before their directory. Any file named checkIds is kept,
     * and since File.delete only removes empty directories, each directory on the path to a kept
     * checkIds survives as well.
     */
    public void deleteFileTree(File file) {
        Log.i("TAG", "delete file path=" + file.getAbsolutePath());
        if (file.exists()) {
            if (file.isFile()) {
                if(!TextUtils.equals(file.getName(),"checkIds")) {
                    file.delete();
                }
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFileTree(files[i]);
                }
            }
            //不删除 checkIds 文件
            if(!TextUtils.equals(file.getName(),"checkIds")) {
                file.delete();
            }
        } else {
            Log.e("TAG", "delete file no exists " + file.getAbsolutePath());
        }
    }

    /**
     * Both navigation helpers do nothing (or report false) when the WebView has not been found
     * yet.
     */
    public void goBackInWeb() {
        WebView web = webView;
        if (web == null) return;
        web.goBack();
    }

    public boolean canGoBackInWeb() {
        WebView web = webView;
        if (web == null) return false;
        return web.canGoBack();
    }

    @Override
    public void initView() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wsxccopy_web2;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        RxBus.getDefault().register(this);
        titleBar = findViewById(R.id.public_title_fl);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        pageTitle = intent.getStringExtra("name");
        webView = findViewById(R.id.pw);

        if (!TextUtils.isEmpty(pageTitle)) {
            titleBar.setTitleTv(pageTitle);
        }

        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            // Serves cached copies when present; the first load below still sends a no-cache
            // header.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an HTTPS page pull in HTTP resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Below API 16 the setter isn't part of the public settings API, so it is looked up and
        // called by reflection; a missing method is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        } else {
            try {
                Method method = webView.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", new Class[]{Boolean.TYPE});
                if (method != null) {
                    method.invoke(webView.getSettings(), new Object[]{false});
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }

        // Remote debugging of page content follows the build type and is on only in debug builds.
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);

        // The second argument is the object name the page uses, for example
        // window.checkData.listenNativeSubmit2(...).
        webView.addJavascriptInterface(new ShopNameBridge(), "shopName");
        webView.addJavascriptInterface(new NativeSubmitBridge(), "checkData");


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Switches the view to a hardware layer once a page has finished loading.
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时中止加载
                handler.cancel();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // This callback runs off the main thread, so the loadUrl is posted to the UI
                // thread. The shop id is the text after shop_detail/ up to the end of the URL: for
                // .../index.html#/shop_detail/8812 it is 8812. It is then sent, with the current
                // user id, to a different page, while the intercepted request itself still
                // proceeds normally.
                if(url.contains("index.html")){
                    runOnUiThread (new Runnable() {
                        public void run() {
                            String shopId = url.substring(url.indexOf("shop_detail/")+12,url.length());
                            webView.loadUrl("http://app.example/move.html?shopId="+shopId+"&userId="+AMTApplication.getUserInfo().getUserId());
                        }
                    });
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Every link opens in this same WebView; returning true tells the WebView the app
                // handled it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl(request.getUrl().toString());
                } else {
                    view.loadUrl(request.toString());
                }
                return true;
            }

        });

        // Header asks servers and caches along the way for a fresh copy of the first page.
        Map<String, String> param = new HashMap<String, String>();
        param.put("Cache-control", "no-cache");
        webView.loadUrl(url, param);

    }

    /**
     * Defines a JavaScript function that serializes the values of the page's checkedData object to
     * JSON and passes them to checkData.listenNativeSubmit2, then calls it. Both loads are posted
     * to the UI thread, where WebView calls must be made.
     */
    @JavascriptInterface
    private void listenNativeSubmit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:function listenNativeSubmit() {window.checkData.listenNativeSubmit2(JSON.stringify(Object.values(checkedData)));};");
                webView.loadUrl("javascript:listenNativeSubmit();");
            }
        });
    }

    /**
     * Target of the checkData bridge, called on a WebView background thread with a JSON array;
     * e.g. two objects give a two-item list. The list is stored on AMTApplication before
     * WsGoodSettingActivity is opened, and unparsable JSON is only logged, so nothing opens.
     */
    final class NativeSubmitBridge {
        @JavascriptInterface
        public void listenNativeSubmit2(String jsonStr) {
            ObjectMapper objectMapper = new ObjectMapper();
            CollectionType collectionType = objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, WSXCBean.class);
            try {
                ArrayList<WSXCBean> list = objectMapper.readValue(jsonStr, collectionType);
                AMTApplication.setWsxcBeans(list);
                CommonUtils.startActivity(WSXCCopyWebActivity2.this, WsGoodSettingActivity.class, false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Codes 131 and 133 do the same thing: wipe cookies, caches, form data and history, then
     * reload the current page.
     */
    @RxSubscribe(code = 131, observeOnThread = EventThread.MAIN)
    public void refreshUrl(String str) {
        if (webView != null) {
            clearWebCache();
            webView.clearHistory();
            webView.clearFormData();
            webView.clearCache(true);
            webView.reload();
        }
    }

    @RxSubscribe(code = 133, observeOnThread = EventThread.MAIN)
    public void refreshUrl2(String str) {
        if (webView != null) {
            clearWebCache();
            webView.clearHistory();
            webView.clearFormData();
            webView.clearCache(true);
            webView.reload();
        }
    }

    @Override
    public void finish() {
        // Clears the beans handed over by NativeSubmitBridge and all web data, and blanks the page
        // before the activity closes.
        AMTApplication.clearWsxcBeans();
        clearWebCache();
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        webView.loadUrl("about:blank");
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back walks the page's own history first and only leaves the activity when there is none.
        if (canGoBackInWeb()) {
            goBackInWeb();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showToast(String text) {

    }

    @Override
    public void showConfirmDialog(String tag, String code, String message) {

    }

    @Override
    public void showHint(String text) {

    }

    @Override
    public void postEvent(String tag, Object data) {

    }

    @Override
    public void onItemClick(View v, Object bean) {
        // The title-bar back arrow behaves like the system back key.
        if (v.getId() == R.id.public_title_left) {
            if (canGoBackInWeb()) {
                goBackInWeb();
            } else {
                finish();
            }
        }
    }

    /**
     * Target of the shopName bridge. A non-empty name becomes pageTitle right away. The title view
     * is changed on the UI thread because bridge calls arrive on a background thread.
     */
    final class ShopNameBridge {

        @JavascriptInterface
        public void getName(String name) {
            if (!TextUtils.isEmpty(name)) {
                pageTitle = name;
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (titleBar != null) {
                            titleBar.setTitleTv(name);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in initData.
        RxBus.getDefault().unregister(this);
        try {
            if (webView != null) {
                webView.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }
}
