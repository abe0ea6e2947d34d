/*
 * Screen that checks a phone number with a six-character verification code and then either links
 * that number to the logged-in account (type 0) or replaces the account's number in two steps (any
 * other type). initData reads the type extra and finds the views, and initView attaches input
 * listeners that format the number and enable the buttons. onItemClick sends requests through
 * presenter objects that carry string tags, and postEvent sorts the results by tag. A sent code
 * starts a 60-second countdown, while a finished bind or replace updates the cached UserInfo
 * mobile and closes the screen. The counting flag is shared by the countdown and the phone
 * listeners, so typing cannot re-enable the get-code button while the timer runs.
 */
package com.brarolia.sbpf.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.bean.UserInfo;
import com.brarolia.sbpf.http.ResponseTransformer;
import com.brarolia.sbpf.presenter.GetCodeRequest;
import com.brarolia.sbpf.presenter.ReplacePhoneRequest;
import com.brarolia.sbpf.presenter.WxBindPhonePresenter;
import com.brarolia.sbpf.image.CommonUtils;
import com.brarolia.sbpf.image.KeyboardUtils;
import com.brarolia.sbpf.image.ClipboardUtils;
import com.brarolia.sbpf.image.ToastUtils;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.rxbus.RxBus;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.brarolia.sbpf.ui.widget.PublicTitle;
import com.brarolia.sbpf.base.CommonActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BindPhoneActivity extends CommonActivity {

    PublicTitle titleBar;
    EditText phoneEt;
    EditText codeEt;
    TextView getCodeTv;
    ImageView clearIv;
    TextView loginTv;

    GetCodeRequest sendCodePresenter;
    /**
     * Tag passed to the code request and compared in postEvent, so its success starts the
     * countdown.
     */
    String getCodeTag = "getCode";
    /**
     * Kept so cancelCountDown can stop the timer when the replace flow moves from step 0 to step
     * 1.
     */
    Disposable countDownDisposable;
    /**
     * phone and code hold the number and code entered for binding or in replace step 0; newPhone
     * and newCode hold the step-1 entries, and the replace request sends all four.
     */
    String phone,code,newPhone,newCode;
    WxBindPhonePresenter wxBindPresenter;
    String wxBindTag = "wxBindPhone";
    private UserInfo userInfo;
    /**
     * Read from the intent extra "type" in initData and defaults to 0 when the extra is absent;
     * every non-zero value takes the replace path.
     */
    int type = 0;//0是登陆绑定手机号，1是替换手机号

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    /**
     * Used only when type is non-zero and never set back to 0, so once step 1 is reached every
     * confirm click sends the replace request.
     */
    int step = 0;//用户替换手机号的时候第几部
    String replacePresenterTag = "ReplaceBindPhonePresenter";
    ReplacePhoneRequest changePhonePresenter;

    /**
     * titleBar and the views are assigned only in initData, so this must run after initData or
     * titleBar.getLeftIv() throws a NullPointerException.
     */
    @Override
    public void initListener() {
        ClickUtils.setOnClick(getCodeTv,this);
        ClickUtils.setOnClick(loginTv,this);
        ClickUtils.setOnClick(clearIv,this);
        ClickUtils.setOnClick(titleBar.getLeftIv(),this);
    }

    @Override
    public void initData(Bundle bd) {
        type = getIntent().getIntExtra("type",0);
        userInfo = AMTApplication.getUserInfo();
        titleBar = findViewById(R.id.public_title_fl);
        phoneEt = findViewById(R.id.activity_login_mobile_et);
        codeEt = findViewById(R.id.activity_login_getcode_et);
        getCodeTv = findViewById(R.id.activity_login_getcode_tv);
        loginTv = findViewById(R.id.login_tv);
        clearIv = findViewById(R.id.activity_login_clear_iv);
        // Only the title and button text differ between the modes; the same fields and listeners
        // serve both.
        if(type == 0){
            //如果是微信登录后需要绑定手机号
            titleBar.setTitleTv("绑定手机");
            loginTv.setText("确定");
        }else{
            //用户替换新手机号
            titleBar.setTitleTv("当前手机验证");
            loginTv.setText("下一步");
        }
    }

    @Override
    public void initView() {
        initInputListeners();
    }

    @Override
    public void onItemClick(View view,Object obj) {
        // Hides the keyboard before any click is handled, whatever the view.
        KeyboardUtils.hideKeyboard(phoneEt);
        int vId = view.getId();
        if(vId == R.id.public_title_left){
            finish();
        }else if(vId == R.id.activity_login_clear_iv){
            phoneEt.setText("");
        }else if (vId == R.id.back_iv) {
            finish();
        } else if (vId == R.id.activity_login_getcode_tv) {
            // Created lazily once and reused for every later code request on this screen.
            if (sendCodePresenter == null) {
                sendCodePresenter = new GetCodeRequest(getCodeTag, this);
            }
            // Only the second argument differs between modes: "4" when binding and "5" when
            // replacing.
            if(type == 0){
                // Spaces are stripped because the text watcher inserts display separators, e.g.
                // "123 4567 8901" is sent as "12345678901".
                String phonestr = phoneEt.getText().toString().replaceAll(" ", "");
                sendCodePresenter.getCode(phonestr, "4");
            }else{
                String phonestr = phoneEt.getText().toString().replaceAll(" ", "");
                sendCodePresenter.getCode(phonestr, "5");
            }
        } else if (vId == R.id.login_tv) {
            // The bind request sends the stripped number, the code and the unionid of the cached
            // user.
            if(type == 0){//绑定手机号
                phone = phoneEt.getText().toString().replaceAll(" ", "");
                code = codeEt.getText().toString();
                wxBindPresenter = new WxBindPhonePresenter(wxBindTag,this);
                Map<String,String> params = new HashMap<>();
                params.put("phone",phone);
                params.put("code",code);
                params.put("unionid", AMTApplication.getUserInfo().getUnionid());
                wxBindPresenter.bindPhone(params);
            }else{//替换手机号
                // Step 0 makes no server call; it only saves the current number and code, which
                // are checked later inside the single replace request.
                if(step == 0){
                    phone = phoneEt.getText().toString().replaceAll(" ", "");
                    code = codeEt.getText().toString();
                    step = 1;
                    titleBar.setTitleTv("更换手机号");
                    loginTv.setText("确认更换");
                    // The fields are cleared while counting is still true, so the phone listeners
                    // leave the button alone; the lines below then set its idle, disabled state.
                    phoneEt.setText("");
                    codeEt.setText("");
                    //停止计时
                    cancelCountDown();
                    getCodeTv.setEnabled(false);
                    counting = false;
                    getCodeTv.setTextColor(CommonUtils.getColorCompat(R.color.color_959595));
                    getCodeTv.setText(R.string.login_getcode);
                }else{
                    //更换手机号
                    newPhone = phoneEt.getText().toString().replaceAll(" ", "");
                    newCode = codeEt.getText().toString();
                    // A new request object is created for each submission, and its tag routes the
                    // result to postEvent.
                    changePhonePresenter = new ReplacePhoneRequest(replacePresenterTag,this);
                    Map<String,String> params = new HashMap<>();
                    params.put("phone",phone);
                    params.put("code",code);
                    params.put("new_phone",newPhone);
                    params.put("new_code",newCode);
                    changePhonePresenter.replacePhone(params);
                }
            }
        } else if (vId == R.id.public_title_left) {
            this.finish();
        }
    }

    /**
     * Used as the loading indicator: it shows the loading dialog with the loading hint, and
     * showHint dismisses it.
     */
    @Override
    public void showToast(String text) {
        showLoadingDialog(R.string.loading_hint,true);
    }

    /**
     * Error text is shown only while the activity is not finishing, so no toast appears for a
     * closing screen.
     */
    @Override
    public void showConfirmDialog(String tag, String errCode, String text) {
        if(!isFinishing()){
            showToastText(text);
        }
    }

    @Override
    public void showHint(String tag) {
        dismissLoadingDialog();
    }

    /**
     * Results arrive tagged. A code success starts the countdown. A bind or replace success stores
     * the new mobile in the cached UserInfo (phone for binding, newPhone for replacing), closes
     * the screen and posts RxBus code 25 with an empty payload.
     */
    @Override
    public void postEvent(String tag, Object data) {
        if(!isFinishing()){
            if (TextUtils.equals(getCodeTag, tag)) {
                showToastResource(R.string.login_getcode_suc);
                startCountDown();
            }else if(TextUtils.equals(wxBindTag,tag) || TextUtils.equals(replacePresenterTag,tag)){
                if(type == 0){
                    UserInfo old = AMTApplication.getUserInfo();
                    old.setMobile(phone);
                    AMTApplication.setUserInfo(old);
                    ToastUtils.show("手机号绑定成功");
                }else{
                    ToastUtils.show("手机号更换成功");
                    UserInfo old = AMTApplication.getUserInfo();
                    old.setMobile(newPhone);
                    AMTApplication.setUserInfo(old);
                }
                    finish();
                    RxBus.getDefault().post(25,"");
            }
        }
    }

    /**
     * Attaches one formatting watcher and four Rx subscriptions. Each subscription lasts until
     * DESTROY.
     */
    public void initInputListeners() {

        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // index is the text length after the edit, and count is the number of characters
                // just inserted. Typing the 4th digit turns "1234" into "123 4", and typing the
                // 9th character turns "123 45678" into "123 4567 8". Deleting back to length 4 or
                // 9 leaves a trailing space ("123 " or "123 4567 "), which is cut off. The nested
                // setText calls re-enter this method with lengths 5, 10, 3 or 8, so they do not
                // loop.
                int index = s.toString().length();
                if (count == 0) {
                    if (index == 4) {
                        phoneEt.setText(s.subSequence(0, index - 1)); //回退显示文字
                    }
                    if (index == 9) {
                        phoneEt.setText(s.subSequence(0, index - 1));
                    }
                }
                if (count == 1) {
                    if (index == 4) {
                        String a = s.subSequence(0, index - 1).toString();
                        String b = s.subSequence(index - 1, index).toString();
                        phoneEt.setText(a + " " + b);
                    }
                    if (index == 9) {
                        String a = s.subSequence(0, index - 1).toString();
                        String b = s.subSequence(index - 1, index).toString();
                        phoneEt.setText(a + " " + b);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Moves the cursor to the end after every change, including the setText rewrites
                // above, so typing continues after an inserted space.
                phoneEt.setSelection((phoneEt.getText().toString()).length());
            }
        });

        //手机号编辑框状态监听
        Observable<CharSequence> phoneChangeOb = RxTextView.textChanges(phoneEt);
        //验证码编辑框状态监听
        Observable<CharSequence> codeChangeOb = RxTextView.textChanges(codeEt);

        // RxTextView.textChanges emits the current text on subscribe, so the bold state, clear
        // icon and button state are correct from the start.
        phoneChangeOb.compose(this.<CharSequence>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence charSequence) throws Exception {

                        if (charSequence.length() > 0) {
                            phoneEt.getPaint().setFakeBoldText(true);
                            clearIv.setVisibility(View.VISIBLE);
                        } else {
                            phoneEt.getPaint().setFakeBoldText(false);
                            clearIv.setVisibility(View.GONE);
                        }
                        // While the countdown runs, changes must not call setGetCodeEnabled,
                        // because that would replace the countdown text with the get-code label.
                        if (!counting) {
                            if (ClipboardUtils.isMobile(charSequence.toString().replaceAll(" ", ""))) {
                                setGetCodeEnabled(true);
                            } else {
                                setGetCodeEnabled(false);
                            }
                        }
                    }
                });

        codeChangeOb.compose(this.<CharSequence>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence charSequence) throws Exception {
                        if (charSequence.length() > 0) {
                            codeEt.getPaint().setFakeBoldText(true);
                        } else {
                            codeEt.getPaint().setFakeBoldText(false);
                        }
                    }
                });

        phoneChangeOb.compose(this.<CharSequence>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence charSequence) throws Exception {
                        if (!counting) {
                            if (ClipboardUtils.isMobile(charSequence.toString().replaceAll(" ", ""))) {
                                setGetCodeEnabled(true);
                            } else {
                                setGetCodeEnabled(false);
                            }
                        }
                    }
                });

        //根据手机号编辑框和验证码编辑框状态判断是否可登录
        Observable.combineLatest(phoneChangeOb, codeChangeOb, new BiFunction<CharSequence, CharSequence, Boolean>() {
            // The confirm button is enabled only when the stripped number passes isMobile and the
            // code is exactly 6 characters, e.g. a valid number with "12345" stays disabled.
            // combineLatest emits from the start because both sources emit their initial text.
            @Override
            public Boolean apply(@NonNull CharSequence phoneCharSequence, @NonNull CharSequence passwordCharSequence) throws Exception {

                return ClipboardUtils.isMobile(phoneCharSequence.toString().replaceAll(" ", "")) && passwordCharSequence.toString().length() == 6;
            }
        }).compose(this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
                .compose(new ResponseTransformer<Boolean>())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (aBoolean) {
                            loginTv.setEnabled(true);
                            // The enabled style uses the solid color; the disabled branch below
                            // uses the 50% transparent variant.
                            ShapeUtil.setShapeBackground(loginTv, 0, 0, 50, R.color.color_1d1d1d);
                        } else {
//                            1D1D1D  50%透明度
                            loginTv.setEnabled(false);
                            ShapeUtil.setShapeBackground(loginTv, 0, 0, 50, R.color.color_501d1d1d);
                        }
                    }
                });
    }


    /**
     * True while countdown ticks arrive. It is cleared by completion, by error or by the step-0
     * transition in onItemClick.
     */
    boolean counting = false;

    /**
     * interval starts at 0 and emits once per second, take(61) keeps values 0..60, and the map
     * turns them into 60..0. So the label shows 60 at once, 0 about 60 seconds later, and then
     * completes.
     */
    private void startCountDown() {
        countDownDisposable = Observable
                .interval(0, 1, TimeUnit.SECONDS)
                .compose(BindPhoneActivity.this.<Long>bindUntilEvent(ActivityEvent.DESTROY))
                .take(61)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(@NonNull Long aLong) throws Exception {
                        return 60 - aLong;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<Long>() {
                            @Override
                            public void accept(Long value) {
                                // Set on every tick rather than once before subscribing, so
                                // counting only turns true after the first emission reaches the
                                // main thread.
                                counting = true;
                                getCodeTv.setEnabled(false);
                                getCodeTv.setText(CommonUtils.getFormattedString(R.string.login_re_getcode, value));
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // On error or completion, the button returns to the enabled
                                // get-code state whether or not the current number is valid.
                                counting = false;
                                setGetCodeEnabled(true);
                            }
                        },
                        new Action() {
                            @Override
                            public void run() {
                                counting = false;
                                setGetCodeEnabled(true);
                            }
                        }
                );
    }

    /**
     * Does nothing if no timer exists or it is already disposed; nulling the field makes repeat
     * calls harmless.
     */
    private void cancelCountDown() {
        if (countDownDisposable != null && !countDownDisposable.isDisposed()) {
            countDownDisposable.dispose();
            countDownDisposable = null;
        }
    }

    /**
     * Sets the color and enabled state, and also resets the label to the get-code text, which is
     * how the countdown text is removed.
     */
    private void setGetCodeEnabled(boolean isEnabled) {
        getCodeTv.setEnabled(isEnabled);
        if (isEnabled){
            getCodeTv.setTextColor(CommonUtils.getColorCompat(R.color.color_0a63f6));
        }else {
            getCodeTv.setTextColor(CommonUtils.getColorCompat(R.color.color_959595));
        }
        getCodeTv.setText(R.string.login_getcode);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from RxBus before the base class teardown runs.
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
