/*
 * Draws a colored bar below each item of a vertical list and reserves the same space with item
 * offsets, optionally skipping the last item. Sizes arrive in dp and are converted to pixels once
 * in the constructor.
 */
package com.brarolia.sbpf.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 竖向列表条目下的分隔线：左右留白 margin（dp）、高 height（dp）、颜色 color
 */
public class ItemDivider extends RecyclerView.ItemDecoration {

    private final int margin;
    private final int height;
    private final Paint paint = new Paint();
    private boolean drawLastLine = true;

    public ItemDivider(Context context, int margin, int height, int color) {
        float density = context.getResources().getDisplayMetrics().density;
        this.margin = Math.round(margin * density);
        // Example: at density 3, a margin of 16 becomes 48 px; a height of 0 would round to 0, so
        // the max keeps the line at least 1 px.
        this.height = Math.max(1, Math.round(height * density));
        paint.setColor(color);
    }

    public void setDrawLastLine(boolean drawLastLine) {
        this.drawLastLine = drawLastLine;
    }

    private boolean isLast(View view, RecyclerView parent) {
        // Compares the adapter position with the last index; this needs an adapter set on the
        // list.
        return parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, !drawLastLine && isLast(view, parent) ? 0 : height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + margin;
        int right = parent.getWidth() - parent.getPaddingRight() - margin;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!drawLastLine && isLast(child, parent)) {
                continue;
            }
            // Starts below the child's bottom margin, inside the gap reserved by getItemOffsets,
            // and spans the list width minus padding and margin on each side.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
