/*
 * Callbacks a screen provides for toasts, hints, confirm dialogs and event posting. CommonActivity
 * and BaseFragment declare it.
 */
package com.brarolia.sbpf.base;

public interface UiCallback {
    void showToast(String text);

    void showConfirmDialog(String tag, String code, String msg);

    void showHint(String hint);


    void postEvent(String event, Object data);
}
