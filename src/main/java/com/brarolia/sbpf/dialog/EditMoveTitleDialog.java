/*
 * Edits the content text of one entry in the application-wide list from
 * AMTApplication.getWsxcBeans(), chosen by position. initViews fills the EditText from that entry.
 * On confirm, the trimmed text is written back into the same entry, position is posted on RxBus
 * with code 132, and the dialog closes. position must be a valid index into that list both at
 * construction and at confirm time, or the get call throws.
 */
package com.brarolia.sbpf.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.image.ScreenUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.image.ToastUtils;
import com.brarolia.sbpf.rxbus.RxBus;

public class EditMoveTitleDialog implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private View view;
    private TextView confirmButton;
    private ImageView closeView;
    private RelativeLayout rootLayout;
    private EditText editText;
    int position;

    public EditMoveTitleDialog(Context context, int position) {
        this.context = context;
        this.position = position;
        initViews();
    }

    private void initViews() {
        dialog = new Dialog(context);
        view = LinearLayout.inflate(context, R.layout.dialog_edit_move_title, null);
        rootLayout = view.findViewById(R.id.rl);
        editText = view.findViewById(R.id.title_et);
        confirmButton = view.findViewById(R.id.edit_tv);
        closeView = view.findViewById(R.id.close_iv);
        confirmButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
        ShapeUtil.setShapeBackground(rootLayout, 0, 0, 10, R.color.color_ffffff);
        ShapeUtil.setShapeBackground(confirmButton, 0, 0, 5, R.color.color_1d1d1d);
        // The value is read only once, at construction, so later changes to the entry are not
        // shown in the field.
        editText.setText(AMTApplication.getWsxcBeans().get(position).getContent());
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
            // A touch outside dismisses the dialog without saving, because only the confirm button
            // writes back.
            dialog.setCanceledOnTouchOutside(true);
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
        if (id == R.id.close_iv) {
            dismiss();
        } else if (id == R.id.edit_tv) {
            // Whitespace-only input counts as empty. For example, "  " trims to "" and is rejected
            // with a toast, leaving the dialog open and the entry unchanged.
            if (TextUtils.isEmpty(editText.getText().toString().trim())){
                ToastUtils.show("商品描述不能为空");
                return;
            }
            // The trimmed text is stored, so " abc " is saved as "abc" before the event is posted.
            AMTApplication.getWsxcBeans().get(position).setContent(editText.getText().toString().trim());
            //编辑名字
            RxBus.getDefault().post(132,position);
            dismiss();
        }
    }
}
