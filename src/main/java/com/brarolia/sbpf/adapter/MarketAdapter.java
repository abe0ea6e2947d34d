/*
 * Lists MarketBean entries as rows with a name and a check icon, marking every row whose name
 * equals the selectedName given at construction. A tap on a row sends only the market id to the
 * ItemClickListener through ClickUtils, not the bean itself. setData replaces the list and redraws
 * all rows.
 */
package com.brarolia.sbpf.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.bean.MarketBean;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.listener.ItemClickListener;

import java.util.List;

/**
 * 市场切换的
 */

public class MarketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private ItemClickListener listener;
    private List<MarketBean> items;

    private final LayoutInflater inflater;
    /**
     * final, so the marked row cannot change for the life of this adapter.
     */
    private final String selectedName;

    public MarketAdapter(Context context, ItemClickListener listener, String selectedName) {
        this.context = context;
        this.selectedName = selectedName;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<MarketBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Takes effect at the next bind, because onBindViewHolder passes on whichever listener is
     * current at that moment.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Returns 0 while items is null, before setData has been called.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MarketHolder marketHolder = (MarketHolder) holder;
        final MarketBean item = items.get(position);
        // TextUtils.equals accepts null on either side. If several entries share the selected
        // name, each of them gets the check icon.
        if (TextUtils.equals(item.getName(), selectedName)) {
            marketHolder.selectIcon.setVisibility(View.VISIBLE);
        } else
            marketHolder.selectIcon.setVisibility(View.GONE);

        // The row shows the name, and the click handler set just after it passes item.getId() to
        // the listener.
        marketHolder.nameView.setText(item.getName());

        //市场切换
        ClickUtils.setOnClick(marketHolder.rowLayout, listener, item.getId());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses item_choice_shop_setting, the same row layout that SellServiceAdapter uses.
        return new MarketHolder(inflater.inflate(R.layout.item_choice_shop_setting, parent, false));
    }

    /**
     * Holds the check icon, name text and clickable row layout of one item.
     */
    protected static class MarketHolder extends RecyclerView.ViewHolder {
        ImageView selectIcon;
        TextView nameView;
        RelativeLayout rowLayout;

        public MarketHolder(View itemView) {
            super(itemView);
            selectIcon = itemView.findViewById(R.id.select_iv);
            nameView = itemView.findViewById(R.id.name_tv);
            rowLayout = itemView.findViewById(R.id.rl);
        }
    }


}
