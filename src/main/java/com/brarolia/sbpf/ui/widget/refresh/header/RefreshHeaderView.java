/*
 * A header for SmartRefreshLayout's pull-to-refresh that is a centred TextView, showing a prompt
 * for each pull state and then the refresh result from onFinish.
 */
package com.brarolia.sbpf.ui.widget.refresh.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * 下拉刷新头部
 */
public class RefreshHeaderView extends SimpleComponent implements RefreshHeader {

    private final TextView stateTv;

    public RefreshHeaderView(Context context) {
        super(context, null, 0);
        stateTv = new TextView(context);
        stateTv.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        stateTv.setPadding(0, padding, 0, padding);
        addView(stateTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        stateTv.setText("下拉刷新");
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Only these three states change the text; any other state leaves the current text in
        // place, including the result set by onFinish.
        if (newState == RefreshState.PullDownToRefresh) {
            stateTv.setText("下拉刷新");
        } else if (newState == RefreshState.ReleaseToRefresh) {
            stateTv.setText("释放立即刷新");
        } else if (newState == RefreshState.Refreshing) {
            stateTv.setText("正在刷新...");
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        stateTv.setText(success ? "刷新完成" : "刷新失败");
        // The returned 300 is how many milliseconds the layout keeps the header open, so the
        // result text is seen before it closes.
        return 300;
    }
}
