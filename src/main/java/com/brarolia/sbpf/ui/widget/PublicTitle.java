/*
 * Title bar that inflates public_title into itself and keeps its back icon, title and right text.
 * Callers attach their own click handling through getLeftIv and getRightTv.
 */
package com.brarolia.sbpf.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarolia.sbpf.R;

/**
 * 公共标题栏：左边返回，中间标题，右边文字
 */
public class PublicTitle extends RelativeLayout {

    private ImageView leftIv;
    private TextView titleTv;
    private TextView rightTv;

    public PublicTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true adds the layout's views to this bar, so init must run after inflation
        // to find them.
        LayoutInflater.from(context).inflate(R.layout.public_title, this, true);
        init();
    }

    public void init() {
        leftIv = findViewById(R.id.public_title_left);
        titleTv = findViewById(R.id.public_title_tv);
        rightTv = findViewById(R.id.public_title_right);
    }

    public ImageView getLeftIv() {
        return leftIv;
    }

    public TextView getRightTv() {
        return rightTv;
    }

    public void setTitleTv(String title) {
        titleTv.setText(title);
    }

    /**
     * visibility takes a View constant such as VISIBLE or GONE.
     */
    public void setRightText(int visibility, String text) {
        rightTv.setVisibility(visibility);
        rightTv.setText(text);
    }
}
