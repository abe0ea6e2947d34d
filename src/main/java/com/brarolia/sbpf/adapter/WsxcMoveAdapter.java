/*
 * Lists WSXCBean entries as rows with a content text and a cover image. setData replaces the list
 * by reference and redraws every row, and getItemCount is 0 while the list is null or empty. A row
 * click reports its position rather than the bean, so the listener has to look the entry up in the
 * list it gave to setData.
 */
package com.brarolia.sbpf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.bean.WSXCBean;
import com.brarolia.sbpf.listener.ItemClickListener;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.ImageLoader;

import java.util.List;

public class WsxcMoveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Held by reference from setData; null until then, which keeps getItemCount at 0.
     */
    private List<WSXCBean> items;
    private final LayoutInflater inflater;
    private ItemClickListener listener;

    public WsxcMoveAdapter(Context context, ItemClickListener itemClickListener) {
        this.context = context;
        this.listener = itemClickListener;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<WSXCBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (items == null || items.size() <= 0) return 0;
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        WsxcMoveViewHolder holder = (WsxcMoveViewHolder) viewHolder;
        WSXCBean bean = items.get(position);
        holder.contentView.setText(bean.getContent());
        ImageLoader.getInstance().loadPlaceholderImage(holder.imageView, bean.getCover_img(), 0);
        // The position is captured at bind time, so a list changed without calling setData would
        // leave clicks pointing at old indexes.
        ClickUtils.setOnClick(holder.itemLayout, listener, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return new WsxcMoveViewHolder(inflater.inflate(R.layout.item_wsxc_move, parent, false));
    }

    /**
     * Holds the row container, content text and cover image from item_wsxc_move.
     */
    protected static class WsxcMoveViewHolder extends RecyclerView.ViewHolder {
        TextView contentView;
        ImageView imageView;
        RelativeLayout itemLayout;

        public WsxcMoveViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_move);
            contentView = itemView.findViewById(R.id.good_tv);
            imageView = itemView.findViewById(R.id.good_iv);
        }
    }
}
