/*
 * Draws a filled bubble: a rounded rectangle plus a triangular arrow on one side, both built once
 * into a single Path in the constructor. The Builder's rect is used in the canvas's own
 * coordinates, because draw ignores getBounds. Every size is used as given, with no density
 * scaling. After construction only the colour, alpha and colour filter of the Paint can change;
 * the shape stays fixed.
 */
package com.brarolia.sbpf.ui.widget.bubble;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 气泡背景：圆角矩形加一个指向 arrowLocation 一侧的三角箭头，纯色填充
 */
public class BubbleDrawable extends Drawable {

    public enum ArrowLocation {
        LEFT(0), RIGHT(1), TOP(2), BOTTOM(3);

        private final int value;

        ArrowLocation(int value) {
            this.value = value;
        }

        /**
         * Maps a stored int back to its location; an int with no match, such as -1 or 4, yields
         * LEFT.
         */
        public static ArrowLocation mapIntToValue(int value) {
            for (ArrowLocation location : values()) {
                if (location.value == value) {
                    return location;
                }
            }
            return LEFT;
        }
    }

    public enum BubbleType {
        COLOR
    }

    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private BubbleDrawable(Builder builder) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(builder.bubbleColor);
        if (builder.shadowEnabled) {
            // The blur radius is half the corner radius (6 for the default 12). With zero x and y
            // offset, the grey shadow spreads evenly around the shape.
            paint.setShadowLayer(builder.cornerRadius / 2, 0, 0, Color.GRAY);
        }
        buildPath(builder);
    }

    private void buildPath(Builder builder) {
        RectF rect = builder.rect;
        // The body is the rect shrunk by arrowHeight on the arrow's side, so the arrow's tip lands
        // on the rect's edge while its base lies on the body's edge.
        RectF body = new RectF(rect);
        // For LEFT and RIGHT the offset runs down from rect.top; for TOP and BOTTOM it runs right
        // from rect.left. For example, LEFT with defaults on (0,0,200,100) gives a body starting
        // at x 12 and a triangle at (12,50), (0,62.5), (12,75).
        float offset = builder.arrowOffset;
        float halfWidth = builder.arrowWidth / 2;
        switch (builder.arrowLocation) {
            case RIGHT:
                body.right -= builder.arrowHeight;
                path.moveTo(body.right, rect.top + offset);
                path.lineTo(rect.right, rect.top + offset + halfWidth);
                path.lineTo(body.right, rect.top + offset + builder.arrowWidth);
                break;
            case TOP:
                body.top += builder.arrowHeight;
                path.moveTo(rect.left + offset, body.top);
                path.lineTo(rect.left + offset + halfWidth, rect.top);
                path.lineTo(rect.left + offset + builder.arrowWidth, body.top);
                break;
            case BOTTOM:
                body.bottom -= builder.arrowHeight;
                path.moveTo(rect.left + offset, body.bottom);
                path.lineTo(rect.left + offset + halfWidth, rect.bottom);
                path.lineTo(rect.left + offset + builder.arrowWidth, body.bottom);
                break;
            case LEFT:
            default:
                body.left += builder.arrowHeight;
                path.moveTo(body.left, rect.top + offset);
                path.lineTo(rect.left, rect.top + offset + halfWidth);
                path.lineTo(body.left, rect.top + offset + builder.arrowWidth);
                break;
        }
        // Closing ends the triangle as its own contour before the rounded body is added as a
        // second contour; the fill covers both.
        path.close();
        path.addRoundRect(body, builder.cornerRadius, builder.cornerRadius, Path.Direction.CW);
    }

    public void setColor(int color) {
        paint.setColor(color);
        // invalidateSelf asks the drawable's callback to redraw with the new colour.
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because everything outside the bubble shape, including past the rounded
        // corners, stays transparent.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * The constructor reads these fields once and keeps no reference to the Builder, so changing
     * the Builder later does not affect a drawable already built; rect has no default.
     */
    public static class Builder {
        public static final float DEFAULT_CORNER_RADIUS = 12f;
        public static final float DEFAULT_ARROW_HEIGHT = 12f;
        public static final float DEFAULT_ARROW_WIDTH = 25f;
        public static final float DEFAULT_ARROW_OFFSET = 50f;
        public static final int DEFAULT_BUBBLE_COLOR = Color.WHITE;

        private RectF rect;
        private ArrowLocation arrowLocation = ArrowLocation.LEFT;
        private BubbleType bubbleType = BubbleType.COLOR;
        private float arrowWidth = DEFAULT_ARROW_WIDTH;
        private float arrowHeight = DEFAULT_ARROW_HEIGHT;
        private float cornerRadius = DEFAULT_CORNER_RADIUS;
        private float arrowOffset = DEFAULT_ARROW_OFFSET;
        private int bubbleColor = DEFAULT_BUBBLE_COLOR;
        private boolean shadowEnabled;

        public Builder rect(RectF rect) {
            this.rect = rect;
            return this;
        }

        public Builder arrowLocation(ArrowLocation arrowLocation) {
            this.arrowLocation = arrowLocation;
            return this;
        }

        public Builder bubbleType(BubbleType bubbleType) {
            this.bubbleType = bubbleType;
            return this;
        }

        public Builder arrowWidth(float arrowWidth) {
            this.arrowWidth = arrowWidth;
            return this;
        }

        public Builder arrowHeight(float arrowHeight) {
            this.arrowHeight = arrowHeight;
            return this;
        }

        public Builder cornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Builder arrowOffset(float arrowOffset) {
            this.arrowOffset = arrowOffset;
            return this;
        }

        public Builder bubbleColor(int bubbleColor) {
            this.bubbleColor = bubbleColor;
            return this;
        }

        public Builder shadowEnabled(boolean shadowEnabled) {
            this.shadowEnabled = shadowEnabled;
            return this;
        }

        public BubbleDrawable build() {
            return new BubbleDrawable(this);
        }
    }
}
