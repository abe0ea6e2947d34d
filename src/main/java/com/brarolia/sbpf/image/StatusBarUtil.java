/*
 * Styles an activity's window and status bar, always through its Window or decor view.
 * setTranslucentStatus lays content out under a transparent bar. setupStatusBar and setStatusBar
 * pick a white or black bar and, through setLightStatusBar, a matching icon shade.
 */
package com.brarolia.sbpf.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：内容延伸到透明的状态栏下，由页面自己的占位 View 留出状态栏高度；
 * 页面窗口和状态栏的样式
 */
public class StatusBarUtil {

    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        // The new flags are OR-ed into the current visibility, so flags set earlier are kept;
        // LAYOUT_FULLSCREEN lets content extend behind the bar and LAYOUT_STABLE keeps the insets
        // steady.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the framework dimension by name; if it is absent, the id is 0 and the method
        // returns 0 px.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * @param light true 状态栏深色文字图标（浅色背景用），false 浅色文字图标
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), so on older versions the
        // call changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            // Only that one bit is set or cleared, and all other system UI flags stay as they
            // were.
            decorView.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 窗口自己绘制状态栏背景（之后才能设置状态栏颜色）
     */
    public static void setupWindow(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * 默认状态栏：白色背景、深色文字
     */
    public static void setupStatusBar(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.WHITE);
        setLightStatusBar(activity, true);
    }

    /**
     * 黑色背景、浅色文字的状态栏（看大图页）
     */
    public static void setStatusBar(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.BLACK);
        setLightStatusBar(activity, false);
    }
}
