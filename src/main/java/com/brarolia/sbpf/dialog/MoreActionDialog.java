/*
 * Bottom sheet with three actions and a cancel entry. The instance registers itself on RxBus when
 * it is built and unregisters when it is dismissed. The first two actions post event 189 with
 * payload 0 or 1 and ask ActivityStack to finish WebViewActivity. The third opens a
 * WxServiceDialog of type 0. Every choice, including cancel, also closes this sheet.
 */
package com.brarolia.sbpf.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.image.ActivityStack;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.listener.ItemClickListener;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.ui.activity.WebViewActivity;

public class MoreActionDialog implements ItemClickListener {
    private Context context;
    private View contentView;
    private Dialog dialog;
    RelativeLayout rootLayout;
    TextView firstButton;
    TextView thirdButton;
    TextView secondButton;
    TextView cancelText;

    public MoreActionDialog(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        // The instance is registered before any view exists and stays registered until the dialog
        // is dismissed.
        RxBus.getDefault().register(this);
        dialog = new Dialog(context, R.style.dialogTancStyle);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                RxBus.getDefault().unregister(MoreActionDialog.this);
            }
        });
        contentView = LinearLayout.inflate(context, R.layout.dialog_dk_more, null);
        rootLayout = contentView.findViewById(R.id.rl);
        cancelText = contentView.findViewById(R.id.cancel_tv);
        firstButton = contentView.findViewById(R.id.btn1);
        secondButton = contentView.findViewById(R.id.btn2);
        thirdButton = contentView.findViewById(R.id.btn3);
        // Only the root layout is shaped: the first two float values are 12, the rest are 0, and
        // the fill is color_f7f7f7.
        ShapeUtil.setShapeBackground(rootLayout, 0, 0, 12.0F, 12.0F, 0.0F, 0.0F, R.color.color_f7f7f7);
        // Clicks reach onItemClick through ClickUtils rather than through a plain OnClickListener.
        ClickUtils.setOnClick(firstButton, this);
        ClickUtils.setOnClick(secondButton, this);
        ClickUtils.setOnClick(thirdButton, this);
        ClickUtils.setOnClick(cancelText, this);

    }

    @Override
    public void onItemClick(View v, Object object) {
        switch (v.getId()) {
            case R.id.btn1:
                // The payload, 0 here and 1 for the second button, tells subscribers to event 189
                // which button was chosen.
                RxBus.getDefault().post(189, 0);
                ActivityStack.getInstance().finishActivity(WebViewActivity.class);
                dismiss();
                break;
            case R.id.btn2:
                RxBus.getDefault().post(189, 1);
                ActivityStack.getInstance().finishActivity(WebViewActivity.class);
                dismiss();
                break;

            case R.id.btn3:
                // The new dialog uses the same context and is shown before this sheet is
                // dismissed.
                new WxServiceDialog(context, 0).show();
                dismiss();
                break;
            case R.id.cancel_tv:
                dismiss();
                break;
        }
    }

    public void dismiss() {
        try {
            if (dialog != null) {
                // Unregisters before dismissing. The dismiss listener then unregisters once more
                // on the same path.
                RxBus.getDefault().unregister(this);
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

    public void show() {
        try {
            dialog.setContentView(contentView);
            Window window = dialog.getWindow();
            // The sheet takes the full width and the content's height, anchored to the bottom with
            // a slide animation style.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.picker_view_slide_anim);

            dialog.show();
        } catch (Throwable e) {

        }
    }

}
