/*
 * Bottom dialog offering camera or gallery. The choice goes out as an RxBus event under the code
 * given at construction, and the caller's subscriber does the actual picking.
 */
package com.brarolia.sbpf.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.rxbus.RxBus;

/**
 * 选择图片来源：拍照发 RxBus 事件 (code, 0)，从相册选择发 (code, 1)
 */
public class TakePhotoDialog extends Dialog implements View.OnClickListener {
    int code;

    public TakePhotoDialog(Context context, int code) {
        // Layout, listeners and window are all set up here, so the dialog is ready to show as soon
        // as it exists.
        super(context, R.style.dialogTancStyle);
        this.code = code;
        setContentView(R.layout.dialog_take_photo);
        findViewById(R.id.take_photo_tv).setOnClickListener(this);
        findViewById(R.id.pick_photo_tv).setOnClickListener(this);
        findViewById(R.id.dialog_exit_cancel).setOnClickListener(this);
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.picker_view_slide_anim);
    }

    public void showDialog() {
        show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dismissed before posting; the cancel button falls through and sends no event.
        dismiss();
        if (id == R.id.take_photo_tv) {
            RxBus.getDefault().post(code, 0);
        } else if (id == R.id.pick_photo_tv) {
            RxBus.getDefault().post(code, 1);
        }
    }
}
