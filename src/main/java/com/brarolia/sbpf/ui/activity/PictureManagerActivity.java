/*
 * Hub screen for picture management that routes clicks to other screens. It sets the shared title,
 * wires the back arrow and two rows through ClickUtils, and onItemClick dispatches each click by
 * view id: it either closes the screen or opens UpDownTrendActivity or DelTrendActivity.
 */
package com.brarolia.sbpf.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.base.CommonActivity;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.CommonUtils;
import com.brarolia.sbpf.ui.widget.PublicTitle;

/**
 * 图片管理：上下架管理、批量删除
 */
public class PictureManagerActivity extends CommonActivity {

    PublicTitle titleBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture_manager;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.public_title_fl);
        titleBar.setTitleTv("图片管理");
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        // The back arrow carries the id public_title_left, which PublicTitle looks up, so its
        // clicks arrive in onItemClick under that id.
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ClickUtils.setOnClick(findViewById(R.id.up_down_tv), this);
        ClickUtils.setOnClick(findViewById(R.id.del_tv), this);
    }

    @Override
    public void onItemClick(View v, Object data) {
        // Any id not listed falls through every branch and does nothing.
        int id = v.getId();
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.up_down_tv) {
            CommonUtils.startActivity(this, UpDownTrendActivity.class, false);
        } else if (id == R.id.del_tv) {
            CommonUtils.startActivity(this, DelTrendActivity.class, false);
        }
    }

    @Override
    public void showToast(String tag) {

    }

    @Override
    public void showHint(String tag) {

    }

    @Override
    public void showConfirmDialog(String tag, String code, String msg) {

    }

    @Override
    public void postEvent(String tag, Object data) {

    }
}
