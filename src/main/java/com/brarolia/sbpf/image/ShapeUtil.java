/*
 * Builds a GradientDrawable and sets it as a view's background, converting widths and radii from
 * dp to px with ScreenUtils.dp2px and resolving color ids through color. The one-radius overload
 * delegates to the four-corner one, while the gradient method builds its own three-color drawable.
 * A stroke is added only when its width is positive and its color id is nonzero.
 */
package com.brarolia.sbpf.image;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * 给 View 设置 GradientDrawable 背景：边框宽度（dp）、边框颜色、圆角（dp）、填充颜色；
 * 颜色为 R.color 资源，0 表示没有（透明）
 */
public class ShapeUtil {

    /**
     * 四个角圆角不同
     */
    public static void setShapeBackground(View view, float strokeWidth, int strokeColor,
                                          float topLeft, float topRight, float bottomRight, float bottomLeft, int solidColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color(view, solidColor));
        if (strokeWidth > 0 && strokeColor != 0) {
            drawable.setStroke(ScreenUtils.dp2px(strokeWidth), color(view, strokeColor));
        }
        // Each radius is rounded to whole pixels by dp2px and then widened back to float.
        float tl = ScreenUtils.dp2px(topLeft);
        float tr = ScreenUtils.dp2px(topRight);
        float br = ScreenUtils.dp2px(bottomRight);
        float bl = ScreenUtils.dp2px(bottomLeft);
        // setCornerRadii takes x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so each value is repeated to make a circular corner.
        drawable.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        view.setBackground(drawable);
    }

    public static void setShapeBackground(View view, float strokeWidth, int strokeColor, float radius, int solidColor) {
        setShapeBackground(view, strokeWidth, strokeColor, radius, radius, radius, radius, solidColor);
    }

    /**
     * 渐变填充
     *
     * @param gradientType GradientDrawable.LINEAR_GRADIENT 等
     */
    public static void setGradientBackground(View view, float strokeWidth, int strokeColor, float radius, int gradientType,
                                             int startColor, int centerColor, int endColor, GradientDrawable.Orientation orientation) {
        // The three colors are spread evenly along the orientation; a color id of 0 gives a
        // transparent stop rather than being skipped.
        GradientDrawable drawable = new GradientDrawable(orientation,
                new int[]{color(view, startColor), color(view, centerColor), color(view, endColor)});
        drawable.setGradientType(gradientType);
        if (strokeWidth > 0 && strokeColor != 0) {
            drawable.setStroke(ScreenUtils.dp2px(strokeWidth), color(view, strokeColor));
        }
        drawable.setCornerRadius(ScreenUtils.dp2px(radius));
        view.setBackground(drawable);
    }

    private static int color(View view, int colorRes) {
        return colorRes == 0 ? Color.TRANSPARENT : ContextCompat.getColor(view.getContext(), colorRes);
    }
}
