/*
 * Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview, not served): wheels for year, month,
 * day, hour, minute and second (those that the type shows, each text followed by its label), starting at the
 * given date and limited to the given range; returnData() hands the chosen date to the OnTimeSelectListener.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * A null type shows all six wheels, whereas the library's default shows only year, month and day.
 */
public class TimePickerView extends BasePickerView {
    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;

    private final OnTimeSelectListener listener;
    private final Calendar startDate;
    private final Calendar endDate;
    private final String[] labels;
    private final int startYear;
    /** year, month, day, hour, minute, second */
    private final NumberPicker[] wheels = new NumberPicker[6];

    public TimePickerView(Context context, OnTimeSelectListener listener, int layoutRes, CustomListener customListener,
                          boolean isDialog, boolean outSideCancelable, Calendar date, Calendar startDate,
                          Calendar endDate, boolean[] type, String[] labels, int contentTextSize) {
        super(context, layoutRes, customListener, isDialog, outSideCancelable);
        this.listener = listener;
        this.startDate = startDate;
        this.endDate = endDate;
        this.labels = labels;
        this.startYear = startDate != null ? startDate.get(Calendar.YEAR) : DEFAULT_START_YEAR;
        int endYear = endDate != null ? endDate.get(Calendar.YEAR) : DEFAULT_END_YEAR;
        Calendar selected = date != null ? date : Calendar.getInstance();
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = addWheel();
            // NumberPicker.setTextSize exists only from Android 10 (Q), so on older versions the
            // content text size is ignored here, while the library's wheels apply it on every
            // version.
            if (contentTextSize > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                wheels[i].setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, contentTextSize,
                        context.getResources().getDisplayMetrics()));
            }
        }
        fill(wheels[0], numbers(startYear, endYear, 0), selected.get(Calendar.YEAR) - startYear);
        fill(wheels[1], numbers(1, 12, 1), selected.get(Calendar.MONTH));
        fillDays(selected.get(Calendar.DAY_OF_MONTH) - 1);
        fill(wheels[3], numbers(0, 23, 3), selected.get(Calendar.HOUR_OF_DAY));
        fill(wheels[4], numbers(0, 59, 4), selected.get(Calendar.MINUTE));
        fill(wheels[5], numbers(0, 59, 5), selected.get(Calendar.SECOND));
        NumberPicker.OnValueChangeListener monthChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillDays(wheels[2].getValue());
            }
        };
        wheels[0].setOnValueChangedListener(monthChange);
        wheels[1].setOnValueChangedListener(monthChange);
        for (int i = 0; i < wheels.length; i++) {
            wheels[i].setVisibility(type == null || type[i] ? View.VISIBLE : View.GONE);
        }
    }

    /** The texts from..to, each followed by the label of wheel i. */
    private String[] numbers(int from, int to, int i) {
        String label = labels != null && labels[i] != null ? labels[i] : "";
        String[] texts = new String[to - from + 1];
        for (int n = from; n <= to; n++) {
            texts[n - from] = (n < 10 && i > 0 ? "0" + n : String.valueOf(n)) + label;
        }
        return texts;
    }

    private void fillDays(int selected) {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(startYear + wheels[0].getValue(), wheels[1].getValue(), 1);
        fill(wheels[2], numbers(1, month.getActualMaximum(Calendar.DAY_OF_MONTH), 2), selected);
    }

    /** Hands the chosen date, kept within the range, to the listener. */
    public void returnData() {
        Calendar chosen = Calendar.getInstance();
        chosen.clear();
        chosen.set(startYear + wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue() + 1,
                wheels[3].getValue(), wheels[4].getValue(), wheels[5].getValue());
        // Where the library stops its wheels at the range, any date can be dialled here and is
        // then snapped to the start or end date, time of day included.
        if (startDate != null && chosen.before(startDate)) {
            chosen.setTimeInMillis(startDate.getTimeInMillis());
        } else if (endDate != null && chosen.after(endDate)) {
            chosen.setTimeInMillis(endDate.getTimeInMillis());
        }
        listener.onTimeSelect(chosen.getTime(), clickView);
    }
}
