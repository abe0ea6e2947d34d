/*
 * Lets the user bind an additional account by phone number and password, choosing between two
 * presenters from the "type" extra. initData finds the views, sizes the hints and calls
 * setupInputListeners, which spaces the phone number as it is typed, toggles the clear icons and
 * enables the login button only while both fields validate. A login click strips the spaces,
 * encrypts the password and passes both, with the stored main user id, to the chosen presenter's
 * bindAccount. The overridden callbacks show a confirm dialog for code "1005" or a toast
 * otherwise, and postEvent posts 185 on RxBus before closing. RxBus registration in initData is
 * undone in onDestroy.
 */
package com.brarolia.sbpf.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.base.CommonActivity;
import com.brarolia.sbpf.dialog.BaseDialog;
import com.brarolia.sbpf.dialog.MoreActionDialog;
import com.brarolia.sbpf.dialog.WxServiceDialog;
import com.brarolia.sbpf.http.ResponseTransformer;
import com.brarolia.sbpf.presenter.AccountBindPresenter;
import com.brarolia.sbpf.presenter.ShopAccountBindPresenter;
import com.brarolia.sbpf.image.ActivityStack;
import com.brarolia.sbpf.image.EncryptUtil;
import com.brarolia.sbpf.image.InputFilterUtils;
import com.brarolia.sbpf.image.SpUtils;
import com.brarolia.sbpf.image.ClipboardUtils;
import com.brarolia.sbpf.image.ToastUtils;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.rxbus.EventThread;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.rxbus.RxSubscribe;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class AddAccountActivity extends CommonActivity {
    String phoneNumber;
    /**
     * Read from the "type" extra with a default of 1; 1 selects the shop presenter and title, and
     * any other value selects the plain account presenter.
     */
    int type;

    ImageView backImage;
    ImageView closeImage;
    ImageView clearPhoneImage;
    ImageView clearPasswordImage;
    ImageView seePasswordImage;
    ImageView moreImage;

    EditText phoneEditText;
    EditText passwordEditText;
    TextView loginButton;
    TextView titleText;
    LinearLayout rightLayout;

    /**
     * Tracks whether the password is shown in plain text, so each eye click flips between the two
     * transformation methods.
     */
    boolean passwordVisible = false;

    /**
     * Kept so showConfirmDialog can tell whether a dialog is already on screen.
     */
    private BaseDialog confirmDialog;
    AccountBindPresenter accountPresenter;
    String accountPresenterTag = "AddAccountPresenter";
    ShopAccountBindPresenter shopAccountPresenter;
    String shopPresenterTag = "AddShopAccountPresenter";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_account;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    @Override
    public void initView() {
        accountPresenter = new AccountBindPresenter(accountPresenterTag, this);
        shopAccountPresenter = new ShopAccountBindPresenter(shopPresenterTag, this);
        // This reads titleText, which initData assigns, so initData must run before initView or
        // the setText calls below fail on a null view.
        type = getIntent().getIntExtra("type", 1);
        if (type == 1) {
            titleText.setText("绑定商家账号");
        } else {
            titleText.setText("绑定档口账号");
        }
    }

    @Override
    public void initListener() {
        // Every listener targets a view found in initData, so this also depends on initData having
        // run first.
        ClickUtils.setOnClick(backImage, this);
        ClickUtils.setOnClick(clearPasswordImage, this);
        ClickUtils.setOnClick(clearPhoneImage, this);
        ClickUtils.setOnClick(loginButton, this);
        ClickUtils.setOnClick(closeImage, this);
        // The eye and more icons use the no-delay variant, so a quick second tap on the eye
        // toggles visibility again.
        ClickUtils.setOnClickNoDelay(seePasswordImage, this);
        ClickUtils.setOnClickNoDelay(moreImage, this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        applyStatusBar(true, true, findViewById(R.id.vStatusBar));
        RxBus.getDefault().register(this);
        backImage = findViewById(R.id.back_iv);
        phoneEditText = findViewById(R.id.activity_login_mobile_et);
        passwordEditText = findViewById(R.id.activity_login_password_et);
        loginButton = findViewById(R.id.login_tv);
        clearPhoneImage = findViewById(R.id.activity_login_clear_iv);
        clearPasswordImage = findViewById(R.id.activity_login_clear_pwd_iv);
        seePasswordImage = findViewById(R.id.activity_login_see_pwd_iv);
        closeImage = findViewById(R.id.close_iv);
        moreImage = findViewById(R.id.title_more_iv);
        rightLayout = findViewById(R.id.title_right_ll);
        titleText = findViewById(R.id.title_tv);
        ShapeUtil.setShapeBackground(rightLayout, 1f, R.color.color_20969696, 25, R.color.color_ffffff);

        Spannable phone = new SpannableString("请输入手机号码");
        // The hints are drawn at 18dp regardless of the EditText's text size; the span covers the
        // whole hint string.
        AbsoluteSizeSpan phoneSS = new AbsoluteSizeSpan(18, true);
        phone.setSpan(phoneSS, 0, phone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        phoneEditText.setHint(new SpannedString(phone));

        Spannable pwd = new SpannableString("请输入密码");
        AbsoluteSizeSpan pwdSS = new AbsoluteSizeSpan(18, true);
        pwd.setSpan(pwdSS, 0, pwd.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        passwordEditText.setHint(new SpannedString(pwd));

        // Subscribing here makes RxTextView emit the current empty texts at once, so the login
        // button starts out disabled; the lines below set the same disabled look directly.
        setupInputListeners();

        loginButton.setTextColor(getResources().getColor(R.color.color_c8c8c8));
        loginButton.setEnabled(false);
        ShapeUtil.setShapeBackground(loginButton, 0f, 0, 6, R.color.color_e6e6e6);
    }

    public void setupInputListeners() {
        char[] chars = getString(R.string.password_limit).toCharArray();
        // Hands InputFilterUtils the characters of the password_limit string together with 12 and
        // the text input type.
        InputFilterUtils.setInputFilter(passwordEditText, 12, chars, InputType.TYPE_CLASS_TEXT, true);

        // Formats the phone number as "xxx xxxx xxxx" while typing or deleting
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing "1381" gives length 4 with count 1, so the text becomes "138 1". Typing a
                // fifth digit after "138 1234" gives length 9 and becomes "138 1234 5". Deleting
                // back to "138 " (count 0, length 4) trims it to "138", so no trailing space
                // survives.
                int length = s.toString().length();
                if (count == 0) {
                    if (length == 4) {
                        // setText re-enters this watcher, but it then reports the whole new text
                        // as inserted, so count matches neither 0 nor 1 unless the text is one
                        // character long, and neither length branch applies.
                        phoneEditText.setText(s.subSequence(0, 3));
                    }
                    if (length == 9) {
                        phoneEditText.setText(s.subSequence(0, 8));
                    }
                }
                if (count == 1) {
                    if (length == 4) {
                        String s1 = s.subSequence(0, 3).toString();
                        String s2 = s.subSequence(3, length).toString();
                        phoneEditText.setText(s1 + " " + s2);
                    }
                    if (length == 9) {
                        String s1 = s.subSequence(0, 8).toString();
                        String s2 = s.subSequence(8, length).toString();
                        phoneEditText.setText(s1 + " " + s2);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText leaves the caret away from the end after a reformat, so it is moved back
                // to the end on every change.
                phoneEditText.setSelection(phoneEditText.getText().toString().length());
            }
        });
        // This local shadows the phoneNumber field; the field is only set when the login button is
        // clicked.
        Observable<CharSequence> phoneNumber = RxTextView.textChanges(phoneEditText);
        Observable<CharSequence> password = RxTextView.textChanges(passwordEditText);
        // Both subscriptions end at DESTROY. Non-empty text turns on fake bold and shows the
        // matching clear icon, and empty text reverts both.
        phoneNumber.compose(this.<CharSequence>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(@NonNull CharSequence charSequence) {
                if (charSequence.length() > 0) {
                    phoneEditText.getPaint().setFakeBoldText(true);
                    clearPhoneImage.setVisibility(View.VISIBLE);
                } else {
                    phoneEditText.getPaint().setFakeBoldText(false);
                    clearPhoneImage.setVisibility(View.GONE);
                }
            }
        });
        password.compose(this.<CharSequence>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(@NonNull CharSequence charSequence) {
                if (charSequence.length() > 0) {
                    clearPasswordImage.setVisibility(View.VISIBLE);
                    passwordEditText.getPaint().setFakeBoldText(true);
                } else {
                    clearPasswordImage.setVisibility(View.GONE);
                    passwordEditText.getPaint().setFakeBoldText(false);
                }
            }
        });

        // combineLatest emits only after both fields have produced a value, then again on each
        // change to either. The phone check runs on the text with spaces removed, so "138 1234
        // 5678" is tested as "13812345678".
        Observable.combineLatest(phoneNumber, password, new BiFunction<CharSequence, CharSequence, Boolean>() {
            @Override
            public Boolean apply(CharSequence phoneNumber, CharSequence password) {
                return ClipboardUtils.isMobile(phoneNumber.toString().replaceAll(" ", "")) && ClipboardUtils.isPassword(password.toString());
            }

        }).compose(this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY)).compose(new ResponseTransformer<Boolean>())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        // Enabled and disabled states differ in text color, enabled flag and
                        // background color, so all three must change together.
                        if (aBoolean) {
                            loginButton.setTextColor(getResources().getColor(R.color.color_ffffff));
                            loginButton.setEnabled(true);
                            ShapeUtil.setShapeBackground(loginButton, 0f, 0, 6, R.color.color_00c785);

                        } else {
                            loginButton.setTextColor(getResources().getColor(R.color.color_c8c8c8));
                            loginButton.setEnabled(false);
                            ShapeUtil.setShapeBackground(loginButton, 0f, 0, 6, R.color.color_e6e6e6);
                        }
                    }
                });
    }

    public void showConfirmDialog(int requestCode, String title, String cancelText, String okText, Object tag) {
        // A new dialog is built only when none exists or the last one was dismissed; a second call
        // while one is showing is ignored.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new BaseDialog(this, requestCode, title, cancelText, okText, true);
            confirmDialog.setTag(tag);
            confirmDialog.setTitleVisibility(View.VISIBLE);
            confirmDialog.show();
        }
    }

    @Override
    public void onItemClick(View v, Object data) {
        int id = v.getId();
        if (id == R.id.back_iv) {
            finish();
        } else if (id == R.id.close_iv) {
            ActivityStack.getInstance().finishActivity(WebViewActivity.class);
        } else if (id == R.id.login_tv) {
            // The spaces added by the formatter are removed before sending, and the cleaned number
            // is kept in the phoneNumber field.
            phoneNumber = phoneEditText.getText().toString().replaceAll(" ", "");
            Map<String, String> map = new HashMap<>();
            map.put("phone", phoneNumber);
            // Only the encrypted form of the password goes into the request map.
            map.put("password", EncryptUtil.encrypt(passwordEditText.getText().toString()));
            // Falls back to an empty string when no main user id has been stored.
            map.put("main_user_id", (String) SpUtils.get("KEY_MAIN_USER_ID", ""));
            // Matches the type check in initView, so the title shown and the presenter called
            // always correspond.
            if (type == 1) {
                shopAccountPresenter.bindAccount(map);
            } else {
                accountPresenter.bindAccount(map);
            }
        } else if (id == R.id.activity_login_clear_iv) {
            // Clearing the text makes the text-change subscriptions hide this icon and disable the
            // login button.
            phoneEditText.setText("");
        } else if (id == R.id.activity_login_clear_pwd_iv) {
            passwordEditText.setText("");
        } else if (id == R.id.title_more_iv) {
            new MoreActionDialog(this).show();
        } else if (id == R.id.activity_login_see_pwd_iv) {
            if (passwordVisible) {
                passwordVisible = false;
                // PasswordTransformationMethod masks the text, while
                // HideReturnsTransformationMethod shows it plainly; the icon changes to match the
                // new state.
                passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                seePasswordImage.setImageResource(R.mipmap.mimabukejian);
            } else {
                passwordVisible = true;
                passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                seePasswordImage.setImageResource(R.mipmap.mimakejian);
            }
        }
    }

    @Override
    public void showToast(String msg) {
        showLoadingDialog(R.string.loading_hint, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData so the bus stops delivering events to a
        // destroyed activity.
        RxBus.getDefault().unregister(this);
    }

    /**
     * Receives RxBus events posted with code 210 on the main thread; the confirm dialog for code
     * "1005" is also created with request code 210.
     */
    @RxSubscribe(code = 210, observeOnThread = EventThread.MAIN)
    public void showWxService(String tag) {
        new WxServiceDialog(this, 0).show();
    }

    @Override
    public void showConfirmDialog(String tag, String code, String msg) {
        if (TextUtils.equals(code, "1005")) {
            // Any code other than "1005" falls through to a toast with the message as given.
            showConfirmDialog(210, "你的账号未开通入驻\n请联系客服申请入驻", getString(R.string.dialog_cancel), "联系客服", "2");
        } else {
            ToastUtils.show(msg);
        }
    }

    @Override
    public void showHint(String msg) {
        dismissLoadingDialog();
    }

    @Override
    public void postEvent(String tag, Object data) {
        // A callback that arrives after the activity started finishing neither posts 185 nor shows
        // the success toast, so the screen is closed only once.
        if (!isFinishing()) {
            RxBus.getDefault().post(185, "");
            ToastUtils.show("绑定成功");
            finish();
        }
    }
}
