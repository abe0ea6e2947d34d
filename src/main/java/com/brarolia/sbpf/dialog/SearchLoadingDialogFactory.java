/*
 * Builds, but does not show, a centered 200 by 100 dp loading dialog whose message comes from a
 * string resource id. The caller shows and dismisses the returned Dialog.
 */
package com.brarolia.sbpf.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.image.ScreenUtils;
import com.brarolia.sbpf.image.ShapeUtil;

public class SearchLoadingDialogFactory {

    /**
     * 创建loading dialog
     *
     * @param cancelable 是否可以用back键取消
     */
    public static Dialog createSearchLoadingDialog(Activity context, int message, boolean cancelable) {
        Dialog loadingDialog = new Dialog(context, R.style.dialogTancStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_search_img_loading, null);
        LinearLayout linearLayout = v.findViewById(R.id.ll);
        TextView msgTv = v.findViewById(R.id.dialog_myalert_tv);
        ShapeUtil.setShapeBackground(linearLayout, 0, 0, 10, R.color.color_60000000);
        // message is an int, so this is the setText(int resid) overload. It must be a valid string
        // resource id or setText throws Resources.NotFoundException.
        msgTv.setText(message);
        loadingDialog.setContentView(v);
        Window dialogWindow = loadingDialog.getWindow();
        // The size is fixed at 200 by 100 dp whatever the message length, so long text has to fit
        // inside that box.
        dialogWindow.setLayout(ScreenUtils.dp2px(200f), ScreenUtils.dp2px(100f));
        dialogWindow.setGravity(Gravity.CENTER);
        loadingDialog.setCancelable(cancelable);
        return loadingDialog;
    }
}
