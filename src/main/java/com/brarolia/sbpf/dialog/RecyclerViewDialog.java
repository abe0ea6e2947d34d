/*
 * Presents the given strings as a bottom-sheet list and reports the tapped index on RxBus under
 * eventCode. TextListAdapter renders the items and calls onItemClick with the clicked view and its
 * index. If the view is the row item and the mode allows that index, the index is posted and the
 * dialog closes. mode is passed to the adapter and also restyles the cancel text. The cancel text
 * only closes the dialog, without posting.
 */
package com.brarolia.sbpf.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.adapter.TextListAdapter;
import com.brarolia.sbpf.image.CommonUtils;
import com.brarolia.sbpf.listener.ItemClickListener;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.ui.widget.ItemDivider;

public class RecyclerViewDialog implements ItemClickListener {
    private Context context;
    private Dialog dialog;
    private View view;
    RecyclerView recyclerView;
    TextListAdapter adapter;
    private TextView cancelView;
    String[] items;

    public RecyclerViewDialog(Context context, String[] items, int mode, int eventCode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
        this.eventCode = eventCode;
        initViews();
    }

    /**
     * Field initializers run before the constructor body even though they appear after it, so the
     * constructor's mode replaces this default of 0.
     */
    int mode = 0;
    int eventCode;

    private void initViews() {
        dialog = new Dialog(context, R.style.dialogTancStyle);
        view = LinearLayout.inflate(context, R.layout.dialog_recyclerview, null);
        recyclerView = view.findViewById(R.id.public_recyclerview_rv);
        cancelView = view.findViewById(R.id.dialog_exit_cancel);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        ItemDivider decor = new ItemDivider(context, 0, 1,
                CommonUtils.getColorCompat(R.color.color_eeeeee));
        decor.setDrawLastLine(false);
        recyclerView.addItemDecoration(decor);
        // Passes this as the listener, so row taps come back through onItemClick along with mode.
        adapter = new TextListAdapter(context, items, mode,this);
        recyclerView.setAdapter(adapter);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Modes 2 and 3 share one colour and modes 4 to 7 share another, all at size 14 in sp (the
        // float setTextSize overload). Modes 0, 1 and any other value keep the layout's own
        // styling.
        if (mode == 2) {
            cancelView.setTextColor(context.getResources().getColor(R.color.color_1e83ff));
            cancelView.setTextSize(14);
        }
        if (mode == 3) {
            cancelView.setTextColor(context.getResources().getColor(R.color.color_1e83ff));
            cancelView.setTextSize(14);
        }
        if (mode == 4) {
            cancelView.setTextColor(context.getResources().getColor(R.color.color_000000));
            cancelView.setTextSize(14);
        }
        if (mode == 5) {
            cancelView.setTextColor(context.getResources().getColor(R.color.color_000000));
            cancelView.setTextSize(14);
        }
        if (mode == 6) {
            cancelView.setTextColor(context.getResources().getColor(R.color.color_000000));
            cancelView.setTextSize(14);
        }
        if (mode == 7) {
            cancelView.setTextColor(context.getResources().getColor(R.color.color_000000));
            cancelView.setTextSize(14);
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

    @Override
    public void onItemClick(View v, Object value) {
        // value must be a boxed Integer index from the adapter. The unboxing cast throws if it is
        // anything else.
        int index = (int) value;
        // in modes 0 and 7 the first item cannot be selected
        if (mode == 0) {
            if (index == 0) {
                return;
            }
        } else if (mode == 7) {
            if (index == 0) {
                return;
            }
        }
        // Only taps on the row view with this id post an event. Any other view leaves the dialog
        // open. For example, in mode 0, index 3 posts (eventCode, 3) and dismisses, while index 0
        // returns early.
        int id = v.getId();
        if (id == R.id.item_dialog_recyclerview) {
            RxBus.getDefault().post(eventCode,index);
            dismiss();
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
            Window window = dialog.getWindow();
            // Spans the full width and wraps its height at the bottom, sliding in with the picker
            // animation style.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.picker_view_slide_anim);
            dialog.show();
        } catch (Throwable e) {
        }

    }
}
