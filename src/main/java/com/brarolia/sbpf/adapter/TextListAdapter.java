/*
 * Shows a fixed array of strings as tappable text rows whose color and size are chosen by a style
 * code given at construction. A tap reports the row index to the click listener. Styles 2, 5 and 6
 * make every row black at text_size_14, and styles 0 and 1 do so for the first two rows only.
 * Style 7 turns the first row into a smaller grey line; any other code leaves the layout's styling
 * untouched.
 */
package com.brarolia.sbpf.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.listener.ItemClickListener;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.CommonUtils;

public class TextListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private Context context;
    /**
     * Held as given; with no setter, the rows are fixed after construction.
     */
    private String[] items;
    private ItemClickListener clickListener;
    /**
     * Style code chosen by the caller; only 0, 1, 2, 5, 6 and 7 change the text appearance.
     */
    private int textStyle = 0;

    public TextListAdapter(Context context, String[] items, int textStyle, ItemClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.items = items;
        this.textStyle = textStyle;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty array.
        if (items != null && items.length != 0) {
            return items.length;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TextViewHolder viewHolder = (TextViewHolder) holder;
        String data = items[position];
        viewHolder.textView.setText(data);
        // Styles 0 and 1 set only positions 0 and 1; other rows keep whatever color and size their
        // view already has.
        if (textStyle == 0) {
            if (position == 0) {
                viewHolder.textView.setTextColor(CommonUtils.getColorCompat(R.color.color_000000));
                // getDimension already returns pixels, so the size is applied in pixel units to
                // avoid scaling it a second time.
                viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_14));

            } else if (position == 1) {
                viewHolder.textView.setTextColor(CommonUtils.getColorCompat(R.color.color_000000));
                viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_14));

            }
        } else if (textStyle == 1) {
            if (position == 0) {
                viewHolder.textView.setTextColor(CommonUtils.getColorCompat(R.color.color_000000));
                viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_14));

            } else if (position == 1) {
                viewHolder.textView.setTextColor(CommonUtils.getColorCompat(R.color.color_000000));
                viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_14));

            }
        } else if (textStyle == 2) {
            viewHolder.textView.setTextColor(CommonUtils.getColorCompat(R.color.color_000000));
            viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_14));

        } else if (textStyle == 5) {
            viewHolder.textView.setTextColor(CommonUtils.getColorCompat(R.color.color_000000));
            viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_14));

        } else if (textStyle == 6) {
            viewHolder.textView.setTextColor(CommonUtils.getColorCompat(R.color.color_000000));
            viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_14));

        } else if (textStyle == 7) {
            // Style 7 makes the first row grey at text_size_12 and every later row black at
            // text_size_14.
            if (position == 0) {
                viewHolder.textView.setTextColor(CommonUtils.getColorCompat(R.color.color_999999));
                viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_12));

            } else {
                viewHolder.textView.setTextColor(CommonUtils.getColorCompat(R.color.color_000000));
                viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_14));

            }
        }
        // The listener receives the row index, boxed as an Integer.
        ClickUtils.setOnClick(viewHolder.textView, clickListener, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextViewHolder(inflater.inflate(R.layout.item_dialog_recyclerview, parent, false));
    }


    protected static class TextViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public TextViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.item_dialog_recyclerview);
        }
    }
}
