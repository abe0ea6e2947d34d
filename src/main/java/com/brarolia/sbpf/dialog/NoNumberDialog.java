/*
 * Tells the user a monthly limit has been reached and picks one of two fixed hint texts by type.
 * The dialog registers on RxBus when constructed and unregisters from an OnDismissListener, so it
 * leaves the bus however the Dialog closes: the know button, dismiss() or the back key. The entry
 * point is show(), not showDialog() as in the other dialogs here.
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
import com.brarolia.sbpf.image.ScreenUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.rxbus.RxBus;

public class NoNumberDialog implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private View view;
    private TextView knowButton;
    private RelativeLayout rootLayout;
    private TextView hintView;
    /**
     * The default of 1 is always overwritten by the constructor before initViews reads it.
     */
    int type = 1;

    public NoNumberDialog(Context context, int type) {
        this.context = context;
        this.type = type;
        initViews();
    }

    private void initViews() {
        RxBus.getDefault().register(this);
        dialog = new Dialog(context);
        // A dismiss listener also covers cancellation by the back key, because Dialog.cancel()
        // goes through dismiss and fires this listener.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                RxBus.getDefault().unregister(NoNumberDialog.this);
            }
        });
        view = LinearLayout.inflate(context, R.layout.dialog_no_number, null);
        rootLayout = view.findViewById(R.id.no_number_rl);
        knowButton = view.findViewById(R.id.know_tv);
        hintView = view.findViewById(R.id.hint);
        knowButton.setOnClickListener(this);
        ShapeUtil.setShapeBackground(knowButton, 0, 0, 6, R.color.color_eeeeee);
        ShapeUtil.setShapeBackground(rootLayout, 0, 0, 10, R.color.color_ffffff);
        // Only the exact value 1 selects the first text. For example, type 2 or 0 both show the
        // second text.
        if (type == 1) {
            hintView.setText("每月发布数量已达上限，如需继续发布，请联系客服。");
        } else {
            hintView.setText("每月刷新数量已达上限，如需继续刷新，请联系客服。");
        }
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

    public void show() {
        try {
            dialog.setContentView(view);
            // Outside touches are ignored, so the know button, dismiss() or the back key close it.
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
        int id = v.getId();
        if (id == R.id.know_tv) {
            dismiss();
        }
    }
}
