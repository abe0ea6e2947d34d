/*
 * Calls onLoadMore when a vertical list cannot scroll further down and the scroll state becomes
 * idle or a drag starts, unless disabled; it can fire repeatedly at the bottom, so the subclass
 * must ignore duplicate calls.
 */
package com.brarolia.sbpf.ui.widget;

import androidx.recyclerview.widget.RecyclerView;

public abstract class LoadMoreListener extends RecyclerView.OnScrollListener {

    private boolean enabled;

    public LoadMoreListener(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (!this.enabled) {
            return;
        }
        // canScrollVertically(1) is false when no content remains below.
        boolean isBottom = !recyclerView.canScrollVertically(1);
        // Including the dragging state lets a drag trigger a load even when all content already
        // fits on screen.
        if (isBottom && (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING))
            onLoadMore();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public abstract void onLoadMore();
}
