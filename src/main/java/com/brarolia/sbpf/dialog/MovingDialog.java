/*
 * Shows a centered box with no buttons while a move runs. No click listeners are set and onClick
 * is empty, so the caller must close it. The instance registers on RxBus when built and
 * unregisters when dismiss() is called.
 */
package com.brarolia.sbpf.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.image.ScreenUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.rxbus.RxBus;

public class MovingDialog implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private View view;
    private TextView titleView;
    private RelativeLayout rootLayout;
    int count;

    public MovingDialog(Context context, int count) {
        this.context = context;
        this.count = count;
        initViews();
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        // Paired with the unregister at the start of dismiss().
        RxBus.getDefault().register(this);
        dialog = new Dialog(context);
        view = LinearLayout.inflate(context, R.layout.dialog_moveing, null);
        rootLayout = view.findViewById(R.id.rl);
        titleView = view.findViewById(R.id.title);
        ShapeUtil.setShapeBackground(rootLayout, 0, 0, 10, R.color.color_ffffff);
    }

    public void dismiss() {
        // Runs before the null check, so the bus registration is dropped even if no Dialog exists.
        RxBus.getDefault().unregister(this);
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
            // Outside touches never close this box, so with no buttons it ends through dismiss()
            // or the back key unless disableCancel was called.
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            // For example, with a 1080 px screen and dp2px(30) returning 90, the window is 900 px
            // wide.
            int width = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(30) * 2;
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawableResource(android.R.color.transparent);

            window.setGravity(Gravity.CENTER);

            dialog.show();
        } catch (Throwable e) {
        }
    }

    @Override
    public void onClick(View v) {

    }

}
