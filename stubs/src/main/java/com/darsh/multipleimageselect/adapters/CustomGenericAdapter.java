/*
 * Stand-in for darsh's multipleimageselect CustomGenericAdapter (not served): the base of a grid adapter over a
 * list of items, giving its subclass the list, the context, a layout inflater and the side length (pixels) of
 * one grid cell.
 */
package com.darsh.multipleimageselect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class CustomGenericAdapter<T> extends BaseAdapter {
    protected ArrayList<T> arrayList;
    protected Context context;
    protected LayoutInflater layoutInflater;
    protected int size;

    public CustomGenericAdapter(Context context, ArrayList<T> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public T getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Sets the side length of one cell (the grid's column width) and redraws. */
    public void setLayoutParams(int size) {
        this.size = size;
        notifyDataSetChanged();
    }
}
