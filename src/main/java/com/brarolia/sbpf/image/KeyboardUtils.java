/*
 * Shows, hides or toggles the soft keyboard through the InputMethodManager obtained from the given
 * view's context, doing nothing when that service is unavailable.
 */
package com.brarolia.sbpf.image;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Keyboard util.
 *
 */
public class KeyboardUtils {

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding works through the view's window token, so the view must be attached to a
            // window for it to have any effect.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 显示系统软件盘
     *
     * @param view
     */
    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Focus is requested first because the input method shows only for the view that
            // currently has focus.
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * 切换系统软件的开启与关闭
     *
     * @param view
     */
    public static void toggleKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Toggling with zero flags flips the keyboard's current state without referring to the
            // view.
            imm.toggleSoftInput(0, 0);
        }
    }

}
