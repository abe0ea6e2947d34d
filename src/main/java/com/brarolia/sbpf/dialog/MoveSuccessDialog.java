/*
 * Reports a finished move, inserting count into the hint text, and offers three ways out. Each of
 * the three buttons finishes WsGoodSettingActivity through ActivityStack before dismissing. Close
 * and see-my-picture also finish WSXCCopyWebActivity2. Keep-moving instead posts event 133 on
 * RxBus and leaves that activity open.
 */
package com.brarolia.sbpf.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.image.ActivityStack;
import com.brarolia.sbpf.image.CommonUtils;
import com.brarolia.sbpf.image.ScreenUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.ui.activity.MyPictureActivity;
import com.brarolia.sbpf.ui.activity.WSXCCopyWebActivity2;
import com.brarolia.sbpf.ui.activity.WsGoodSettingActivity;

public class MoveSuccessDialog implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private View view;
    private ImageView closeView;
    private TextView keepButton;
    private TextView seeMyPictureButton;
    private RelativeLayout rootLayout;
    private TextView hintView;
    /**
     * Concatenated into the hint exactly as given. A null count would appear as the text "null".
     */
    String count;

    public MoveSuccessDialog(Context context, String count) {
        this.context = context;
        this.count = count;
        initViews();
    }

    private void initViews() {
        dialog = new Dialog(context);
        view = LinearLayout.inflate(context, R.layout.dialog_move_suc, null);
        rootLayout = view.findViewById(R.id.rl);
        seeMyPictureButton = view.findViewById(R.id.see_my_picture);
        keepButton = view.findViewById(R.id.keep_move_tv);
        hintView = view.findViewById(R.id.hint_tv);
        closeView = view.findViewById(R.id.close_iv);
        seeMyPictureButton.setOnClickListener(this);
        keepButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
        ShapeUtil.setShapeBackground(rootLayout, 0, 0, 10, R.color.color_ffffff);
        ShapeUtil.setShapeBackground(seeMyPictureButton, 0, 0, 6, R.color.color_f4f4f4);
        ShapeUtil.setShapeBackground(keepButton, 0, 0, 6, R.color.color_1d1d1d);
        // Built once, at construction, so changing count later does not update the shown text.
        hintView.setText("本次搬家" + count + "个素材，可在“我的相册”中进行查看/管理。");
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
            // Outside touches are ignored. The back key still dismisses the dialog unless
            // disableCancel was called, and that path finishes no activities.
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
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
        if (id == R.id.close_iv) {
            ActivityStack.getInstance().finishActivity(WsGoodSettingActivity.class);
            ActivityStack.getInstance().finishActivity(WSXCCopyWebActivity2.class);
            dismiss();
        } else if (id == R.id.keep_move_tv) {
            // The empty string is only a payload. Subscribers act on code 133, and the settings
            // activity is finished after the post.
            RxBus.getDefault().post(133, "");
            ActivityStack.getInstance().finishActivity(WsGoodSettingActivity.class);
            dismiss();
        } else if (id == R.id.see_my_picture) {
            // context is cast to Activity here, so this dialog must be built with an Activity
            // context or this tap throws ClassCastException. MyPictureActivity is started before
            // the other two activities are finished.
            CommonUtils.startActivity((Activity) context, MyPictureActivity.class, false);
            ActivityStack.getInstance().finishActivity(WsGoodSettingActivity.class);
            ActivityStack.getInstance().finishActivity(WSXCCopyWebActivity2.class);
            dismiss();
        }
    }
}
