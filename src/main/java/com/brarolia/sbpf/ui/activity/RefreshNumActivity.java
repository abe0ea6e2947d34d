/*
 * Reuses the parent's request and loading flow on its own layout, overriding both hooks so only
 * the total and monthly refresh counts are bound and shown.
 */
package com.brarolia.sbpf.ui.activity;

import android.widget.TextView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.bean.PublishAndRefreshBean;

/**
 * 刷新数：累计和本月的刷新条数（同发布数页面，显示刷新的两项）
 */
public class RefreshNumActivity extends PublishNumActivity {

    TextView refreshTv, monthRefreshTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refresh_num;
    }

    @Override
    protected void initNumberViews() {
        refreshTv = findViewById(R.id.refresh_tv);
        monthRefreshTv = findViewById(R.id.month_refresh_tv);
        titleBar.setTitleTv("刷新数");
    }

    @Override
    protected void showNumbers(PublishAndRefreshBean bean) {
        refreshTv.setText("" + bean.getRefresh_number());
        monthRefreshTv.setText("" + bean.getMonth_refresh_number());
    }
}
