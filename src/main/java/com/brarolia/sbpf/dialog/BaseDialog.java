/*
 * Wraps a plain Dialog holding a confirm layout with a title, a message and two buttons, and
 * reports the chosen button through RxBus rather than through a listener. The constructor builds
 * all the views at once. show attaches the content, sizes the window and displays it. A click on
 * the posting button sends resultCode with the tag and then dismisses. postOnCancel picks which
 * button posts, and the other button only closes the dialog.
 */
package com.brarolia.sbpf.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.image.ScreenUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.rxbus.RxBus;

public class BaseDialog implements View.OnClickListener {
    private Context context;
    private View contentView;
    private Dialog dialog;
    private TextView messageText;
    private TextView cancelButton;
    private TextView sureButton;
    private TextView titleText;
    private int resultCode;
    private String message;
    private String sureLabel;
    private String cancelLabel;
    Object tag = null;
    boolean postOnCancel;

    public void setTag(Object tag) {
        this.tag = tag;
    }


    public BaseDialog(Context context, int resultCode, String message, String sureLabel, String cancelLabel, boolean postOnCancel) {
        this.context = context;
        this.resultCode = resultCode;
        this.message = message;
        this.sureLabel = sureLabel;
        this.cancelLabel = cancelLabel;
        this.postOnCancel = postOnCancel;
        initView();
    }

    private void initView() {
        dialog = new Dialog(context);
        contentView = LinearLayout.inflate(context, R.layout.dialog_base, null);
        messageText = contentView.findViewById(R.id.dialog_base_hint);
        sureButton = contentView.findViewById(R.id.dialog_base_sure);
        cancelButton = contentView.findViewById(R.id.dialog_base_cancel);
        titleText = contentView.findViewById(R.id.title);
        // A null or empty text leaves the layout's own text in place.
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        }
        if (!TextUtils.isEmpty(sureLabel)) {
            sureButton.setText(sureLabel);
        }
        if (!TextUtils.isEmpty(cancelLabel)) {
            cancelButton.setText(cancelLabel);
        }
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Both buttons get a border of width 1 in color_dcdcdc. The two calls differ only in which
        // float slot holds the 10.0 value.
        ShapeUtil.setShapeBackground(sureButton, 1, R.color.color_dcdcdc, 0.0F, 0.0F, 0.0F, 10.0F, 0);
        ShapeUtil.setShapeBackground(cancelButton, 1, R.color.color_dcdcdc, 0.0F, 0.0F, 10.0F, 0.0F, 0);
    }


    /**
     * Dismiss errors are swallowed. The Dialog stays referenced, so show can be called again on
     * the same instance.
     */
    public void dismiss() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Throwable err) {

        }
    }

    public void hideCancelButton() {
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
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

    public void setTitleVisibility(int visibility) {
        titleText.setVisibility(visibility);
    }

    public void show() {
        try {
            dialog.setContentView(contentView);
            Window window = dialog.getWindow();
            // The width is the screen width minus twice dp2px(34), which leaves a margin on each
            // side. The height wraps the content.
            window.setLayout(ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(34.0F) * 2, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(R.color.color_00000000);
            // Any failure while showing is swallowed, and the dialog simply does not appear.
            dialog.show();
        } catch (Throwable e) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_base_cancel:
                if (postOnCancel) {
                    // A null tag is replaced with an empty string before posting, and the field
                    // keeps that value afterward.
                    if (tag == null) {
                        tag = "";
                    }
                    RxBus.getDefault().post(resultCode, tag);
                }
                dismiss();
                break;
            case R.id.dialog_base_sure:
                if (!postOnCancel) {
                    if (tag == null) {
                        tag = "";
                    }
                    RxBus.getDefault().post(resultCode, tag);
                }
                dismiss();
                break;
        }
    }
}
