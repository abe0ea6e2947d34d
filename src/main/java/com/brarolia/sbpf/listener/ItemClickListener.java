package com.brarolia.sbpf.listener;

import android.view.View;

public interface ItemClickListener {
    void onItemAction(View v, Object data);
}
