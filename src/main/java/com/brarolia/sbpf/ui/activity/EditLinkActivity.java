/*
 * Form for adding a link, or for editing one passed in as a serialized "bean" extra, with a name
 * field and a URL field. The save button is enabled and recoloured only while both trimmed fields
 * are non-empty. An Rx stream that combines the two text-change streams drives this and ends on
 * destroy. Saving sends link_name and url, plus the id when editing, through the link presenter.
 * Its success callback shows a toast, posts bus code 183 and closes the screen.
 */
package com.brarolia.sbpf.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.bean.WsUrlSearchBean2;
import com.brarolia.sbpf.http.ResponseTransformer;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.image.ToastUtils;
import com.brarolia.sbpf.presenter.LinkSavePresenter;
import com.brarolia.sbpf.rxbus.RxBus;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.brarolia.sbpf.ui.widget.PublicTitle;
import com.brarolia.sbpf.base.CommonActivity;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class EditLinkActivity extends CommonActivity {
    PublicTitle titleBar;
    EditText nameEt;
    EditText linkEt;
    TextView saveTv;
    LinearLayout contentLayout;
    ImageView clearIv;
    String presenterTag="AddLinkPresenter";
    LinkSavePresenter linkPresenter;
    /**
     * Null means the screen is adding a new link rather than editing one.
     */
    WsUrlSearchBean2 linkBean;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_link;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    @Override
    public void showToast(String tag) {
    }

    @Override
    public void showConfirmDialog(String tag, String code, String message) {

    }

    @Override
    public void showHint(String tag) {
    }

    @Override
    public void onItemClick(View v, Object obj) {
        if(v.getId()==R.id.public_title_left){
            finish();
        } else if(v.getId()==R.id.save_tv){
            Map<String ,String> stringMap=new HashMap<>();
            stringMap.put("link_name",nameEt.getText().toString().trim());
            stringMap.put("url",linkEt.getText().toString().trim());
            // Only edit mode adds the id; a new link is sent without one.
            if(linkBean!=null){
                stringMap.put("id",linkBean.getId());
            }
            linkPresenter.saveLink(stringMap);
        } else if(v.getId()==R.id.clear_iv){
            // Clears only the name field, not the URL.
            nameEt.setText("");
        }
    }

    @Override
    public void postEvent(String tag, Object bean) {
        ToastUtils.show("保存成功");
        RxBus.getDefault().post(183,"");
        finish();
    }

    @Override
    public void initView() {
        // A missing extra leaves linkBean null, and the screen stays in add mode with empty
        // fields.
        linkBean=(WsUrlSearchBean2) getIntent().getSerializableExtra("bean");
        if(linkBean!=null){
            titleBar.setTitleTv("编辑链接");
            nameEt.setText(linkBean.getLink_name());
            linkEt.setText(linkBean.getUrl());
        } else {
            titleBar.setTitleTv("添加链接");
        }
        linkPresenter=new LinkSavePresenter(presenterTag,this);
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(),this);
        ClickUtils.setOnClick(saveTv,this);
        ClickUtils.setOnClick(clearIv,this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titleBar=findViewById(R.id.public_title_fl);
        nameEt=findViewById(R.id.name_et);
        linkEt=findViewById(R.id.link_et);
        saveTv=findViewById(R.id.save_tv);
        clearIv=findViewById(R.id.clear_iv);
        contentLayout=findViewById(R.id.content_rl);
        ShapeUtil.setShapeBackground(contentLayout, 0.0F, 0, 6, R.color.color_ffffff);
        // 当有数据的时候 可以点击
        Observable.combineLatest(RxTextView.textChanges(nameEt), RxTextView.textChanges(linkEt), new BiFunction<CharSequence, CharSequence, Boolean>() {
            @Override
            public Boolean apply(CharSequence charSequence, CharSequence charSequence2) {
                // Reads and trims the EditTexts directly rather than using the emitted values, so
                // input of only spaces keeps the button disabled. RxTextView emits the current
                // text when subscribed, so combineLatest sets the button state right away.
                return !TextUtils.isEmpty(nameEt.getText().toString().trim()) && !TextUtils.isEmpty(linkEt.getText().toString().trim());
            }
        }).compose(this.bindUntilEvent(ActivityEvent.DESTROY)).compose(new ResponseTransformer<>()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                // True enables the button with white text on the green shape; false disables it
                // with the faint text and grey shape.
                if (aBoolean) {
                    saveTv.setEnabled(true);
                    saveTv.setTextColor(getResources().getColor(R.color.color_ffffff));
                    ShapeUtil.setShapeBackground(saveTv, 0.0F, 0, 6, R.color.color_07c785);
                } else {
                    saveTv.setEnabled(false);
                    saveTv.setTextColor(getResources().getColor(R.color.color_20000000));
                    ShapeUtil.setShapeBackground(saveTv, 0.0F, 0, 6, R.color.color_f2f2f2);
                }
            }
        });
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon appears with any name text. INVISIBLE rather than GONE keeps its
                // layout space when hidden.
                if (s.toString().length() > 0) {
                    clearIv.setVisibility(View.VISIBLE);
                } else {
                    clearIv.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
