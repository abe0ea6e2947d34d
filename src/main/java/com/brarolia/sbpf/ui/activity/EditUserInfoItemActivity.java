/*
 * Lets the user edit one profile field, chosen by the integer "type" extra, and save it through
 * EditMerchantDataRequest. initData builds the request and finds the title bar, input and clear
 * icon. initListener, which relies on those views, then wires the clicks, reads the extras and
 * sets the title, line mode and input limits for that field. Tapping save checks the text and
 * sends it under one key. When the request reports back under presenterTag, postEvent copies the
 * same text into the cached UserInfo, posts RxBus event 160 and closes the screen.
 */
package com.brarolia.sbpf.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.base.CommonActivity;
import com.brarolia.sbpf.bean.UserInfo;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.ClipboardUtils;
import com.brarolia.sbpf.image.InputFilterUtils;
import com.brarolia.sbpf.image.ScreenUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.image.ToastUtils;
import com.brarolia.sbpf.presenter.EditMerchantDataRequest;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.ui.widget.PublicTitle;

import java.util.HashMap;
import java.util.Map;

public class EditUserInfoItemActivity  extends CommonActivity{


    /**
     * Created in initData with presenterTag, so its results and errors come back through postEvent
     * and showConfirmDialog under that tag.
     */
    EditMerchantDataRequest presenter;
    /**
     * Routing key compared in postEvent; only an event carrying exactly this tag counts as a
     * successful save.
     */
    String presenterTag = "prefect";

    PublicTitle titleBar;
    EditText contentEt;
    ImageView clearIv;

    /**1昵称，2联系电话，3微信号，4QQ号，5签名*/
    int type = 0;



    /**
     * Set only on success to the cached UserInfo, which is updated and written back; it is not
     * read before that.
     */
    private UserInfo userInfo;

    /**
     * Starting text from the "content" extra; it is put into the input as the last step of
     * initListener.
     */
    String content;



    /**
     * Dispatches on the clicked view's id: the back arrow closes the screen, the save text
     * submits, and the clear icon empties the input.
     */
    @Override
    public void onItemClick(View v, Object d) {
        int vId = v.getId();
        if (R.id.public_title_left == vId)
            finish();
        //提交
        else if (R.id.public_title_right == vId){
            // Blank or whitespace-only input is rejected before any request, so a value of only
            // spaces shows a prompt instead of being saved.
            if (TextUtils.isEmpty(contentEt.getText().toString().trim())){
                ToastUtils.show("请填写");
                return;
            }

            //昵称， 联系电话，微信号，qq号, 签名
            Map<String, String> params = new HashMap<>();

            // One key goes into the map, chosen by type, with the trimmed text as the value; for
            // example, type 3 with " abc " sends wx=abc.
            if (type == 1 ){
                params.put("nickname",contentEt.getText().toString().trim());
            }else if (type == 2  ){
                // Only the phone number gets a format check; when it fails, nothing is sent.
                if (!ClipboardUtils.isMobile(contentEt.getText().toString().trim())){
                    ToastUtils.show("手机号码格式不正确");
                    return;
                }
                params.put("tel",contentEt.getText().toString().trim());
            }else if (type == 3  ){
                params.put("wx",contentEt.getText().toString().trim());
            }else if (type == 4  ){
                params.put("qq",contentEt.getText().toString().trim());
            }else if (type == 5  ){
                params.put("sign",contentEt.getText().toString().trim());
            }
            presenter.fetch(params);
        }else if (R.id.clear_iv == vId){
            // Clearing runs the text watcher, which then disables save and hides this icon.
            contentEt.setText("");
        }
    }

    /**
     * Any failure reported by the request is shown as a toast of its description, and the screen
     * stays open.
     */
    @Override
    public void showConfirmDialog(String tag, String code, String desc) {
        ToastUtils.show(desc);
    }

    @Override
    public void postEvent(String tag, Object result) {
        // Re-reads the input instead of keeping the value that was sent, then stores it in the
        // cached profile field that matches type, so the app-wide UserInfo reflects the edit.
        if (TextUtils.equals(presenterTag, tag)){

            ToastUtils.show("保存成功");
            userInfo = AMTApplication.getUserInfo();

            if (type == 1 ){
                userInfo.setMerchant_nickname(contentEt.getText().toString().trim());
            }else if (type == 2   ){
                userInfo.setMerchant_tel(contentEt.getText().toString().trim());
            }else if (type == 3   ){
                userInfo.setMerchant_wx(contentEt.getText().toString().trim());
            }else if (type == 4   ){
                userInfo.setMerchant_qq(contentEt.getText().toString().trim());
            }else if (type == 5  ){
                userInfo.setMerchant_sign(contentEt.getText().toString().trim());
            }
            AMTApplication.setUserInfo(userInfo);
            // Event 160 with an empty payload tells RxBus subscribers the profile changed; it is
            // posted after the updated UserInfo has been written back.
            RxBus.getDefault().post(160,"");
            finish();
        }
    }

    @Override
    public void showToast(String tag) {

    }

    @Override
    public void showHint(String tag) {

    }

    @Override
    public void initListener() {
        // The back arrow, save text and clear icon all route to onItemClick; these views must
        // already have been found in initData.
        ClickUtils.setOnClick(titleBar.getLeftIv() , this);
        ClickUtils.setOnClick(titleBar.getRightTv() , this);
        ClickUtils.setOnClick(clearIv, this);
        // Registered before the starting text is set at the end of this method, so that setText
        // also runs the watcher and gives save its enabled or disabled look from the start.
        contentEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-blank text enables save with white text on a red background; blank text
                // disables it in grey and hides the clear icon. The signature field (type 5) never
                // shows the clear icon.
                if(contentEt.getText().toString().trim().length()>0){
                    titleBar.getRightTv().setEnabled(true);
                    titleBar.getRightTv().setTextColor(EditUserInfoItemActivity.this.getResources().getColor(R.color.color_ffffff));
                    ShapeUtil.setShapeBackground(titleBar.getRightTv() , 0f,0 , 3 , R.color.color_f44c4c );
                    if(type != 5){
                        clearIv.setVisibility(View.VISIBLE);
                    }
                }else{
                    titleBar.getRightTv().setEnabled(false);
                    titleBar.getRightTv().setTextColor(EditUserInfoItemActivity.this.getResources().getColor(R.color.color_ababab));
                    ShapeUtil.setShapeBackground(titleBar.getRightTv() , 0f,0 , 3 , R.color.color_dfdfdf );
                    clearIv.setVisibility(View.GONE);
                }
            }
        });
        Intent intent = getIntent();
        // A missing extra gives 0, which matches no branch below, so the default title stays and
        // no input limit is set.
        type = intent.getIntExtra("type" , 0);
        content = intent.getStringExtra("content");

        if (type == 1 ){
            contentEt.setSingleLine(true);
            titleBar.setTitleTv("昵称");
            // setFilters replaces any existing filters and caps the nickname at 20 characters; the
            // signature branch below caps it at 100 the same way.
            contentEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        }else if (type == 2  ){
            contentEt.setSingleLine(true);
            titleBar.setTitleTv("联系电话");
            // The phone and QQ fields both take their allowed characters from phone_limit, passing
            // 11 and 12 respectively; WeChat uses wx_limit and passes 32.
            char[] acceptedChars = getString(R.string.phone_limit).toCharArray();
            InputFilterUtils.setInputFilter(contentEt,11,acceptedChars,InputType.TYPE_CLASS_NUMBER,false);
        }else if (type == 3  ){
            contentEt.setSingleLine(true);
            titleBar.setTitleTv("微信号");
            char[] acceptedChars = getString(R.string.wx_limit).toCharArray();
            InputFilterUtils.setInputFilter(contentEt,32,acceptedChars,InputType.TYPE_CLASS_NUMBER,false);
        }else if (type == 4  ){
            contentEt.setSingleLine(true);
            titleBar.setTitleTv("QQ号");
            char[] acceptedChars = getString(R.string.phone_limit).toCharArray();
            InputFilterUtils.setInputFilter(contentEt,12,acceptedChars,InputType.TYPE_CLASS_NUMBER,false);
        }else if (type == 5  ){
            titleBar.setTitleTv("签名");
            // The signature stays multi-line with room for at least three lines, and its clear
            // icon starts hidden.
            clearIv.setVisibility(View.GONE);
            contentEt.setMinLines(3);
            contentEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        }
        contentEt.setText(content);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The request must exist before any save click. The title bar's right text becomes the
        // save button here, and the text watcher styles it later.
        presenter = new EditMerchantDataRequest(presenterTag, this);
        titleBar = findViewById(R.id.public_title_fl);
        contentEt = findViewById(R.id.et);
        clearIv = findViewById(R.id.clear_iv);
        titleBar.setRightText(View.VISIBLE, "保存");
        titleBar.getRightTv().setTextSize(13);
        titleBar.getRightTv().setPadding(ScreenUtils.dp2px(12f),ScreenUtils.dp2px(6f),ScreenUtils.dp2px(12f),ScreenUtils.dp2px(6f));


    }



    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_userinfo_item;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }
}
