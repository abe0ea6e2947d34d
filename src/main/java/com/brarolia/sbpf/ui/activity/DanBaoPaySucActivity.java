/*
 * Shows a fixed payment-success screen with no request or event handling. initData finds the
 * title, result text and button, styles the button and sets both texts. Both the title's left view
 * and the button finish the activity. All other callbacks are left empty, so nothing arriving
 * through postEvent or the dialog callbacks changes what is shown.
 */
package com.brarolia.sbpf.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.base.CommonActivity;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.ui.widget.PublicTitle;

/**
 * 注  释：担保交易支付成功
 */

public class DanBaoPaySucActivity extends CommonActivity {

    PublicTitle publicTitle;
    TextView resultTv;
    TextView confirmBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_danbao_pay_suc;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    @Override
    public void onItemClick(View view, Object tag) {
        switch (view.getId()) {
            case R.id.public_title_left:
                finish();
                break;
            case R.id.btn:
                finish();
                break;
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

    }

    @Override
    public void postEvent(String tag, Object data) {

    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        // publicTitle and confirmBtn are assigned in initData; if it has not run first, these
        // calls throw NullPointerException.
        ClickUtils.setOnClick(publicTitle.getLeftIv(), this);
        ClickUtils.setOnClick(confirmBtn, this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        publicTitle = findViewById(R.id.public_title_fl);
        resultTv = findViewById(R.id.tv);
        confirmBtn = findViewById(R.id.btn);
        // The title and the result text are set to the same fixed string here, and nothing later
        // changes them.
        ShapeUtil.setShapeBackground(confirmBtn, 0f, 0, 6, R.color.color_f1f1f1);
        publicTitle.setTitleTv("支付成功");
        resultTv.setText("支付成功");
    }
}
