/*
 * Shows a titled HTML page passed in the intent. The "title" extra goes to the title bar, and the
 * "content" extra is rendered in the ProgressWebView as an HTML string with no base URL, decoded
 * as UTF-8. The title bar's back arrow finishes the activity, and the other callbacks required by
 * CommonActivity do nothing.
 */
package com.brarolia.sbpf.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.base.CommonActivity;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.ui.widget.ProgressWebView;
import com.brarolia.sbpf.ui.widget.PublicTitle;

/**
 * 名称:VipSecondActivity
 */
public class VipSecondActivity extends CommonActivity {
    PublicTitle titleBar;
    ProgressWebView webView;
    String title, content;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_second;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.public_title_fl);
        webView = findViewById(R.id.webview);
        Intent intent = getIntent();
        content = intent.getStringExtra("content");
        title = intent.getStringExtra("title");
        titleBar.setTitleTv(title);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        // The content is loaded as data instead of being fetched from a URL, so the page is
        // whatever HTML the caller put in "content".
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }

    @Override
    public void onItemClick(View view, Object from) {
        switch (view.getId()) {
            case R.id.public_title_left:
                finish();
                break;
        }
    }

    @Override
    public void showToast(String msg) {
    }

    @Override
    public void showConfirmDialog(String tag, String code, String msg) {
    }

    @Override
    public void showHint(String msg) {
    }

    @Override
    public void postEvent(String tag, Object data) {
    }
}
