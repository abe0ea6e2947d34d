/*
 * Builds, but does not show, a small centered loading dialog for an Activity. The caller owns the
 * returned Dialog and must show and dismiss it.
 */
package com.brarolia.sbpf.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.image.ScreenUtils;
import com.brarolia.sbpf.image.ShapeUtil;

public class LoadingDialogFactory {

    /**
     * 创建loading dialog
     *
     * @param cancelable 是否可以用back键取消
     */
    public static Dialog createLoadingDialog(Activity context, int message, boolean cancelable) {
        Dialog loadingDialog = new Dialog(context, R.style.dialogTancStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_loading, null);
        LinearLayout llBg = v.findViewById(R.id.ll_bg);
        ShapeUtil.setShapeBackground(llBg, 0, 0,10,R.color.color_989898);
        loadingDialog.setContentView(v);
        Window dialogWindow = loadingDialog.getWindow();
        // The dim amount is written into the window's own attributes object, so content behind
        // this small box is not darkened.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.dimAmount = 0f;
        // Fixed at 81 by 72 dp whatever the layout holds, instead of wrapping its content.
        dialogWindow.setLayout(ScreenUtils.dp2px(81), ScreenUtils.dp2px(72));
        dialogWindow.setGravity(Gravity.CENTER);
        loadingDialog.setCancelable(cancelable);
        return loadingDialog;
    }
}
