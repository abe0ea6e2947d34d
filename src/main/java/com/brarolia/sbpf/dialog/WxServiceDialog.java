/*
 * Contact dialog that shows the service id stored under KEY_WX_SERVICE, with a hint chosen by
 * type, and a copy action. When the chat app is installed, copying detaches the dismiss listener,
 * dismisses the dialog, puts the id on the clipboard and opens a TipDialog. Because the listener
 * is gone, the instance stays registered on RxBus, and its openWx subscriber for event 26 can
 * still run after this dialog has closed. openWx unregisters the instance once it runs. Closing
 * the dialog any other way unregisters it through the dismiss listener.
 */
package com.brarolia.sbpf.dialog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.image.AppInstallChecker;
import com.brarolia.sbpf.image.ClipboardUtils;
import com.brarolia.sbpf.image.ScreenUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.image.SpUtils;
import com.brarolia.sbpf.image.ToastUtils;
import com.brarolia.sbpf.rxbus.EventThread;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.rxbus.RxSubscribe;

public class WxServiceDialog implements View.OnClickListener {
    private Context context;
    private View contentView;
    private Dialog dialog;
    private RelativeLayout wxLayout;
    private RelativeLayout rootLayout;
    private TextView hintText;
    TextView copyText;
    TextView wxText;
    private TextView button;
    int type = 0;
    private BaseDialog baseDialog;

    public WxServiceDialog(Context context, int type) {
        this.context = context;
        this.type = type;
        initView();
    }

    private void initView() {
        RxBus.getDefault().register(this);
        dialog = new Dialog(context);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                RxBus.getDefault().unregister(WxServiceDialog.this);
            }
        });
        contentView = LinearLayout.inflate(context, R.layout.dialog_add_wx, null);
        rootLayout = contentView.findViewById(R.id.rl);
        wxLayout = contentView.findViewById(R.id.wx_rl);
        button = contentView.findViewById(R.id.btn);
        wxText = contentView.findViewById(R.id.wx);
        copyText = contentView.findViewById(R.id.copy_tv);
        hintText = contentView.findViewById(R.id.hint);
        button.setOnClickListener(this);
        copyText.setOnClickListener(this);

        // Type 0, which MoreActionDialog passes, keeps the layout's own hint. Types 1 and 2 set
        // fixed texts.
        if (type == 1) {
            hintText.setText("开通担保服务，请联系微信客服");
        } else if (type == 2) {
            hintText.setText("请联系客服开通会员入驻");
        }

        ShapeUtil.setShapeBackground(wxLayout, 0.0F, 0, 8, R.color.color_fceaee);
        ShapeUtil.setGradientBackground(button, 0, 0, 8, 0, R.color.color_ff3d81, R.color.color_ff3d81, R.color.color_fe1e4c, GradientDrawable.Orientation.LEFT_RIGHT);
        String s = "微信号:  " + SpUtils.get("KEY_WX_SERVICE","");
        Spannable stringSpan;
        stringSpan = new SpannableString(s);
        // The label begins the string, so index is 0 and the spans cover characters 0 to 4: the
        // three-character label plus the colon. That part is styled at 13 dip (the true flag) in
        // color_302f4f, and the id itself is left unstyled.
        int index = s.indexOf("微信号");
        stringSpan.setSpan(new AbsoluteSizeSpan(13, true), index, index + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_302f4f)), index, index + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wxText.setText(stringSpan);

    }

    /**
     * Delivered on the main thread for event code 26. The msg payload is not read.
     */
    @RxSubscribe(code = 26, observeOnThread = EventThread.MAIN)
    public void openWx(String msg) {
        if (AppInstallChecker.isWxInstalled(context)) {
            // 启动微信客户端
            Intent intent = new Intent();
            ComponentName cmp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK is required because context may not be an Activity when the chat app's
            // launcher activity is started by its explicit component.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            context.startActivity(intent);
        } else {
            ToastUtils.show(R.string.install_wx_hint);
        }
        // Unregisters whether or not the app is installed, so a second event 26 no longer reaches
        // this instance.
        RxBus.getDefault().unregister(this);
    }

    public void dismiss() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Throwable err) {

        }
    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    public void setNotCancelable() {
        if (dialog != null) {
            dialog.setCancelable(false);
        }
    }

    /**
     * Sets the same text that type 2 sets in initView.
     */
    public void setHintText() {
        hintText.setText("请联系客服开通会员入驻");
    }

    public void show() {
        try {
            dialog.setContentView(contentView);
            // A touch outside does not close the dialog, but back still does unless
            // setNotCancelable has been called.
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            window.setLayout(ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(30.0F) * 2, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
        } catch (Throwable e) {

        }
    }


    public void showBaseDialog(int resultCode, String message, String sureLabel, String cancelLabel, Object tag) {
        // Does nothing while an earlier BaseDialog from this instance is still showing.
        if (baseDialog != null && baseDialog.isShowing()) {
            return;
        }
        // With postOnCancel set to true, only the cancel button posts resultCode with the tag.
        baseDialog = new BaseDialog(context, resultCode, message, sureLabel, cancelLabel, true);
        baseDialog.setTag(tag);
        baseDialog.setTitleVisibility(View.VISIBLE);
        baseDialog.show();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The main button only closes the dialog, which then unregisters through the dismiss
            // listener.
            case R.id.btn:
                dismiss();
                break;
            case R.id.copy_tv:
                // If the app is missing, nothing is copied, a toast is shown and the dialog stays
                // open.
                if (AppInstallChecker.isWxInstalled(context)) {
                    dialog.setOnDismissListener(null); // 提示框的按钮(26)还要由这里打开微信
                    dismiss();
                    ClipboardUtils.copyText(context, (String) SpUtils.get("KEY_WX_SERVICE",""));
                    new TipDialog(context, "客服微信号已复制成功", "立即前往微信添加").show();
                } else {
                    ToastUtils.show(R.string.install_wx_hint);
                }
                break;
        }
    }
}
