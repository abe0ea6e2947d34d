/*
 * Text block that collapses to six lines when the text is longer and shows a toggle to expand or
 * collapse it. setText and clicks only set the collapsed state and the relayout flag. onMeasure
 * does the work on the next pass by measuring the full text, then limiting the lines and showing
 * the toggle when needed.
 */
package com.brarolia.sbpf.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarolia.sbpf.R;

/**
 * 可展开的文字：超过 MAX_COLLAPSED_LINES 行时收起，下面的“全文/收起”切换。
 * 布局里包着文字 id_source_textview 和切换按钮 expand_collapse
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int MAX_COLLAPSED_LINES = 6;

    private TextView textView;
    private TextView toggleView;
    private boolean collapsed = true;
    /**
     * Set by setText and onClick so the two-pass measure runs once per change rather than on every
     * layout.
     */
    private boolean relayout;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = findViewById(R.id.id_source_textview);
        toggleView = findViewById(R.id.expand_collapse);
        toggleView.setOnClickListener(this);
    }

    /**
     * 设置文字，collapsed 为 true 时超长的文字先收起
     */
    public void setText(CharSequence text, boolean collapsed) {
        this.collapsed = collapsed;
        relayout = true;
        textView.setText(text);
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        collapsed = !collapsed;
        relayout = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // While the view is GONE the flag stays set, so the check runs once the view becomes
        // visible.
        if (!relayout || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        relayout = false;
        toggleView.setVisibility(GONE);
        // Lines must be unlimited here so getLineCount returns the full count. Example: 10 lines
        // while collapsed give maxLines 6, the toggle reading 全文 and a second measure; 5 lines
        // keep the toggle hidden and the first measure.
        textView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (textView.getLineCount() <= MAX_COLLAPSED_LINES) {
            return;
        }
        if (collapsed) {
            textView.setMaxLines(MAX_COLLAPSED_LINES);
        }
        toggleView.setVisibility(VISIBLE);
        toggleView.setText(collapsed ? "全文" : "收起");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
