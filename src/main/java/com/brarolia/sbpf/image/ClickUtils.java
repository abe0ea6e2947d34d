/*
 * Wraps an ItemClickListener in a View click listener, with an optional guard against rapid repeat
 * taps.
 */
package com.brarolia.sbpf.image;

import android.view.View;

import com.brarolia.sbpf.listener.ItemClickListener;

/**
 * 给 View 设置点击，点击时回调 listener.onItemClick(view, data)；
 * 除 setOnClickNoDelay 外，距上次点击不足 MIN_CLICK_DELAY 毫秒的点击被忽略（防止重复点击）
 */
public class ClickUtils {

    private static final long MIN_CLICK_DELAY = 500;
    /**
     * One timestamp shared by every guarded view, so a tap on one view can suppress a tap on
     * another within 500 ms.
     */
    private static long lastClickTime;

    private static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // For example, with the last accepted tap at 1000 ms, a tap at 1400 is ignored and leaves
        // the timestamp alone, while a tap at 1500 passes and sets it to 1500.
        if (now - lastClickTime < MIN_CLICK_DELAY) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    private static void click(View view, final ItemClickListener listener, final Object data, final boolean guard) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guard && isFastClick()) {
                    return;
                }
                // The same data object is passed on every click, and listener must be non-null.
                listener.onItemClick(v, data);
            }
        });
    }

    public static void setOnClick(View view, ItemClickListener listener) {
        click(view, listener, null, true);
    }

    public static void setOnClickNoDelay(View view, ItemClickListener listener) {
        click(view, listener, null, false);
    }

    public static void setOnClick(View view, ItemClickListener listener, Object data) {
        click(view, listener, data, true);
    }
}
