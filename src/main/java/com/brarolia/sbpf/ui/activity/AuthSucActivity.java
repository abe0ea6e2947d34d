/*
 * Simple success screen, titled "提交成功", whose back arrow and single button both close the
 * activity.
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

public class AuthSucActivity extends CommonActivity {
    PublicTitle titleBar;
    TextView submitBtn;

    @Override
    public void onItemClick(View v, Object obj) {
        int id=v.getId();
        if(id==R.id.public_title_left){
            finish();
        }else if(id==R.id.btn){
            finish();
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

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_suc;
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
        ClickUtils.setOnClick(titleBar.getLeftIv(),this);
        ClickUtils.setOnClick(submitBtn,this);
    }

    /**
     * Binds the two views, gives the button a rounded background and sets the title. It must run
     * before initListener, which registers clicks on these views.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        titleBar=findViewById(R.id.public_title_fl);
        submitBtn=findViewById(R.id.btn);
        ShapeUtil.setShapeBackground(submitBtn,0.0F,0,6, R.color.color_f1f1f1);
        titleBar.setTitleTv("提交成功");

    }
}
