/*
 * Reserves space around RecyclerView children and paints separators in three modes: horizontal
 * list, vertical list, or grid. getItemOffsets reserves the space: dividerSize along the scroll
 * axis for lists, or the configured spacing around each cell in a grid. onDraw then paints into
 * that space with a Drawable (the theme's listDivider or a resource) and/or a solid Paint. Grid
 * mode draws only with the Paint, so it needs the color constructor; the spacing from setSpacing
 * is read only in grid mode. firstDividerPosition and drawLast limit which children get a divider.
 */
package com.brarolia.sbpf.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.sbpf.image.ScreenUtils;

/**
 * @Title: DividerItemDecoration.java
 * @Description: Item间分隔线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Holds LinearLayoutManager's orientation values (0 and 1), which is why GRID uses 2.
     */
    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;

    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

    public static final int GRID = 2;

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    private Paint dividerPaint;
    /**
     * Divider thickness in pixels along the scroll axis; the default of 2 applies when no
     * constructor overrides it.
     */
    private int dividerSize = 2;
    private int orientation;
    /**
     * The four spacing values are pixels after setSpacing converts them from dp; they are read
     * only in grid mode.
     */
    private int spacingLeft = 0;
    private int spacingTop = 0;
    private int spacingRight = 0;
    private int spacingBottom = 0;
    private int firstDividerPosition = 0;//第一条开始显示分隔线
    /**
     * Read only by drawHorizontal, which is the vertical-list path.
     */
    boolean drawLast = true;

    /**
     * Default divider will be used
     */
    public DividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        // Resolves listDivider from the context's theme; the TypedArray must be recycled once the
        // drawable is read.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }


    public DividerItemDecoration(Context context, int orientation, int drawableId) {
        this(context, orientation);
        this.orientation = orientation;
        divider = ContextCompat.getDrawable(context, drawableId);
        // The drawable's intrinsic height becomes the thickness in both list orientations.
        dividerSize = divider.getIntrinsicHeight();
    }

    /**
     * @param dividerSize 分割线高度
     * @param dividerColor 分割线颜色
     */
    public DividerItemDecoration(Context context, int orientation, int dividerSize, int dividerColor) {
        this(context, orientation);
        this.orientation = orientation;
        this.dividerSize = dividerSize;
        // The delegated constructor has already loaded the theme divider, so in list mode both
        // that drawable and this paint are drawn, the paint last.
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (orientation == GRID) {
            // The cast throws ClassCastException unless the RecyclerView uses a GridLayoutManager.
            int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            int totalCount = parent.getAdapter().getItemCount();
            // Every cell gets left, top and bottom spacing; the three branches give right spacing
            // only to cells whose position + 1 divides by spanCount. With 3 spans, positions 2, 5
            // and 8 get it.
            if (isLastRow(parent.getChildAdapterPosition(view), totalCount, spanCount) && isLastColumn(parent.getChildAdapterPosition(view), spanCount)) {
                outRect.set(spacingLeft, spacingTop, spacingRight, spacingBottom);
            } else if (isLastRow(parent.getChildAdapterPosition(view), totalCount, spanCount)) {
                outRect.set(spacingLeft, spacingTop, 0, spacingBottom);
            } else {
                if ((parent.getChildAdapterPosition(view) + 1) % spanCount != 0)
                    outRect.set(spacingLeft, spacingTop, 0, spacingBottom);
                else
                    outRect.set(spacingLeft, spacingTop, spacingRight, spacingBottom);
            }
        } else {
            int position = parent.getChildAdapterPosition(view);
            // List items get space only after them: on the right for horizontal lists, below for
            // vertical ones. Adapter positions before firstDividerPosition get none.
            if (position>=firstDividerPosition)
                outRect.set(0, 0, orientation == HORIZONTAL_LIST ? dividerSize : 0, orientation == HORIZONTAL_LIST ? 0 : dividerSize);
            else
                outRect.set(0, 0, 0, 0);
        }
    }

    private boolean isLastRow(int currentPosition, int totalCount, int spanCount) {
        // Compares row indexes by integer division. With 3 spans and 7 items the last row is 6 / 3
        // = 2, so position 6 qualifies and position 5 (row 1) does not.
        return ((currentPosition) / spanCount) == ((totalCount - 1) / spanCount);
    }

    private boolean isLastColumn(int currentPosition, int spanCount) {
        return ((currentPosition + 1) % spanCount) == 0;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        // The names cross over: a vertical list needs horizontal lines under each child, and a
        // horizontal list needs vertical lines beside each child.
        if (orientation == VERTICAL_LIST) {
            drawHorizontal(canvas, parent);
        } else if (orientation == HORIZONTAL_LIST) {
            drawVertical(canvas, parent);
        } else if (orientation == GRID) {
            drawGrid(canvas, parent);
        }
    }

    private void drawGrid(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int totalCount = parent.getAdapter().getItemCount();
        // Without a Paint the grid gets spacing but no lines.
        if (dividerPaint != null) {
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                float verticalX = (child.getRight() + spacingLeft / 2);
                float horizentalY = (child.getBottom() + spacingBottom / 2);

                if (!isLastRow(position, totalCount, spanCount)) {
                    // Each cell outside the last row gets a line below it, extended by spacingLeft
                    // to bridge the gap to the next cell.
                    c.drawLine(child.getLeft(), horizentalY, child.getRight() + spacingLeft, horizentalY, dividerPaint);
                }

                // In the last row, vertical lines span only the cell's height. In other rows they
                // reach down to the horizontal line so the two meet. Cells in the last column get
                // no vertical line.
                if ((isLastRow(position, totalCount, spanCount)) && !isLastColumn(position, spanCount)) {
                    c.drawLine(verticalX, child.getTop(), verticalX, child.getBottom(), dividerPaint);
                } else if (!isLastColumn(position, spanCount)) {
                    c.drawLine(verticalX, child.getTop(), verticalX, horizentalY, dividerPaint);
                }

            }
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        // Here firstDividerPosition skips attached children by index from the first one laid out,
        // not by adapter position as in getItemOffsets.
        for (int i = firstDividerPosition; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The line starts past the child's right margin and spans the parent's padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            // Either or both of the drawable and the paint may paint the same rectangle.
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        // 不绘制最后一条分隔线
        if (!drawLast)
            childCount--;
        for (int i = firstDividerPosition; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The line starts below the child's bottom margin and spans the parent's padded width.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    /**
     * Arguments are in dp and are converted to pixels. A zero keeps the previous value rather than
     * resetting it. Nothing is re-laid out here, so call this before layout.
     */
    public void setSpacing(int spacingLeft, int spacingTop, int spacingRight, int spacingBottom) {
        if (spacingLeft != 0) {
            this.spacingLeft = ScreenUtils.dp2px(spacingLeft);
        }
        if (spacingTop != 0) {
            this.spacingTop = ScreenUtils.dp2px(spacingTop);
        }
        if (spacingRight != 0) {
            this.spacingRight = ScreenUtils.dp2px(spacingRight);
        }
        if (spacingBottom != 0) {
            this.spacingBottom = ScreenUtils.dp2px(spacingBottom);
        }
    }

    public void setDrawLast(boolean drawLast) {
        this.drawLast = drawLast;
    }

    /**
     * Compared with adapter positions when reserving space and with attached-child indexes when
     * drawing.
     */
    public void setFirstDividerPosition(int firstDividerPosition) {
        this.firstDividerPosition = firstDividerPosition;
    }
}
