package com.brarolia.sbpf.image;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

/**
 * 页面窗口和状态栏的样式
 */
public class StatusBarUtil2 {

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
        setStatusBarDarkText(activity, true);
    }

    /**
     * 黑色背景、浅色文字的状态栏（看大图页）
     */
    public static void setStatusBar(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.BLACK);
        setStatusBarDarkText(activity, false);
    }

    /**
     * 透明状态栏，内容延伸到状态栏下
     */
    public static void setTransparentStatusBar(Activity activity) {
        StatusBarUtil.setTranslucentStatus(activity);
    }

    public static void setTranslucent(Activity activity) {
        setTransparentStatusBar(activity);
    }

    public static void setStatusBarDarkText(Activity activity, boolean dark) {
        StatusBarUtil.setLightStatusBar(activity, dark);
    }
}
