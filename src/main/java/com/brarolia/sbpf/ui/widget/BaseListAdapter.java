/*
 * Wraps a subclass's data rows with an optional header view at position 0 and, when hasMore is
 * set, one trailing row that shows either a "no more" footer or a loading indicator. getItemCount
 * adds one slot each for the header and the trailing row to getDataCount, and getItemViewType maps
 * each position to one of the four type constants. onCreateViewHolder builds holders for the
 * special types and hands item rows to createItemViewHolder. onBindViewHolder binds only TYPE_ITEM
 * rows through bindItem.
 */
package com.brarolia.sbpf.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.image.ScreenUtils;

import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NO_MORE = TYPE_HEADER + 1;
    public static final int TYPE_LOADING = TYPE_NO_MORE + 1;
    public static final int TYPE_ITEM = TYPE_LOADING + 1;

    private boolean leadingEnabled = true; //顶部View是否启用，禁用后，当作item来处理
    /**
     * Chooses what the trailing slot shows: true gives the loading row, false the "no more" row;
     * it matters only while hasMore is true.
     */
    private boolean loading = true;
    /**
     * When true, one extra slot is counted after the data rows.
     */
    private boolean hasMore;
    /**
     * Shrinks the trailing row: its height is 50 - 2 * padding dp, so padding 5 gives a 40 dp row.
     */
    private int padding;
    private Context context;
    private View headerView, footerView, loadingView;

    private List<T> items;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public View getFooterView() {
        return footerView;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        // Refreshes the last slot, where a custom footer is shown.
        if (footerView != null)
            notifyItemChanged(getItemCount() - 1);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Reports a new row at position 0 so the existing rows shift down by one.
        if (headerView != null)
            notifyItemInserted(0);
    }

    /**
     * Replaces the state without notifying observers, so the caller must trigger a refresh
     * afterwards.
     */
    public void setData(List<T> items, boolean leadingEnabled, boolean hasMore, boolean loading, int padding) {
        this.items = items;
        this.leadingEnabled = leadingEnabled;
        this.hasMore = hasMore;
        this.loading = loading;
        this.padding = padding;
    }

    @Override
    public int getItemCount() {
        // Example: 10 data rows with a header and hasMore true gives 12; with neither it gives 10.
        if (this.headerView == null && !this.hasMore)
            return getDataCount();
        else if (this.headerView == null && this.hasMore) {
            return getDataCount() + 1;
        } else if (this.headerView != null && !this.hasMore) {
            return getDataCount() + 1;
        } else {
            return getDataCount() + 2;
        }
    }

    /**
     * 数据源大小
     * @return  返回数据源大小
     */
    public abstract int getDataCount();

    @Override
    public int getItemViewType(int position) {
        // With no header and no trailing slot, every position is a data row.
        if (this.headerView == null && !this.hasMore) {
            return TYPE_ITEM;
        } else if (position == 0 && this.leadingEnabled && this.headerView != null) {
            return TYPE_HEADER;
        } else if (position == getItemCount() - 1 && this.hasMore && !this.loading) {
            return TYPE_NO_MORE;
        } else if (position == getItemCount() - 1 && this.hasMore && this.loading) {
            return TYPE_LOADING;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Header and trailing rows are never bound. bindItem receives the adapter position, so
        // with a header, data index = position - 1.
        if (getItemViewType(position) == TYPE_ITEM)
            bindItem(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (this.headerView != null && viewType == TYPE_HEADER)
            return new HeaderViewHolder(this.headerView);
        // A footer view supplied through setFooterView replaces the inflated "no more" layout.
        if (this.hasMore && viewType == TYPE_NO_MORE) {
            if (this.footerView != null) {
                return new NoMoreViewHolder(this.footerView);
            } else {
                // Inflating with a null parent drops the layout's root parameters, so the width
                // and height are set explicitly on the next lines.
                View itemView = LayoutInflater.from(context).inflate(R.layout.public_bottom_no_more,null);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(50 - padding * 2));
                itemView.setLayoutParams(lp);
                return new NoMoreViewHolder(itemView);
            }
        }
        if (this.hasMore && viewType == TYPE_LOADING) {
            if (this.loadingView != null) {
                return new LoadingViewHolder(this.loadingView);
            } else {
                View itemView = LayoutInflater.from(context).inflate(R.layout.public_bottom_loading,null);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(50 - padding * 2));
                itemView.setLayoutParams(lp);
                return new LoadingViewHolder(itemView);
            }
        }
        // Every remaining type, including TYPE_HEADER when headerView is null, gets the subclass's
        // item holder.
        return createItemViewHolder(parent);
    }



    /**
     * These holders only carry a view; nothing is bound to them.
     */
    protected static class NoMoreViewHolder extends RecyclerView.ViewHolder {
        public NoMoreViewHolder(View view) {
            super(view);
        }
    }

    protected static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View view) {
            super(view);
        }
    }

    protected static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    /**
     * 创建条目的ViewHolder
     * @param viewGroup 容器
     */
    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup);

    /**
     * 绑定数据
     */
    public abstract void bindItem(RecyclerView.ViewHolder viewHolder, int position);
}
