/*
 * Bottom share panel with four targets. It shares nothing itself; it posts the event code the
 * caller supplied for the tapped target. showDialog stores the codes before showing, so the same
 * panel can be reused with different codes on each call.
 */
package com.brarolia.sbpf.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.rxbus.RxBus;

/**
 * 分享面板：微信、朋友圈、QQ、QQ空间，点哪一个就用对应的事件码发 RxBus 事件（值为""），由打开它的页面去分享
 */
public class ShareDialog implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private View view;
    /**
     * Set on each showDialog call and read in onClick.
     */
    int wxCode, wxCircleCode, qqCode, qzoneCode;

    public ShareDialog(Context context) {
        this.context = context;
        initViews();
    }

    private void initViews() {
        dialog = new Dialog(context, R.style.dialogTancStyle);
        view = LinearLayout.inflate(context, R.layout.dialog_share, null);
        view.findViewById(R.id.share_wx).setOnClickListener(this);
        view.findViewById(R.id.share_wx_circle).setOnClickListener(this);
        view.findViewById(R.id.share_qq).setOnClickListener(this);
        view.findViewById(R.id.share_qzone).setOnClickListener(this);
        view.findViewById(R.id.dialog_exit_cancel).setOnClickListener(this);
    }

    public void dismiss() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 显示面板，四个事件码依次对应微信、朋友圈、QQ、QQ空间
     */
    public void showDialog(int wxCode, int wxCircleCode, int qqCode, int qzoneCode) {
        this.wxCode = wxCode;
        this.wxCircleCode = wxCircleCode;
        this.qqCode = qqCode;
        this.qzoneCode = qzoneCode;
        // Any throwable while setting up or showing is swallowed, so a failed show leaves the
        // panel hidden without crashing.
        try {
            dialog.setContentView(view);
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.picker_view_slide_anim);
            dialog.show();
        } catch (Throwable e) {
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dismissed before posting, so every tap closes the panel, including the cancel button,
        // which matches no branch and posts nothing.
        dismiss();
        if (id == R.id.share_wx) {
            // The payload is always an empty string and receivers tell targets apart only by code,
            // so passing the same code twice makes two targets indistinguishable.
            RxBus.getDefault().post(wxCode, "");
        } else if (id == R.id.share_wx_circle) {
            RxBus.getDefault().post(wxCircleCode, "");
        } else if (id == R.id.share_qq) {
            RxBus.getDefault().post(qqCode, "");
        } else if (id == R.id.share_qzone) {
            RxBus.getDefault().post(qzoneCode, "");
        }
    }
}
