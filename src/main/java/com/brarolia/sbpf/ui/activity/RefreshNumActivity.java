package com.brarolia.sbpf.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.base.CommonActivity;
import com.brarolia.sbpf.bean.PublishAndRefreshBean;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.ToastUtils;
import com.brarolia.sbpf.presenter.GetMerchantReleaseNumberRequest;
import com.brarolia.sbpf.ui.widget.PublicTitle;

/**
 * 刷新数：累计和本月的刷新条数
 */
public class RefreshNumActivity extends CommonActivity {

    PublicTitle titleBar;
    TextView refreshTv, monthRefreshTv;

    GetMerchantReleaseNumberRequest numberPresenter;
    String numberTag = "MerchantReleaseNumberPresenter";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refresh_num;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.public_title_fl);
        refreshTv = findViewById(R.id.refresh_tv);
        monthRefreshTv = findViewById(R.id.month_refresh_tv);
        titleBar.setTitleTv("刷新数");
    }

    @Override
    public void initView() {
        numberPresenter = new GetMerchantReleaseNumberRequest(numberTag, this);
        numberPresenter.getMerchantReleaseNumber();
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
    }

    @Override
    public void onItemClick(View v, Object data) {
        if (v.getId() == R.id.public_title_left) {
            finish();
        }
    }

    @Override
    public void showToast(String tag) {
        showLoadingDialog(R.string.loading_hint, true);
    }

    @Override
    public void showHint(String tag) {
        dismissLoadingDialog();
    }

    @Override
    public void showConfirmDialog(String tag, String code, String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void postEvent(String tag, Object data) {
        if (TextUtils.equals(numberTag, tag)) {
            PublishAndRefreshBean bean = (PublishAndRefreshBean) data;
            refreshTv.setText("" + bean.getRefresh_number());
            monthRefreshTv.setText("" + bean.getMonth_refresh_number());
        }
    }
}
