/*
 * Shows short toasts with the application context, so no activity is needed; the int overload
 * resolves a string resource first.
 */
package com.brarolia.sbpf.image;

import android.widget.Toast;

import com.brarolia.sbpf.app.AMTApplication;

public class ToastUtils {

    public static void show(String text) {
        Toast.makeText(AMTApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        show(AMTApplication.getInstance().getString(resId));
    }
}
