/*
 * Centered tip dialog with a title, text and one button. Tapping the button posts event 26 with an
 * empty payload and closes the dialog. prepare is separate from show and copies the value stored
 * under KEY_WX_SERVICE to the clipboard; the caller decides when to call it.
 */
package com.brarolia.sbpf.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.image.ClipboardUtils;
import com.brarolia.sbpf.image.ScreenUtils;
import com.brarolia.sbpf.image.SpUtils;
import com.brarolia.sbpf.rxbus.RxBus;

/**
 * 提示框：标题、内容和一个按钮，按钮发出 26（去微信添加客服）
 */
public class TipDialog implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private View contentView;

    public TipDialog(Context context, String title, String content) {
        this.context = context;
        dialog = new Dialog(context);
        contentView = LinearLayout.inflate(context, R.layout.dialog_tip, null);
        TextView titleText = contentView.findViewById(R.id.title_tv);
        TextView contentText = contentView.findViewById(R.id.content_tv);
        titleText.setText(title);
        contentText.setText(content);
        contentView.findViewById(R.id.btn).setOnClickListener(this);
    }

    /**
     * 复制客服微信号
     */
    public void prepare() {
        // The cast assumes the stored value is a String.
        ClipboardUtils.copyText(context, (String) SpUtils.get("KEY_WX_SERVICE", ""));
    }

    public void show() {
        try {
            dialog.setContentView(contentView);
            Window window = dialog.getWindow();
            // Screen width minus 34 dp on each side; for example, 1080 px at 3x density gives 1080
            // − 102 × 2 = 876 px.
            window.setLayout(ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(34.0F) * 2, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(R.color.color_00000000);
            dialog.show();
        } catch (Throwable e) {

        }
    }

    @Override
    public void onClick(View v) {
        // Posts before dismissing, so the event goes out even if dismiss throws.
        RxBus.getDefault().post(26, "");
        try {
            dialog.dismiss();
        } catch (Throwable e) {

        }
    }
}
