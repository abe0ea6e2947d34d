/*
 * Row that slides its content sideways with scrollTo to uncover menu views placed beside it.
 * onMeasure sizes the content and sums the menu widths into menuWidth. onLayout places the menus
 * right of the content, or at negative x to its left. The touch methods share the down and last
 * positions plus the swiping and closeOnly flags. onInterceptTouchEvent claims clear horizontal
 * drags, or, in ios mode, a tap on an open row's content; onTouchEvent then follows the finger
 * within the menu range and on release snaps fully open or shut.
 */
package com.brarolia.sbpf.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 侧滑菜单条目：第一个子View是内容，其余子View是菜单（置顶、删除等），横向滑动露出菜单。
 * leftSwipe 为 true 时向左滑、菜单在右边；ios 为 true 时菜单打开后点内容只关闭菜单。
 */
public class SwipeMenuLayout extends ViewGroup {

    private boolean ios = true;
    private boolean leftSwipe = true;
    private boolean swipeEnable = true;

    /**
     * Distance the finger must travel before a move counts as a drag.
     */
    private final int touchSlop;
    private int menuWidth;
    /**
     * downX and downY mark the gesture start for the slop tests; lastX is the previous move
     * position, used for each scroll step.
     */
    private float downX, downY, lastX;
    private boolean swiping;
    /**
     * Set when a down lands on an open row's content in ios mode; that tap then only closes the
     * menu.
     */
    private boolean closeOnly;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuLayout setIos(boolean ios) {
        this.ios = ios;
        return this;
    }

    public SwipeMenuLayout setLeftSwipe(boolean leftSwipe) {
        this.leftSwipe = leftSwipe;
        return this;
    }

    public SwipeMenuLayout setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        // Resets to closed so turning swiping off never leaves a menu stuck open.
        scrollTo(0, 0);
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Only the first child sets the row height, and its width is forced to the full row
            // width.
            if (i == 0) {
                LayoutParams lp = child.getLayoutParams();
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
                height = child.getMeasuredHeight();
            }
        }
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Menus keep their own width but take exactly the content's height; their widths add
            // up to menuWidth, the scroll limit.
            child.measure(getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            menuWidth += child.getMeasuredWidth();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = 0;
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            if (i == 0) {
                child.layout(0, 0, w, child.getMeasuredHeight());
                right = w;
            } else if (leftSwipe) {
                child.layout(right, 0, right + w, child.getMeasuredHeight());
                right += w;
            } else {
                child.layout(left - w, 0, left, child.getMeasuredHeight());
                left -= w;
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    private boolean isMenuOpen() {
        // Any non-zero scroll, even a partial one, counts as open.
        return getScrollX() != 0;
    }

    private void closeMenu() {
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // iOS 式：菜单开着时点在内容上只关闭菜单
                closeOnly = ios && isMenuOpen() && ev.getX() >= getChildAt(0).getLeft() - getScrollX()
                        && ev.getX() < getChildAt(0).getRight() - getScrollX();
                // The content's on-screen span is its layout bounds shifted by -scrollX; with
                // scrollX 200, a 400 px content covers -200..200, so a down at x 100 is
                // intercepted and the whole tap goes to onTouchEvent.
                return closeOnly;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Claims the gesture only when the drag passes the slop and is more horizontal
                // than vertical, leaving vertical scrolls to the parent list, which is then told
                // not to intercept.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    lastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - lastX;
                // Needed when this view holds the gesture from the down, for example after a
                // closeOnly intercept, because onInterceptTouchEvent then no longer sees the
                // moves.
                if (!swiping && Math.abs(ev.getX() - downX) > touchSlop) {
                    swiping = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    // Scrolling runs opposite to finger motion. Example: with leftSwipe, menuWidth
                    // 200 and scrollX 0, a 50 px move left gives dx -50 and x 50; the clamp keeps
                    // x within 0..200.
                    int x = (int) (getScrollX() - dx);
                    x = leftSwipe ? Math.max(0, Math.min(menuWidth, x)) : Math.min(0, Math.max(-menuWidth, x));
                    scrollTo(x, 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    // Half of menuWidth, in integer division, decides: with 200, a scroll of 120
                    // snaps open to 200 and a scroll of 90 snaps shut.
                    boolean open = Math.abs(getScrollX()) > menuWidth / 2;
                    scrollTo(open ? (leftSwipe ? menuWidth : -menuWidth) : 0, 0);
                } else if (closeOnly) {
                    closeMenu();
                }
                // The flags are cleared and the parent may intercept again, ready for the next
                // gesture.
                swiping = false;
                closeOnly = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }
}
