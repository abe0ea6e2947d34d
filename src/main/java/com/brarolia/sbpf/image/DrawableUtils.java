/*
 * Wraps a Bitmap in a RoundedBitmapDrawable that is either clipped to a circle or given a pixel
 * corner radius. The border variant stacks a transparent GradientDrawable ring over that image in
 * a LayerDrawable. The same shape code picks an oval or a rounded rectangle for the ring, so the
 * border follows the image outline.
 */
package com.brarolia.sbpf.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * 由 Bitmap 生成圆角、圆形、带边框的 Drawable
 */
public class DrawableUtils {

    /**
     * shape 取值：圆形
     */
    private static final int SHAPE_CIRCLE = 1;

    /**
     * @param cornerRadius 圆角（px）
     */
    public static Drawable getRoundDrawable(Resources res, Bitmap bitmap, int cornerRadius) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(res, bitmap);
        // The radius is used as raw pixels with no dp conversion, unlike the 1dp stroke in
        // getBorderShapeDrawable.
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    /**
     * @param radius 圆角（px）
     * @param shape  1 圆形，其它为圆角矩形
     */
    public static Drawable getShapeDrawable(Resources res, Bitmap bitmap, int radius, int shape) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(res, bitmap);
        if (shape == SHAPE_CIRCLE) {
            drawable.setCircular(true);
        } else {
            drawable.setCornerRadius(radius);
        }
        return drawable;
    }

    /**
     * 同 getShapeDrawable，外加 1dp 的 borderColor 颜色边框
     */
    public static Drawable getBorderShapeDrawable(Resources res, Bitmap bitmap, int radius, int shape, int borderColor) {
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.TRANSPARENT);
        // The stroke width goes through ScreenUtils.dp2px, e.g. 3px at density 2.75 (2.75 + 0.5
        // truncated).
        border.setStroke(ScreenUtils.dp2px(1), borderColor);
        if (shape == SHAPE_CIRCLE) {
            border.setShape(GradientDrawable.OVAL);
        } else {
            border.setCornerRadius(radius);
        }
        // Layers draw in array order, so the ring is painted on top of the image edge rather than
        // hidden under it.
        return new LayerDrawable(new Drawable[]{getShapeDrawable(res, bitmap, radius, shape), border});
    }
}
