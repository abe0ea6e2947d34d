/*
 * Shows four counters, the total and this month's releases and draws, fetched once when the screen
 * starts. initData binds the title bar and calls initNumberViews. initView builds the request with
 * this activity and numberTag and sends it, and postEvent hands a matching result to showNumbers.
 * initNumberViews and showNumbers are the hooks a subclass overrides to show other fields of the
 * same result.
 */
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
 * 发布数：累计和本月的发布、被抽取条数
 */
public class PublishNumActivity extends CommonActivity {

    PublicTitle titleBar;
    TextView releaseTv, monthReleaseTv, drawTv, monthDrawTv;

    GetMerchantReleaseNumberRequest numberPresenter;
    /**
     * Tag given to the request and compared in postEvent; results under any other tag are ignored.
     */
    String numberTag = "MerchantReleaseNumberPresenter";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish_num;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.public_title_fl);
        // Runs after titleBar is assigned, because the overridable initNumberViews sets the title
        // through it.
        initNumberViews();
    }

    /** 找到数字的控件并设置标题 */
    protected void initNumberViews() {
        releaseTv = findViewById(R.id.release_tv);
        monthReleaseTv = findViewById(R.id.month_release_tv);
        drawTv = findViewById(R.id.draw_tv);
        monthDrawTv = findViewById(R.id.month_draw_tv);
        titleBar.setTitleTv("发布数");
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

    /**
     * showToast and showHint open and close the loading dialog, and showConfirmDialog toasts the
     * message.
     */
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
            // The cast assumes data under this tag is a PublishAndRefreshBean.
            showNumbers((PublishAndRefreshBean) data);
        }
    }

    protected void showNumbers(PublishAndRefreshBean bean) {
        // Concatenating with an empty string passes each value as text; an int passed alone would
        // select the resource-id overload of setText.
        releaseTv.setText("" + bean.getRelease_number());
        monthReleaseTv.setText("" + bean.getMonth_release_number());
        drawTv.setText("" + bean.getDraw_number());
        monthDrawTv.setText("" + bean.getMonth_draw_number());
    }
}
