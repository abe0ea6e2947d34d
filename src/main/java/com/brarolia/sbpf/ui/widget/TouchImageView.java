/*
 * Shows a drawable that can be pinch-zoomed, double-tap zoomed and panned while zoomed, and passes
 * taps and long presses on as click and long-click events. All placement is one Matrix that holds
 * only a uniform scale and a translation. fitCenter sets it from the view and drawable sizes,
 * zoomBy and onScroll change it, and keepInBounds pulls the image back to the edges and applies
 * it. baseScale, set by fitCenter, is both the zoom floor and the test for being zoomed, and
 * canScrollHorizontally reports that state to a parent pager.
 */
package com.brarolia.sbpf.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 可缩放的图片：双指缩放、双击放大/还原、放大后拖动；单击、长按照常回调点击和长按监听
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    //图片居中铺满时的缩放比例，缩放不小于它
    private float baseScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once the double-tap timeout passes without a second tap, so a double
                // tap never also clicks.
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above the fitted scale is undone; at the fitted scale the image doubles
                // around the tap point.
                if (getScale() > baseScale) {
                    fitCenter();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > baseScale) {
                    // The distances are old minus new finger position, so they are negated to move
                    // the image with the finger.
                    matrix.postTranslate(-distanceX, -distanceY);
                    keepInBounds();
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each new image is refitted; before layout the width is still 0, so fitCenter returns and
        // onSizeChanged fits it later.
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // During a pinch the gesture detector is skipped, so the fingers neither pan nor count as
        // taps. Returning true keeps the rest of every gesture coming to this view.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * 放大后图片在该方向还有未显示的部分时可以拖动，ViewPager 据此不翻页
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = imageRect();
        if (rect == null || getScale() <= baseScale) {
            return false;
        }
        // The 1 pixel slack stops float rounding at an aligned edge from blocking paging.
        return direction > 0 ? rect.right > getWidth() + 1 : rect.left < -1;
    }

    public float getScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void fitCenter() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // The smaller ratio makes the whole image fit. For example, a 540x540 image in a 1080x1920
        // view gives min(2, 3.56) = 2, and the image is centred with 420 px above and below.
        baseScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
        matrix.setScale(baseScale, baseScale);
        matrix.postTranslate((getWidth() - dw * baseScale) / 2f, (getHeight() - dh * baseScale) / 2f);
        setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        float scale = getScale();
        // The target is clamped to [baseScale, 4 x baseScale]. With base 2, current scale 7 and
        // factor 1.5, the target 10.5 becomes 8, so postScale applies 8/7 around the focus point.
        float target = Math.max(baseScale, Math.min(baseScale * MAX_SCALE, scale * factor));
        matrix.postScale(target / scale, target / scale, focusX, focusY);
        keepInBounds();
    }

    private RectF imageRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    //不留空白：图片比控件小的方向居中，比控件大的方向边缘不进入控件
    private void keepInBounds() {
        RectF rect = imageRect();
        if (rect == null) {
            return;
        }
        float dx = 0, dy = 0;
        // Each axis is handled on its own. An image 2160 px wide with its left edge at 100 in a
        // 1080 px view moves by -100, while one 540 px wide is centred wherever it was.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
