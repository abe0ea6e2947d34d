/*
 * Lists VipQuanYi entries as rows with an image, a name and an info text on a shaped background.
 * setData replaces the held list and redraws every row, and until it runs the count is 0. Clicks
 * pass the entry itself rather than its position to the listener, so the listener needs no index
 * into the list.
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
import com.brarolia.sbpf.image.ShapeUtil;

import java.util.List;

public class VipInterestsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Held by reference from setData; null until then.
     */
    private List<VipQuanYi> items;
    private final LayoutInflater inflater;
    private ItemClickListener listener;

    public VipInterestsAdapter(Context context, ItemClickListener itemClickListener) {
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
        // Zero for a null or empty list, which also keeps onBindViewHolder from running before
        // setData.
        if (items == null || items.size() <= 0) return 0;
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        VipQuanYi item = items.get(position);
        VipInterestsViewHolder vipInterestsViewHolder = (VipInterestsViewHolder) viewHolder;
        // Placeholder 0 is passed instead of a colour resource.
        ImageLoader.getInstance().loadPlaceholderImage(vipInterestsViewHolder.imageView, item.getImg_url(), 0);
        vipInterestsViewHolder.titleView.setText(item.getName());
        vipInterestsViewHolder.contentView.setText(item.getInfo());
        // The background is reapplied on every bind, so recycled rows keep the same shape and
        // colour.
        ShapeUtil.setShapeBackground(vipInterestsViewHolder.itemLayout, 0.0F, 0, 2, R.color.color_f7f7f7);
        // Binding the entry object means the listener receives the item directly and needs no
        // lookup into the list.
        ClickUtils.setOnClick(vipInterestsViewHolder.itemLayout, listener, item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return new VipInterestsViewHolder(inflater.inflate(R.layout.item_vip_interests, parent, false));
    }

    protected static class VipInterestsViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleView, contentView;
        RelativeLayout itemLayout;

        public VipInterestsViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_vip_interests_iv);
            titleView = itemView.findViewById(R.id.title_tv);
            contentView = itemView.findViewById(R.id.content_tv);
            itemLayout = itemView.findViewById(R.id.item_vip_interests_rl);
        }
    }
}
