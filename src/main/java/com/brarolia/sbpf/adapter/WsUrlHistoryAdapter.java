/*
 * Lists WsUrlSearchBean2 history rows, each with a name and a more icon, on top of
 * BaseListAdapter, which calls bindItem, getDataCount and createItemViewHolder for the data rows.
 * setData hands the list and the load-more, footer and no-more flags to the base class and keeps
 * its own reference for binding. The row and the more icon both hand the bean to the listener.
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
import com.brarolia.sbpf.bean.WsUrlSearchBean2;
import com.brarolia.sbpf.listener.ItemClickListener;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.ui.widget.BaseListAdapter;

import java.util.List;

public class WsUrlHistoryAdapter extends BaseListAdapter<WsUrlSearchBean2> {
    private final Context context;
    /**
     * Kept apart from whatever the base class stores; set in setData and read by bindItem and
     * getDataCount.
     */
    private List<WsUrlSearchBean2> items;
    private final LayoutInflater inflater;
    private ItemClickListener listener;

    public WsUrlHistoryAdapter(Context context, ItemClickListener itemClickListener) {
        super(context);
        this.context = context;
        this.listener = itemClickListener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        WsUrlHistoryViewHolder itemHolder = (WsUrlHistoryViewHolder) holder;
        WsUrlSearchBean2 bean = items.get(position);
        // An empty or null link name shows a fixed placeholder label instead of a blank row.
        itemHolder.nameView.setText(TextUtils.isEmpty(bean.getLink_name()) ? "暂无商家名称" : bean.getLink_name());
        ShapeUtil.setShapeBackground(itemHolder.itemLayout, 0.0F, 0, 6, R.color.color_ffffff);
        // The row and the more icon register the same listener with the same bean.
        ClickUtils.setOnClick(itemHolder.itemLayout, listener, bean);
        ClickUtils.setOnClick(itemHolder.moreImageView, listener, bean);
    }

    @Override
    public int getDataCount() {
        if (items == null || items.size() <= 0) return 0;
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        return new WsUrlHistoryViewHolder(inflater.inflate(R.layout.item_wsurl_history2, parent, false));
    }

    public void setData(List<WsUrlSearchBean2> items, boolean withRefreshView, boolean withLoadMoreView, boolean withFooterView, boolean withNoMoreView) {
        // The base class receives the flags and a trailing 0, and the local reference is then
        // stored so bindItem reads the same list.
        super.setData(items, withLoadMoreView, withFooterView, withNoMoreView, 0);
        this.items = items;
        notifyDataSetChanged();
    }

    protected static class WsUrlHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        RelativeLayout itemLayout;
        ImageView moreImageView;

        public WsUrlHistoryViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_history_rl);
            nameView = itemView.findViewById(R.id.name_tv);
            moreImageView = itemView.findViewById(R.id.more_iv);
        }
    }
}
