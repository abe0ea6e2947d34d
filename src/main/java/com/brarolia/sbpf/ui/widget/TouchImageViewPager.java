/*
 * Behaves as a ViewPager whose intercept and touch handling catch IllegalArgumentException and
 * answer false, so such an event counts as unhandled instead of propagating.
 */
package com.brarolia.sbpf.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 放 TouchImageView 的 ViewPager：图片放大后可拖动时不翻页（TouchImageView.canScrollHorizontally），
 * 双指缩放中手指抬起时 ViewPager 拦截触摸会抛出的 pointerIndex 异常在这里吞掉
 */
public class TouchImageViewPager extends ViewPager {

    public TouchImageViewPager(Context context) {
        super(context);
    }

    public TouchImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Answering false here means not intercepting, so the event still reaches the child page
        // and a pinch there keeps going.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
