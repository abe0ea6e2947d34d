/*
 * Lets the user reset, change or set a password with a phone number, an SMS code and a new
 * password typed twice, depending on the "type" intent extra. initData binds views and disables
 * the submit button, and initView sets the titles and calls initInputWatchers. Those watchers
 * format the phone number, toggle bold text and the clear icon, and enable submit only when all
 * four fields pass the ClipboardUtils checks. Code requests and submissions go through two lazily
 * created presenters whose results return to postEvent by tag. A code success starts a 60-second
 * countdown; while it runs, the counting flag stops the phone watcher from re-enabling the code
 * button.
 */
package com.brarolia.sbpf.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.base.CommonActivity;
import com.brarolia.sbpf.http.ResponseTransformer;
import com.brarolia.sbpf.image.ClipboardUtils;
import com.brarolia.sbpf.image.CommonUtils;
import com.brarolia.sbpf.image.EncryptUtil;
import com.brarolia.sbpf.image.InputFilterUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.image.SpUtils;
import com.brarolia.sbpf.image.StatusBarUtil;
import com.brarolia.sbpf.image.ToastUtils;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.presenter.GetCodeRequest;
import com.brarolia.sbpf.presenter.ModifyPasswordPresenter;
import com.brarolia.sbpf.rxbus.RxBus;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.brarolia.sbpf.ui.widget.PublicTitle;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function4;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PasswordActivity extends CommonActivity {

    PublicTitle titleBar;
    EditText codeEt;
    EditText mobileEt;
    EditText passwordEt;
    EditText password2Et;

    TextView getCodeTv;

    TextView loginTv;

    /**
     * 清空输入框
     */
    ImageView clearIv;
    /**
     * 明文密文切换
     */
    ImageView seeIv2;
    ImageView seeIv;
    /**
     * 获取验证码
     */
    GetCodeRequest smsCodePresenter;
    /**
     * 修改密码
     */
    ModifyPasswordPresenter modifyPresenter;

    /**
     * These tags are given to the two presenters and matched in postEvent, so each result reaches
     * the right branch.
     */
    String codeTag = "getCode";
    String modifyTag = "modifPassword";
    /**
     * Set from the "type" extra in initView. Values other than 1, 2 or 3 leave the titles as laid
     * out and make a successful modify do nothing.
     */
    private int actionType = 1;
    /**
     * Holds the encrypted form of the last submitted password. It is written to the cached user
     * only when actionType is 3.
     */
    private String newPassword;

    /**
     * Each flag is true while its field shows plain text. onItemClick flips it after swapping the
     * transformation.
     */
    private boolean showPwd = false;
    private boolean showPwd2 = false;

    /**
     * 是否在倒计时中
     */
    boolean counting = false;


    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // The first tick fires at once and the rest follow each second; take(61) keeps ticks
        // 0..60. The map turns them into 60, 59, …, 0, so the label counts down to zero and then
        // completes about 60 seconds later.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .take(61)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(@NonNull Long aLong) throws Exception {
                        return 60 - aLong;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // counting is set before the first tick. That way a phone edit made during
                        // the countdown cannot re-enable the button.
                        counting = true;
                        getCodeTv.setEnabled(false);
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        // Each value is formatted into the re-get-code string, for example 45
                        // seconds left.
                        getCodeTv.setText(CommonUtils.getFormattedString(R.string.login_re_getcode, aLong));
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // An error resets the button the same way completion does, so the button
                        // cannot stay disabled.
                        counting = false;
                        setGetCodeEnabled(true);
                    }

                    @Override
                    public void onComplete() {
                        counting = false;
                        setGetCodeEnabled(true);
                    }
                });
    }

    private void setGetCodeEnabled(boolean enabled) {
        // Besides enabling or disabling, this always restores the plain get-code label, which
        // replaces any countdown text.
        getCodeTv.setEnabled(enabled);

        if (enabled) {
            getCodeTv.setTextColor(CommonUtils.getColorCompat(R.color.color_007eff));
        } else {
            getCodeTv.setTextColor(CommonUtils.getColorCompat(R.color.color_91909e));
        }
        getCodeTv.setText(R.string.login_getcode);
    }

    public void initInputWatchers() {
        // The allowed characters come from a string resource. Both password fields are limited to
        // 12 characters of those.
        char[] limitChar = getString(R.string.password_limit).toCharArray();

        InputFilterUtils.setInputFilter(passwordEt, 12, limitChar, InputType.TYPE_CLASS_TEXT, true);
        InputFilterUtils.setInputFilter(password2Et, 12, limitChar, InputType.TYPE_CLASS_TEXT, true);

        mobileEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This groups the number as 3-4-4. Typing the 4th digit of "1381" gives "138 1",
                // and the 8th digit of "138 12345" gives "138 1234 5". Deleting back to "138 " or
                // "138 1234 " trims the dangling space. A setText call refires this listener with
                // count equal to the new length, which is neither 0 nor 1 for these results, so it
                // does not recurse.
                int length = s.toString().length();
                if (count == 0) {
                    if (length == 4) {
                        mobileEt.setText(s.subSequence(0, 3));
                    }
                    if (length == 9) {
                        mobileEt.setText(s.subSequence(0, 8));
                    }
                }
                if (count == 1) {
                    if (length == 4) {
                        mobileEt.setText(s.subSequence(0, 3) + " " + s.subSequence(3, length));
                    }
                    if (length == 9) {
                        mobileEt.setText(s.subSequence(0, 8) + " " + s.subSequence(8, length));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Moves the cursor to the end, because setText would otherwise place it at the
                // start.
                mobileEt.setSelection(mobileEt.getText().toString().length());
            }
        });

        Observable<CharSequence> mobile = RxTextView.textChanges(mobileEt);
        Observable<CharSequence> password = RxTextView.textChanges(passwordEt);
        Observable<CharSequence> password2 = RxTextView.textChanges(password2Et);
        Observable<CharSequence> code = RxTextView.textChanges(codeEt);

        mobile
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence charSequence) throws Exception {
                        // While counting, the code button stays as the countdown set it, whatever
                        // the number becomes.
                        if (!counting) {
                            // Spaces added by the formatter are stripped before validation, so
                            // "138 1234 5678" is checked as eleven digits.
                            String mobileStr = charSequence.toString().replaceAll(" ", "");
                            if (ClipboardUtils.isMobile(mobileStr)) {
                                setGetCodeEnabled(true);
                            } else {
                                setGetCodeEnabled(false);
                            }
                        }
                    }
                });
        mobile
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence charSequence) throws Exception {
                        if (charSequence.length() > 0) {
                            //如果输入字符串设置
                            mobileEt.getPaint().setFakeBoldText(true);
                            clearIv.setVisibility(View.VISIBLE);
                        } else {
                            mobileEt.getPaint().setFakeBoldText(false);
                            clearIv.setVisibility(View.GONE);
                        }
                    }
                });
        password
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence charSequence) throws Exception {
                        if (charSequence.length() > 0) {
                            //如果输入字符串设置
                            passwordEt.getPaint().setFakeBoldText(true);
                        } else {
                            passwordEt.getPaint().setFakeBoldText(false);
                        }
                    }
                });
        password2
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence charSequence) throws Exception {
                        if (charSequence.length() > 0) {
                            //如果输入字符串设置
                            password2Et.getPaint().setFakeBoldText(true);
                        } else {
                            password2Et.getPaint().setFakeBoldText(false);
                        }
                    }
                });

        // combineLatest emits only once every field has produced a value. RxTextView.textChanges
        // emits the current text on subscribe, so the button state is computed immediately and
        // again on every edit to any of the four fields.
        Observable.combineLatest(
                mobile,
                code,
                password,
                password2,
                new Function4<CharSequence, CharSequence, CharSequence, CharSequence, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull CharSequence mobile, @NonNull CharSequence code, @NonNull CharSequence password, @NonNull CharSequence password2) throws Exception {
                        // The phone number is checked without spaces. The code and both passwords
                        // are checked as typed, and equality between the passwords is left to the
                        // submit click.
                        return ClipboardUtils.isMobile(mobile.toString().replaceAll(" ", "")) &&
                                ClipboardUtils.isVerifyCode(code.toString()) &&
                                ClipboardUtils.isPassword(password.toString()) &&
                                ClipboardUtils.isPassword(password2.toString());
                    }
                })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(new ResponseTransformer<>())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isEnable) throws Exception {
                        if (isEnable) {
                            // The enabled state and the background colour are switched together,
                            // so the button's look matches whether it accepts clicks.
                            loginTv.setEnabled(true);
                            ShapeUtil.setShapeBackground(loginTv, 0f, 0, 50, R.color.color_1d1d1d);
                        } else {
                            loginTv.setEnabled(false);
                            ShapeUtil.setShapeBackground(loginTv, 0f, 0, 50, R.color.color_501d1d1d);
                        }
                    }
                });

    }

    @Override
    public void onItemClick(View view, Object info) {
        int id = view.getId();
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.login_tv) {
            String password = passwordEt.getText().toString();
            // The checks run in this order: empty new password, empty repeat, then mismatch. Each
            // one shows its own message and stops before any request.
            if (TextUtils.isEmpty(password)) {
                ToastUtils.show(R.string.forgot_new_password);
                return;
            }
            String password2 = password2Et.getText().toString();
            if (TextUtils.isEmpty(password2)) {
                ToastUtils.show(R.string.forgot_re_new_password);
                return;
            }
            if (!TextUtils.equals(password, password2)) {
                ToastUtils.show(R.string.forgot_password_not_consistent);
                return;
            }

            // The presenter is created on the first submit and reused for later ones.
            if (modifyPresenter == null) {
                modifyPresenter = new ModifyPasswordPresenter(modifyTag, this);
            }
            // The phone number is sent without spaces and the code trimmed. password2 equals
            // password at this point, so the same encrypted value fills both password fields.
            Map<String, String> map = new HashMap<>();
            map.put("phone",mobileEt.getText().toString().replaceAll(" ", ""));
            map.put("code",codeEt.getText().toString().trim());
            map.put("password", EncryptUtil.encrypt(password));
            map.put("repeat_password", EncryptUtil.encrypt(password));
            newPassword = EncryptUtil.encrypt(password);
            modifyPresenter.modifyPassword(map);
        } else if (id == R.id.activity_login_clear_iv) {
            // Clearing the text also triggers the mobile watchers, which hide this icon and
            // disable the code button.
            mobileEt.setText("");
        } else if (id == R.id.activity_login_getcode_tv) {
            if (smsCodePresenter == null) {
                smsCodePresenter = new GetCodeRequest(codeTag, this);
            }
            // Sends the space-free number with the fixed argument "2".
            smsCodePresenter.getCode(mobileEt.getText().toString().replaceAll(" ", ""),"2");
        } else if (id == R.id.activity_login_see_iv2) {
            // When plain text is shown the field goes back to masked, and the other way round. The
            // icon follows the new state before the flag flips.
            if (showPwd2) {
                password2Et.setTransformationMethod(PasswordTransformationMethod.getInstance());
                seeIv2.setImageResource(R.mipmap.text_hide);
            } else {
                password2Et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                seeIv2.setImageResource(R.mipmap.text_show);
            }
            showPwd2 = !showPwd2;
            // The cursor is put back at the end of the trimmed text after the transformation
            // changes.
            password2Et.setSelection(password2Et.getText().toString().trim().length());
        } else if (id == R.id.activity_login_see_iv) {
            if (showPwd) {
                passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                seeIv.setImageResource(R.mipmap.text_hide);
            } else {
                passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                seeIv.setImageResource(R.mipmap.text_show);
            }
            showPwd = !showPwd;
            passwordEt.setSelection(passwordEt.getText().toString().trim().length());
        }
    }

    @Override
    public void showToast(String toast) {
        // Opens a cancelable loading dialog with the loading hint, whatever the toast text passed
        // in.
        showLoadingDialog(R.string.loading_hint, true);
    }

    @Override
    public void showConfirmDialog(String tag, String code, String msg) {
        // Messages that arrive while the activity is finishing are dropped.
        if (isFinishing()) {
            return;
        }
        showToastText(msg);
    }

    @Override
    public void showHint(String hint) {
        // Closes the loading dialog opened by showToast.
        dismissLoadingDialog();
    }

    @Override
    public void postEvent(String tag, Object data) {
        if (isFinishing()) {
            return;
        }
        if (TextUtils.equals(codeTag, tag)) {
            // The countdown starts only after the server accepts the code request, not when the
            // button is tapped.
            showToastResource(R.string.login_getcode_suc);
            startCountdown();
        } else if (TextUtils.equals(modifyTag, tag)) {
            // Types 1 and 2 both clear the login flag, user info and stored user id, then start
            // WebViewActivity with NEW_TASK | CLEAR_TASK, which removes every existing activity
            // from the task.
            if (actionType == 1) {
                showToastText("找回密码成功,请重新登录");
                SpUtils.put("KEY_IS_LOGIN", Boolean.FALSE);
                AMTApplication.setUserInfo(null);
                SpUtils.put("KEY_LOGIN_USERID", "0");
                Intent loginIntent = new Intent();
                loginIntent.setClass(this, WebViewActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(loginIntent);
            } else if (actionType == 2) {
                showToastResource(R.string.forgot_password_suc);
                // Type 2 also empties the token, clears the session flag and posts bus codes 23
                // and 30 before relaunching.
                SpUtils.put("KEY_IS_LOGIN", Boolean.FALSE);
                AMTApplication.setUserInfo(null);
                SpUtils.put("KEY_LOGIN_USERID", "0");
                SpUtils.put("KEY_TOKEN", "");
                AMTApplication.setSessionFlag(false);
                RxBus.getDefault().post(23, "");
                RxBus.getDefault().post(30, "");
                Intent loginIntent = new Intent();
                loginIntent.setClass(this, WebViewActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(loginIntent);
            } else if (actionType == 3) {
                // Type 3 keeps the session. It stores the encrypted password on the cached user,
                // posts bus code 9 and returns to the previous screen.
                AMTApplication.getUserInfo().setPassword(newPassword);
                RxBus.getDefault().post(9, "");
                showToastText("密码设置成功");
                finish();
            }
        }
    }

    @Override
    public void initView() {
        StatusBarUtil.setTranslucentStatus(this);
        StatusBarUtil.setLightStatusBar(this, false);
        //type 1 找回密码，2 修改密码，3 设置密码
        actionType = getIntent().getIntExtra("type", 1);
        if (actionType == 1) {
            titleBar.setTitleTv("找回密码");
            loginTv.setText("找回密码");
        } else if (actionType == 2) {
            titleBar.setTitleTv("修改密码");
            loginTv.setText("确认修改");
        } else if (actionType == 3) {
            titleBar.setTitleTv("设置密码");
            loginTv.setText("设置密码");
        }
        initInputWatchers();
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ClickUtils.setOnClick(clearIv, this);
        ClickUtils.setOnClick(getCodeTv, this);
        ClickUtils.setOnClick(loginTv, this);
        ClickUtils.setOnClick(seeIv, this);
        ClickUtils.setOnClick(seeIv2, this);
    }

    @Override
    public void initData(Bundle state) {
        titleBar = findViewById(R.id.public_title_fl);
        codeEt = findViewById(R.id.activity_login_getcode_et);
        mobileEt = findViewById(R.id.activity_login_mobile_et);
        passwordEt = findViewById(R.id.activity_login_password_et);
        password2Et = findViewById(R.id.activity_login_password_et2);
        getCodeTv = findViewById(R.id.activity_login_getcode_tv);
        loginTv = findViewById(R.id.login_tv);
        clearIv = findViewById(R.id.activity_login_clear_iv);
        seeIv2 = findViewById(R.id.activity_login_see_iv2);
        seeIv = findViewById(R.id.activity_login_see_iv);


        // Submit starts disabled with the faded background until the combined check first reports
        // true.
        loginTv.setEnabled(false);
        ShapeUtil.setShapeBackground(loginTv, 0f, 0, 50, R.color.color_501d1d1d);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_password;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }
}
