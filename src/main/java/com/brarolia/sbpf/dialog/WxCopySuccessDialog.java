/*
 * A reusable confirm dialog whose title, hint and ok label are supplied by the caller. Pressing ok
 * posts eventCode with an empty-string payload on RxBus and closes; cancel only closes. The texts
 * are applied once in initViews, so changing the fields afterwards has no effect. showDialog then
 * attaches the view and sizes the window.
 */
package com.brarolia.sbpf.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.image.ScreenUtils;
import com.brarolia.sbpf.rxbus.RxBus;

public class WxCopySuccessDialog implements View.OnClickListener {
    private Context context;
    String title;
    String hint;
    int eventCode;
    String okText;
    private Dialog dialog;
    private View view;
    private TextView okButton;
    private TextView cancelButton;
    private TextView hintView;
    private TextView titleView;

    public WxCopySuccessDialog(Context context, String title, String hint, String okText, int eventCode) {
        this.context = context;
        this.title = title;
        this.hint = hint;
        this.eventCode = eventCode;
        this.okText = okText;
        initViews();
    }

    private void initViews() {
        // Registers this instance on the default RxBus as soon as it is constructed.
        RxBus.getDefault().register(this);
        dialog = new Dialog(context);
        view = LinearLayout.inflate(context, R.layout.dialog_wx_copy_suc, null);
        titleView = view.findViewById(R.id.title);
        hintView = view.findViewById(R.id.hint);
        okButton = view.findViewById(R.id.tv_ok);
        cancelButton = view.findViewById(R.id.tv_cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setText(okText);
        titleView.setText(title);
        hintView.setText(hint);
    }

    public void dismiss() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Throwable e) {
        }
    }

    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }

    public void disableCancel() {
        if (dialog != null) {
            dialog.setCancelable(false);
        }
    }


    public void showDialog() {
        try {
            dialog.setContentView(view);
            // Outside touches are ignored, so a button, dismiss() or the back key must close it.
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            // Uses a 45 dp margin on each side instead of the 30 dp used by the other centered
            // dialogs here. For example, a 1080 px screen with dp2px(45) returning 135 gives 810
            // px.
            int width = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(45) * 2;
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
        } catch (Throwable e) {
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_ok) {
            // The payload is empty, so subscribers learn only that this eventCode fired. The post
            // happens before the dialog closes.
            RxBus.getDefault().post(eventCode, "");
            dismiss();
        }
    }
}
