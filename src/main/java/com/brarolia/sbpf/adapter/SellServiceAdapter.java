/*
 * Lists SellServiceBean entries by their content text, marking every row whose content equals the
 * selectedContent given at construction with a check icon. A tap on a row passes only the entry's
 * id to the ItemClickListener through ClickUtils. setData replaces the list and redraws all rows.
 * It follows the same structure and uses the same row layout as MarketAdapter.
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
import com.brarolia.sbpf.bean.SellServiceBean;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.listener.ItemClickListener;

import java.util.List;

/**
 * 出售/服务的
 */

public class SellServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private ItemClickListener listener;
    private List<SellServiceBean> items;

    private final LayoutInflater inflater;
    /**
     * final, so which row is marked is fixed when the adapter is built.
     */
    private final String selectedContent;

    public SellServiceAdapter(Context context, ItemClickListener listener, String selectedContent) {
        this.context = context;
        this.selectedContent = selectedContent;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<SellServiceBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Takes effect at the next bind, because onBindViewHolder hands ClickUtils the listener
     * current at that moment.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Returns 0 while items is null, before setData.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SellServiceHolder sellServiceHolder = (SellServiceHolder) holder;
        final SellServiceBean item = items.get(position);
        // TextUtils.equals treats two nulls as equal and one null as unequal. Every entry whose
        // content matches gets the icon.
        if (TextUtils.equals(item.getContent(), selectedContent)) {
            sellServiceHolder.selectIcon.setVisibility(View.VISIBLE);
        } else
            sellServiceHolder.selectIcon.setVisibility(View.GONE);

        // The row shows the content text, and the click handler set just after it sends
        // item.getId() rather than the bean.
        sellServiceHolder.nameView.setText(item.getContent());

        //出售/服务切换
        ClickUtils.setOnClick(sellServiceHolder.rowLayout, listener, item.getId());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses item_choice_shop_setting, the same row layout as MarketAdapter.
        return new SellServiceHolder(inflater.inflate(R.layout.item_choice_shop_setting, parent, false));
    }

    /**
     * Holds the check icon, name text and clickable row layout of one entry.
     */
    protected static class SellServiceHolder extends RecyclerView.ViewHolder {
        ImageView selectIcon;
        TextView nameView;
        RelativeLayout rowLayout;

        public SellServiceHolder(View itemView) {
            super(itemView);
            selectIcon = itemView.findViewById(R.id.select_iv);
            nameView = itemView.findViewById(R.id.name_tv);
            rowLayout = itemView.findViewById(R.id.rl);
        }
    }


}
