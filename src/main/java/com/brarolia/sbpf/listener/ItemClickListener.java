/*
 * Declares a click callback that receives the clicked view and an untyped data object.
 */
package com.brarolia.sbpf.listener;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View v, Object data);
}
