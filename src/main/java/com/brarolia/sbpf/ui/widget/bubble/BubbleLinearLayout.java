/*
 * A LinearLayout whose background is a BubbleDrawable, rebuilt to fit the view each time its size
 * changes. XML attributes are read once into fields by loadAttributes. onSizeChanged calls
 * refreshBackground, which has buildBubbleDrawable create a new drawable over the padded area and
 * then installs it as the background. The color setters update the stored color and any existing
 * drawable; before the first sizing they only store the color, which the next build uses.
 */
package com.brarolia.sbpf.ui.widget.bubble;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.brarolia.sbpf.R;

public class BubbleLinearLayout extends LinearLayout {
    private BubbleDrawable bubbleDrawable;

    private float cornerRadius;
    private float arrowHeight;
    private float arrowWidth;
    private float arrowOffset;
    private int bubbleColor;
    private BubbleDrawable.ArrowLocation arrowLocation;
    private boolean shadowEnabled;

    public BubbleLinearLayout(Context context) {
        super(context);
        // Without attributes the fields keep Java defaults: zero sizes, color 0 and a null
        // arrowLocation.
        loadAttributes(null);
    }

    public BubbleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    /**
     * 加载自定义属性
     */
    private void loadAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BubbleView);
            // The styleable indexes are positional within BubbleView; each must match the
            // attribute that its field reads.
            cornerRadius = a.getDimension(5, BubbleDrawable.Builder.DEFAULT_CORNER_RADIUS);
            arrowHeight = a.getDimension(2, BubbleDrawable.Builder.DEFAULT_ARROW_HEIGHT);
            arrowWidth = a.getDimension(0, BubbleDrawable.Builder.DEFAULT_ARROW_WIDTH);
            arrowOffset = a.getDimension(4, BubbleDrawable.Builder.DEFAULT_ARROW_OFFSET);
            bubbleColor = a.getColor(6, BubbleDrawable.Builder.DEFAULT_BUBBLE_COLOR);
            // The stored integer, default 0, is turned into an arrow location by mapIntToValue.
            arrowLocation = BubbleDrawable.ArrowLocation.mapIntToValue(a.getInt(3, 0));
            shadowEnabled = a.getBoolean(1, false);
            a.recycle();
        }

    }

    /**
     * 刷新背景
     */
    private void refreshBackground(int w, int h) {
        // The bubble is inset by padding: width 200 with 10 px padding on each side gives a
        // horizontal span from 10 to 190.
        buildBubbleDrawable(getPaddingLeft(), w - getPaddingRight(),
                getPaddingTop(), h - getPaddingBottom());
        // Clearing first means the next call always sees a drawable that differs from the current
        // one, even when setBubbleColor re-installs the same instance.
        setBackgroundDrawable(null);
        setBackgroundDrawable(bubbleDrawable);
    }

    /**
     * 生成bubble
     */
    private void buildBubbleDrawable(int left, int right,
                                     int top, int bottom) {
        // If padding exceeds the size, nothing is built and bubbleDrawable keeps its previous
        // value, which may still be null.
        if (right >= left && bottom >= top) {
            RectF bounds = new RectF(left, top,
                    right, bottom
            );
            bubbleDrawable = new BubbleDrawable.Builder().rect(bounds)
                    .arrowLocation(arrowLocation)
                    .bubbleType(BubbleDrawable.BubbleType.COLOR)
                    .arrowWidth(arrowWidth).arrowHeight(arrowHeight)
                    .cornerRadius(cornerRadius)
                    .arrowOffset(arrowOffset)
                    .bubbleColor(bubbleColor)
                    .shadowEnabled(shadowEnabled)
                    .build();
        }
    }

    /**
     * 设置bubble 颜色，并按给定尺寸刷新背景
     */
    public void setBubbleColorAndSize(int color, int w, int h) {
        // Rebuilding from the fields picks up the new color, and the rebuilt drawable replaces the
        // one just recolored.
        this.bubbleColor = color;
        if (bubbleDrawable != null) {
            bubbleDrawable.setColor(color);
            refreshBackground(w, h);
        }
    }

    /**
     * 设置bubble 颜色
     */
    public void setBubbleColor(int color) {
        // Recolors the existing drawable in place, keeping its current bounds.
        this.bubbleColor = color;
        if (bubbleDrawable != null) {
            bubbleDrawable.setColor(color);
            setBackgroundDrawable(null);
            setBackgroundDrawable(bubbleDrawable);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are skipped, so no bubble exists until the first real layout.
        if (w > 0 && h > 0) {
            refreshBackground(w, h);
        }
    }

}
