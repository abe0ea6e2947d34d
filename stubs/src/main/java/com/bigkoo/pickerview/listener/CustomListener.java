/*
 * Stand-in for Android-PickerView's CustomListener (com.bigkoo.pickerview, not served): given the inflated custom
 * layout of a picker, to wire its own buttons.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
