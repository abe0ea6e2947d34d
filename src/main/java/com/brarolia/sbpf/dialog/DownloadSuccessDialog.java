/*
 * Wraps an Android Dialog shown after a download that prompts the user to open one of two
 * messaging apps. The constructor inflates the layout and wires both clicks. One of the four
 * show...Share methods then sets the title, the button label and the isQq flag, and showDialog
 * attaches the view and sizes the window. When the open button is tapped, isQq picks which app to
 * launch. The target is checked for installation first, and a toast is shown if it is missing.
 * Errors thrown while showing or dismissing are caught and dropped.
 */
package com.brarolia.sbpf.dialog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.image.AppInstallChecker;
import com.brarolia.sbpf.image.ScreenUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.image.ToastUtils;
import com.brarolia.sbpf.rxbus.RxBus;

public class DownloadSuccessDialog implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private View view;
    private TextView openButton;
    private ImageView closeView;
    private RelativeLayout rootLayout;
    private TextView titleView;
    /**
     * Selects the launch branch in onClick. It is false by default, so if no show...Share method
     * is called, the open button takes the non-isQq branch.
     */
    boolean isQq = false;

    public DownloadSuccessDialog(Context context) {
        this.context = context;
        initViews();
    }

    private void initViews() {
        RxBus.getDefault().register(this);
        dialog = new Dialog(context);
        view = LinearLayout.inflate(context, R.layout.dialog_download_suc, null);
        rootLayout = view.findViewById(R.id.download_rl);
        openButton = view.findViewById(R.id.open_wx);
        closeView = view.findViewById(R.id.close_iv);
        titleView = view.findViewById(R.id.title);
        openButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
        ShapeUtil.setShapeBackground(openButton, 0, 0, 0, 0, 10, 10, R.color.color_1d1d1d);
        ShapeUtil.setShapeBackground(rootLayout, 0, 0, 10, 10, 10, 10, R.color.color_ffffff);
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

    public void showQqShare() {
        // showQqShare and showQzoneShare both set isQq to true and the same button label, so they
        // launch the same activity and differ only in the title text.
        isQq = true;
        titleView.setText("去QQ分享");
        openButton.setText("打开QQ");
    }
    public void showQzoneShare() {
        isQq = true;
        titleView.setText("去QQ空间分享");
        openButton.setText("打开QQ");
    }
    public void showWeChatShare() {
        // showWeChatShare and showMomentsShare both clear isQq and share a button label, so only
        // the title differs between them.
        isQq=false;
        titleView.setText("去微信分享");
        openButton.setText("打开微信");

    }
    public void showMomentsShare() {
        isQq=false;
        titleView.setText("去朋友圈分享");
        openButton.setText("打开微信");

    }

    public void showDialog() {
        try {
            // The content view is attached here rather than in initViews. The text setters change
            // the same inflated view, so they take effect whether they are called before or after
            // this method.
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            // Leaves a margin on each side. For example, with a 1080 px screen and dp2px(30)
            // returning 90, the width is 1080 - 180 = 900 px.
            int width = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(30) * 2;
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Clears the default window background so only the inflated layout's own background is
            // visible.
            window.setBackgroundDrawableResource(android.R.color.transparent);

            window.setGravity(Gravity.CENTER);

            // Any Throwable from setup or show is caught and ignored, so a failure leaves the
            // dialog unshown with no notice.
            dialog.show();
        } catch (Throwable e) {
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_iv) {
            dismiss();
        } else if (id == R.id.open_wx) {
            // The isQq branch targets SplashActivity of the checked package directly through an
            // explicit component.
            if (isQq){
                if (AppInstallChecker.isInstalled(context, "com.tencent.mobileqq")) {
                    // Dismisses before starting the other app, so the dialog is not left open
                    // behind it.
                    dismiss();
                    ComponentName componentName = new ComponentName("com.tencent.mobileqq"
                            , "com.tencent.mobileqq.activity.SplashActivity");
                    Intent intent = new Intent();
                    intent.setComponent(componentName);
                    // 启动Activity在一个新的堆栈中
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                } else {
                    ToastUtils.show(R.string.install_qq_hint);
                }
            }else {
                // The non-isQq branch uses a separate install check and starts the LauncherUI
                // component as a MAIN/LAUNCHER intent in a new task.
                if (AppInstallChecker.isWxInstalled(context)) {
                    dismiss();
                    Intent intent = new Intent();
                    ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(componentName);
                    context.startActivity(intent);

                } else {
                    ToastUtils.show(R.string.install_wx_hint);
                }
            }


        }
    }
}
