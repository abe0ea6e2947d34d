package com.brarolia.sbpf.base;

public interface UiCallback {
    void showToast(String text);

    void showConfirmDialog(String sureLabel, String clearLabel, String text);

    void showHint(String hint);


    void postEvent(String event, Object data);
}
