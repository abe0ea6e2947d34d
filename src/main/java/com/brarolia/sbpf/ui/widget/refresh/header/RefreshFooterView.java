/*
 * A footer for SmartRefreshLayout's load-more that is just a centred TextView whose text follows
 * the pull-up states. Once setNoMoreData(true) is called, state changes stop touching the text
 * until setNoMoreData(false) restores the pull prompt.
 */
package com.brarolia.sbpf.ui.widget.refresh.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * 上拉加载更多底部
 */
public class RefreshFooterView extends SimpleComponent implements RefreshFooter {

    private final TextView stateTv;
    private boolean noMoreData;

    public RefreshFooterView(Context context) {
        super(context, null, 0);
        stateTv = new TextView(context);
        stateTv.setGravity(Gravity.CENTER);
        // 16 dp of vertical padding converted to pixels, for example 32 px at density 2.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        stateTv.setPadding(0, padding, 0, padding);
        addView(stateTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        stateTv.setText("上拉加载更多");
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Keeps the no-more-data message from being replaced by a pull or loading prompt.
        if (noMoreData) {
            return;
        }
        // States other than these three leave the current text in place.
        if (newState == RefreshState.PullUpToLoad) {
            stateTv.setText("上拉加载更多");
        } else if (newState == RefreshState.ReleaseToLoad) {
            stateTv.setText("释放立即加载");
        } else if (newState == RefreshState.Loading) {
            stateTv.setText("正在加载...");
        }
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        stateTv.setText(noMoreData ? "没有更多数据了" : "上拉加载更多");
        // Returning true tells the layout that this footer shows the no-more-data state itself.
        return true;
    }
}
