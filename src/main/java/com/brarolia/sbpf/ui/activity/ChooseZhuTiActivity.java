/*
 * Shows the personal and company authentication entries and colours them by the auth detail the
 * server returns. initData finds the views, registers with RxBus and fills the entry names and
 * hints from SpUtils; initView then requests the auth detail. A result reaches postEvent, which
 * picks the hint text, colours, icon and enabled entries from the detail's type and pass status.
 * An error reaches showConfirmDialog, which resets the hint. RxBus event code 224 repeats the
 * request, and onDestroy unregisters.
 */
package com.brarolia.sbpf.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.bean.AuthDetailBean;
import com.brarolia.sbpf.base.CommonActivity;
import com.brarolia.sbpf.dialog.MoreActionDialog;
import com.brarolia.sbpf.image.ActivityStack;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.CommonUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.image.SpUtils;
import com.brarolia.sbpf.presenter.AuthDetailPresenter;
import com.brarolia.sbpf.rxbus.EventThread;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.rxbus.RxSubscribe;

/**
 * 注  释：选择主体
 */

public class ChooseZhuTiActivity extends CommonActivity {
    AuthDetailPresenter authDetailPresenter;
    private AuthDetailBean authDetail;
    /**
     * Forwarded as the "isSubmit" extra to whichever auth screen is opened; each auth-detail
     * result sets it true and each error callback sets it false.
     */
    private boolean isSubmit = false;//是否已获取到认证详情
    /**
     * Passed to the presenter and compared in postEvent, so both uses must stay equal for results
     * to be shown.
     */
    String authDetailPresenterTag = "AuthDetailPresenter";

    RelativeLayout personalAuthLayout;
    RelativeLayout companyAuthLayout;
    TextView hintTv;
    TextView personalNameTv;
    TextView personalStatusTv;
    TextView personalHintTv;
    TextView companyNameTv;
    TextView companyStatusTv;
    TextView companyHintTv;
    ImageView backIv;
    ImageView closeIv;
    ImageView titleMoreIv;
    TextView titleTv;
    LinearLayout titleRightLl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_zhuti;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    @Override
    public void onItemClick(View view, Object tag) {
        int id = view.getId();
        if (id == R.id.q_rl) {
            Intent intent = new Intent(this, CompanyAuthActivity.class);
            intent.putExtra("isSubmit", isSubmit);
            startActivity(intent);
        } else if (id == R.id.p_rl) {
            Intent intent = new Intent(this, PersonalAuthActivity.class);
            intent.putExtra("isSubmit", isSubmit);
            startActivity(intent);
        }else if (id == R.id.close_iv) {
            ActivityStack.getInstance().finishActivity(WebViewActivity.class);
        } else if (id == R.id.back_iv) {
            finish();
        } else if (id == R.id.title_more_iv) {
            new MoreActionDialog(this).show();
        }
    }

    @Override
    public void showToast(String str) {

    }

    @Override
    public void showHint(String str) {

    }

    @Override
    public void showConfirmDialog(String tag, String code, String msg) {
        // Clearing isSubmit means the next auth screen opened gets false. The hint returns to its
        // default text and colours with no icon, while the entries' status texts, enabled states
        // and backgrounds stay as the last result left them.
        isSubmit = false;
        hintTv.setText("提示：提供服务前，请务必完成如下认证");
        hintTv.setTextColor(CommonUtils.getColorCompat(R.color.color_ff6619));
        hintTv.setBackgroundColor(CommonUtils.getColorCompat(R.color.color_ffeee6));
        hintTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    @Override
    public void postEvent(String tag, Object data) {
        // Any result with this tag sets isSubmit, even one whose pass status matches no branch.
        // Type 1 writes the personal entry's status and any other type writes the company entry's.
        // Pass status 1 enables both entries. Statuses 2 and 0 enable only the entry of the
        // detail's type and fill the other with color_f7f7f7.
        if (TextUtils.equals(authDetailPresenterTag, tag)) {
            authDetail = (AuthDetailBean) data;
            isSubmit = true;
            // Example: a detail with type 2 and pass status 0 takes the else branch. It writes the
            // in-review text to companyStatusTv in color_10aeff, enables companyAuthLayout, and
            // disables personalAuthLayout and greys it.
            if (authDetail.getType() == 1) {//个人认证条目展示
                if (authDetail.getPass_status() == 1) {
                    personalAuthLayout.setEnabled(true);
                    companyAuthLayout.setEnabled(true);
                    hintTv.setText("审核不通过，请重新提交");
                    personalStatusTv.setText("审核不通过");
                    personalStatusTv.setTextColor(CommonUtils.getColorCompat(R.color.color_fa5151));
                    hintTv.setTextColor(CommonUtils.getColorCompat(R.color.color_fa5151));
                    hintTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.auth_no, 0, 0, 0);
                    hintTv.setBackgroundColor(CommonUtils.getColorCompat(R.color.color_10fa5151));
                    // Both backgrounds are set again on every result, so a grey fill from an
                    // earlier result is replaced when the status changes.
                    ShapeUtil.setShapeBackground(personalAuthLayout, 0, 0, 8, R.color.color_ffffff);
                    ShapeUtil.setShapeBackground(companyAuthLayout, 0, 0, 8, R.color.color_ffffff);
                } else if (authDetail.getPass_status() == 2) {
                    personalAuthLayout.setEnabled(true);
                    companyAuthLayout.setEnabled(false);
                    hintTv.setText("审核通过");
                    personalStatusTv.setText("审核通过");
                    personalStatusTv.setTextColor(CommonUtils.getColorCompat(R.color.color_07c160));
                    hintTv.setTextColor(CommonUtils.getColorCompat(R.color.color_07c160));
                    hintTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.auth_suc, 0, 0, 0);
                    hintTv.setBackgroundColor(CommonUtils.getColorCompat(R.color.color_1007c160));
                    ShapeUtil.setShapeBackground(personalAuthLayout, 0, 0, 8, R.color.color_ffffff);
                    ShapeUtil.setShapeBackground(companyAuthLayout, 0, 0, 8, R.color.color_f7f7f7);
                } else if (authDetail.getPass_status() == 0) {
                    personalAuthLayout.setEnabled(true);
                    companyAuthLayout.setEnabled(false);
                    hintTv.setText("审核中");
                    personalStatusTv.setText("审核中");
                    personalStatusTv.setTextColor(CommonUtils.getColorCompat(R.color.color_10aeff));
                    hintTv.setTextColor(CommonUtils.getColorCompat(R.color.color_10aeff));
                    hintTv.setBackgroundColor(CommonUtils.getColorCompat(R.color.color_1010aeff));
                    hintTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.auth_wait, 0, 0, 0);
                    ShapeUtil.setShapeBackground(personalAuthLayout, 0, 0, 8, R.color.color_ffffff);
                    ShapeUtil.setShapeBackground(companyAuthLayout, 0, 0, 8, R.color.color_f7f7f7);
                }
            } else {//企业认证展示
                if (authDetail.getPass_status() == 1) {
                    personalAuthLayout.setEnabled(true);
                    companyAuthLayout.setEnabled(true);
                    hintTv.setText("审核不通过，请重新提交");
                    companyStatusTv.setText("审核不通过");
                    companyStatusTv.setTextColor(CommonUtils.getColorCompat(R.color.color_fa5151));
                    hintTv.setTextColor(CommonUtils.getColorCompat(R.color.color_fa5151));
                    hintTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.auth_no, 0, 0, 0);
                    hintTv.setBackgroundColor(CommonUtils.getColorCompat(R.color.color_10fa5151));
                    ShapeUtil.setShapeBackground(personalAuthLayout, 0, 0, 8, R.color.color_ffffff);
                    ShapeUtil.setShapeBackground(companyAuthLayout, 0, 0, 8, R.color.color_ffffff);
                } else if (authDetail.getPass_status() == 2) {
                    personalAuthLayout.setEnabled(false);
                    companyAuthLayout.setEnabled(true);
                    hintTv.setText("审核通过");
                    companyStatusTv.setText("审核通过");
                    companyStatusTv.setTextColor(CommonUtils.getColorCompat(R.color.color_07c160));
                    hintTv.setTextColor(CommonUtils.getColorCompat(R.color.color_07c160));
                    hintTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.auth_suc, 0, 0, 0);
                    hintTv.setBackgroundColor(CommonUtils.getColorCompat(R.color.color_1007c160));
                    ShapeUtil.setShapeBackground(personalAuthLayout, 0, 0, 8, R.color.color_f7f7f7);
                    ShapeUtil.setShapeBackground(companyAuthLayout, 0, 0, 8, R.color.color_ffffff);
                } else if (authDetail.getPass_status() == 0) {
                    personalAuthLayout.setEnabled(false);
                    companyAuthLayout.setEnabled(true);
                    hintTv.setText("审核中");
                    companyStatusTv.setText("审核中");
                    companyStatusTv.setTextColor(CommonUtils.getColorCompat(R.color.color_10aeff));
                    hintTv.setTextColor(CommonUtils.getColorCompat(R.color.color_10aeff));
                    hintTv.setBackgroundColor(CommonUtils.getColorCompat(R.color.color_1010aeff));
                    hintTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.auth_wait, 0, 0, 0);
                    ShapeUtil.setShapeBackground(personalAuthLayout, 0, 0, 8, R.color.color_f7f7f7);
                    ShapeUtil.setShapeBackground(companyAuthLayout, 0, 0, 8, R.color.color_ffffff);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the register call made in initData.
        RxBus.getDefault().unregister(this);
    }

    @RxSubscribe(code = 224, observeOnThread = EventThread.MAIN)
    public void refreshAuth(String tag) {
        authDetailPresenter = new AuthDetailPresenter(authDetailPresenterTag, this);
        authDetailPresenter.getAuthDetail();
    }

    @Override
    public void initView() {
        // postEvent and showConfirmDialog write to views assigned in initData, so those views must
        // be found before a result arrives.
        authDetailPresenter = new AuthDetailPresenter(authDetailPresenterTag, this);
        authDetailPresenter.getAuthDetail();
    }

    @Override
    public void initListener() {
        // These views' ids are the ones onItemClick compares against.
        ClickUtils.setOnClick(personalAuthLayout, this);
        ClickUtils.setOnClick(companyAuthLayout, this);
        ClickUtils.setOnClick(backIv, this);
        ClickUtils.setOnClick(closeIv, this);
        ClickUtils.setOnClick(titleMoreIv, this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // 沉浸式状态栏
        applyStatusBar(true, true, findViewById(R.id.vStatusBar));
        //注册
        RxBus.getDefault().register(this);

        personalAuthLayout = findViewById(R.id.p_rl);
        companyAuthLayout = findViewById(R.id.q_rl);
        hintTv = findViewById(R.id.hint_tv);
        personalNameTv = findViewById(R.id.p_name);
        personalStatusTv = findViewById(R.id.p_status);
        personalHintTv = findViewById(R.id.p_hint);
        companyNameTv = findViewById(R.id.q_name);
        companyStatusTv = findViewById(R.id.q_status);
        companyHintTv = findViewById(R.id.q_hint);
        backIv = findViewById(R.id.back_iv);
        closeIv = findViewById(R.id.close_iv);
        titleMoreIv = findViewById(R.id.title_more_iv);
        titleTv = findViewById(R.id.title_tv);
        titleRightLl = findViewById(R.id.title_right_ll);
        titleTv.setText("选择主体类型");
        ShapeUtil.setShapeBackground(titleRightLl, 1f, R.color.color_20969696,
                25, R.color.color_ffffff);
        ShapeUtil.setShapeBackground(personalAuthLayout, 0, 0, 8, R.color.color_ffffff);
        ShapeUtil.setShapeBackground(companyAuthLayout, 0, 0, 8, R.color.color_ffffff);
        // Each stored value is cast to CharSequence, so a key must hold a String or be absent, in
        // which case the "" default shows empty text.
        personalNameTv.setText((CharSequence) SpUtils.get("KEY_PERSONAL_TITLE", ""));
        personalHintTv.setText((CharSequence) SpUtils.get("KEY_PERSONAL_HINT", ""));
        companyNameTv.setText((CharSequence) SpUtils.get("KEY_COMPANY_TITLE", ""));
        companyHintTv.setText((CharSequence) SpUtils.get("KEY_COMPANY_HINT", ""));
    }
}
