/*
 * Update prompt built in three steps. The constructor only stores values, setup inflates the
 * layout and applies the force rules, and show sizes and displays it, so setup must run before
 * show. Either button dismisses the dialog and calls the listener with the tapped view and null
 * data; the listener tells ok from cancel by the view's id.
 */
package com.brarolia.sbpf.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.image.ScreenUtils;
import com.brarolia.sbpf.listener.ItemClickListener;

/**
 * 版本更新提示：更新内容，"立即更新"与"以后再说"，点击交给 ItemClickListener
 */
public class UpdateDialog implements View.OnClickListener {
    /**
     * 更新类型：2 为强制更新
     */
    private static final String FORCE_UPDATE = "2";

    private Context context;
    private String type;
    private String info;
    private String updateType;
    private Dialog dialog;
    private View contentView;
    private ItemClickListener itemClickListener;

    /**
     * @param type       更新类型，强制更新时返回键和点击外面不能关闭
     * @param info       更新内容
     * @param updateType 更新类型，强制更新时没有"以后再说"
     */
    public UpdateDialog(Context context, String type, String info, String updateType) {
        this.context = context;
        // type and updateType are checked separately: type decides cancelability, and updateType
        // decides whether the cancel button shows.
        this.type = type;
        this.info = info;
        this.updateType = updateType;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setup() {
        dialog = new Dialog(context, R.style.dialogTancStyle);
        contentView = LinearLayout.inflate(context, R.layout.dialog_update, null);
        TextView infoText = contentView.findViewById(R.id.tv_update_info);
        TextView cancelButton = contentView.findViewById(R.id.tv_cancel);
        TextView okButton = contentView.findViewById(R.id.tv_ok);
        infoText.setText(info);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // With type "2", back presses and cancel requests no longer close it; any other value,
        // including null, leaves it cancelable.
        dialog.setCancelable(!TextUtils.equals(FORCE_UPDATE, type));
        if (TextUtils.equals(FORCE_UPDATE, updateType)) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    public void show() {
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        // Three quarters of the screen width; for example, 1080 px gives 810 px.
        window.setLayout((int) (ScreenUtils.getScreenWidth() * 3f / 4), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Closes on either button before the listener runs; with no listener set, a tap only
        // closes the dialog.
        dialog.dismiss();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, null);
        }
    }
}
