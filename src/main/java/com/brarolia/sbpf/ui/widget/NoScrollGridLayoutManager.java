/*
 * Grid layout manager with vertical scrolling turned off, so the grid itself never scrolls
 * vertically.
 */
package com.brarolia.sbpf.ui.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * 不能滚动的网格布局，用于嵌在列表条目里的图片九宫格
 */
public class NoScrollGridLayoutManager extends GridLayoutManager {

    public NoScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
