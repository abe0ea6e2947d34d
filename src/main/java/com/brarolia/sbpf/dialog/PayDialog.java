/*
 * Full-width dialog at the screen bottom that takes a payment from choosing the method to
 * refreshing the user. show registers with RxBus. The pay button checks that the chosen app is
 * installed, disables itself and fires the order request. postEvent takes the returned PayInfo and
 * starts the WeChat or Alipay helper, and the result comes back as an RxBus event to wxPayResult
 * or aliPayResult. On success, paySuc requests fresh user details; postEvent then stores them and
 * posts resultCode. Any dismissal unregisters from RxBus, so show must run before a payment result
 * can arrive.
 */
package com.brarolia.sbpf.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.base.UiCallback;
import com.brarolia.sbpf.bean.PayInfo;
import com.brarolia.sbpf.bean.UserInfo;
import com.brarolia.sbpf.image.AppInstallChecker;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.image.ToastUtils;
import com.brarolia.sbpf.pay.AliPayHelper;
import com.brarolia.sbpf.pay.WxPayHelper;
import com.brarolia.sbpf.presenter.GetUserDetailRequest;
import com.brarolia.sbpf.presenter.PayGuaranteeOrderRequest;
import com.brarolia.sbpf.rxbus.EventThread;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.rxbus.RxSubscribe;
import com.brarolia.sbpf.ui.activity.DanBaoPaySucActivity;

/**
 * 支付弹窗：选择微信或支付宝，下单后调起支付；支付成功后打开支付成功页，
 * 重新获取用户信息（开通状态以后台为准）并发出 resultCode
 */
public class PayDialog implements View.OnClickListener, UiCallback {
    private Activity activity;
    private Dialog dialog;
    private View view;
    private ImageView closeIv;
    private TextView titleTv, priceTv, wxTv, aliTv, payTv;
    private String price, title;
    /**
     * Event code posted on RxBus, with an empty string as payload, once the refreshed user info
     * has been stored.
     */
    private int resultCode;
    private int type;//1 担保金
    /**
     * Drives both the check icons and which helper postEvent calls; any value other than "1" takes
     * the Alipay branch there.
     */
    private String payType = "1";//1 微信 2 支付宝
    /**
     * Each pay click and each success builds a new request object and stores it in these fields.
     */
    PayGuaranteeOrderRequest orderRequest;
    GetUserDetailRequest userDetailRequest;
    /**
     * Tags handed to the requests and compared in postEvent and nowhere else to tell which request
     * answered.
     */
    String orderTag = "PayGuaranteeOrderRequest", userTag = "GetUserDetailRequest";

    /**
     * Builds all views at once but neither shows the dialog nor registers for events; show does
     * both.
     */
    public PayDialog(Activity activity, String price, String title, int resultCode, int type) {
        this.activity = activity;
        this.price = price;
        this.title = title;
        this.resultCode = resultCode;
        this.type = type;
        initViews();
    }

    private void initViews() {
        dialog = new Dialog(activity);
        view = LinearLayout.inflate(activity, R.layout.dialog_pay, null);
        closeIv = view.findViewById(R.id.pay_close_iv);
        titleTv = view.findViewById(R.id.pay_title_tv);
        priceTv = view.findViewById(R.id.pay_price_tv);
        wxTv = view.findViewById(R.id.pay_wx_tv);
        aliTv = view.findViewById(R.id.pay_ali_tv);
        payTv = view.findViewById(R.id.pay_tv);
        titleTv.setText(title);
        priceTv.setText("¥" + price);
        ShapeUtil.setShapeBackground(payTv, 0, 0, 6, R.color.color_00c785);
        // Starts on the first method, so the icons match the initial payType.
        selectPayType("1");
        closeIv.setOnClickListener(this);
        wxTv.setOnClickListener(this);
        aliTv.setOnClickListener(this);
        payTv.setOnClickListener(this);
        // Unregisters on every dismissal, whatever caused it, so no result event reaches a dialog
        // that is gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                RxBus.getDefault().unregister(PayDialog.this);
            }
        });
    }

    /**
     * Stores the choice and swaps the right-hand drawable on both rows, so for "1" or "2" exactly
     * one row shows the checked icon; for example, "2" gives the wx row the unchecked image and
     * the ali row the checked one.
     */
    private void selectPayType(String payType) {
        this.payType = payType;
        wxTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, TextUtils.equals(payType, "1") ? R.mipmap.red_check_p : R.mipmap.red_check_n, 0);
        aliTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, TextUtils.equals(payType, "2") ? R.mipmap.red_check_p : R.mipmap.red_check_n, 0);
    }

    public void show() {
        // Registering here rather than in the constructor pairs it with the unregister in the
        // dismiss listener.
        RxBus.getDefault().register(this);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    /**
     * Any throwable from dismissing is swallowed, so this can be called at any time without
     * crashing the caller.
     */
    public void dismiss() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pay_close_iv) {
            dismiss();
        } else if (id == R.id.pay_wx_tv) {
            selectPayType("1");
        } else if (id == R.id.pay_ali_tv) {
            selectPayType("2");
        } else if (id == R.id.pay_tv) {
            // Checks the selected app before any network call; if it is missing, a hint is shown
            // and the button stays enabled.
            if (TextUtils.equals(payType, "1") && !AppInstallChecker.isWxInstalled(activity)) {
                ToastUtils.show(R.string.install_wx_hint);
                return;
            }
            if (TextUtils.equals(payType, "2") && !AppInstallChecker.isAliPayInstalled(activity)) {
                ToastUtils.show(R.string.install_zfb_hint);
                return;
            }
            // Stays disabled until a payment result or a request error comes back, which blocks
            // duplicate orders.
            payTv.setEnabled(false);
            orderRequest = new PayGuaranteeOrderRequest(orderTag, this);
            orderRequest.fetch(payType);
        }
    }

    //微信支付结果（WXPayEntryActivity）：0 成功，-2 取消
    @RxSubscribe(code = 154, observeOnThread = EventThread.MAIN)
    public void wxPayResult(int errCode) {
        // Re-enabled first, so every outcome, including cancel and failure, lets the user try
        // again.
        payTv.setEnabled(true);
        if (errCode == 0) {
            paySuc();
        } else if (errCode == -2) {
            ToastUtils.show(R.string.pay_result_cancel);
        } else {
            ToastUtils.show(R.string.pay_result_fail);
        }
    }

    //支付宝支付结果：9000 成功，8000 确认中，6001 取消（用 153，不与网页支付的 155 混淆）
    @RxSubscribe(code = 153, observeOnThread = EventThread.MAIN)
    public void aliPayResult(String status) {
        payTv.setEnabled(true);
        if (TextUtils.equals(status, "9000")) {
            paySuc();
        } else if (TextUtils.equals(status, "8000")) {
            ToastUtils.show(R.string.pay_result_loading);
        } else if (TextUtils.equals(status, "6001")) {
            ToastUtils.show(R.string.pay_result_cancel);
        } else {
            ToastUtils.show(R.string.pay_result_fail);
        }
    }

    /**
     * Dismisses first, then requests fresh user details, whose answer arrives in postEvent, then
     * opens the success page. The app-wide user info must already be set, because its user id is
     * read here.
     */
    private void paySuc() {
        dismiss();
        userDetailRequest = new GetUserDetailRequest(userTag, this);
        userDetailRequest.getUserDetail(false, AMTApplication.getUserInfo().getUserId());
        activity.startActivity(new Intent(activity, DanBaoPaySucActivity.class));
    }

    @Override
    public void postEvent(String tag, Object data) {
        // Order reply: the pay_info string goes unchanged to the helper, and 153 is the code
        // aliPayResult subscribes to, so the two must stay equal.
        if (TextUtils.equals(orderTag, tag)) {
            PayInfo payInfo = (PayInfo) data;
            if (TextUtils.equals(payType, "1")) {
                new WxPayHelper(activity).subWXPayInfo(payInfo.getPay_info());
            } else {
                AliPayHelper.pay(activity, payInfo.getPay_info(), 153);
            }
        } else if (TextUtils.equals(userTag, tag)) {
            AMTApplication.setUserInfo((UserInfo) data);
            RxBus.getDefault().post(resultCode, "");
        }
    }

    @Override
    public void showConfirmDialog(String tag, String code, String msg) {
        // Either request failing re-enables the button and shows the server message; tag and code
        // are not used here.
        payTv.setEnabled(true);
        ToastUtils.show(msg);
    }

    @Override
    public void showToast(String text) {
    }

    @Override
    public void showHint(String hint) {
    }
}
