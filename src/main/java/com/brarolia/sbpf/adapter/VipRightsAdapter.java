/*
 * Lists VipQuanYi entries with a name, an info text and an image loaded through the circle loader.
 * It uses its own row layout but the same view ids for title, content and row container as the
 * interests list. setData swaps in the list and redraws all rows, and clicks hand the entry object
 * to the listener.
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
import com.brarolia.sbpf.bean.VipQuanYi;
import com.brarolia.sbpf.listener.ItemClickListener;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.ImageLoader;

import java.util.List;

public class VipRightsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Null until setData runs; getItemCount then reports 0, so no row is bound.
     */
    private List<VipQuanYi> items;
    private final LayoutInflater inflater;
    private ItemClickListener listener;

    public VipRightsAdapter(Context context, ItemClickListener itemClickListener) {
        this.context = context;
        this.listener = itemClickListener;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<VipQuanYi> items) {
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
        VipQuanYi item = items.get(position);
        VipRightsViewHolder holder = (VipRightsViewHolder) viewHolder;
        holder.titleView.setText(item.getName());
        holder.contentView.setText(item.getInfo());
        // Uses the circle loader, unlike the interests list, with placeholder 0.
        ImageLoader.getInstance().loadCircleImage(holder.imageView, item.getImg_url(), 0);
        // Only the row container carries the click, and it passes the bound entry rather than its
        // index.
        ClickUtils.setOnClick(holder.itemLayout, listener, item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return new VipRightsViewHolder(inflater.inflate(R.layout.item_support_interests, parent, false));
    }

    /**
     * Looks up views by id in item_support_interests; an id missing from that layout leaves its
     * field null.
     */
    protected static class VipRightsViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, contentView;
        RelativeLayout itemLayout;
        ImageView imageView;

        public VipRightsViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_tv);
            contentView = itemView.findViewById(R.id.content_tv);
            itemLayout = itemView.findViewById(R.id.item_vip_interests_rl);
            imageView = itemView.findViewById(R.id.iv);
        }
    }
}
