/*
 * Shows Trend items as rows of a BaseListAdapter, with a title, a check icon that follows isCheck,
 * and up to four thumbnails. setData hands the list to the base class and keeps it in items for
 * bindItem and getDataCount. Each bind creates a new four-column grid with its own
 * PhotoGridAdapter, fed from dynamic_img split on '|'. Thumbnail taps are forwarded as the image
 * index joined with the row position. Row taps send the Trend and check-icon taps send the row
 * position, all to one ItemClickListener.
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
import com.brarolia.sbpf.bean.Trend;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.listener.ItemClickListener;
import com.brarolia.sbpf.ui.widget.BaseListAdapter;
import com.brarolia.sbpf.ui.widget.NoScrollGridLayoutManager;

import java.util.Arrays;
import java.util.List;

public class TrendListAdapter extends BaseListAdapter<Trend> {

    private final Context context;
    private ItemClickListener listener;
    /**
     * Null until setData; bindItem and getDataCount read this list, not the base class's copy.
     */
    private List<Trend> items;

    private final LayoutInflater inflater;

    public TrendListAdapter(Context context, ItemClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, final int position) {
        TrendHolder trendHolder = (TrendHolder) holder;
        final Trend item = items.get(position);
        trendHolder.contentView.setText(item.getDynamic_title());
        // The icon only reflects isCheck; is_add is not consulted, and this adapter never disables
        // the icon.
        if (item.isCheck()) {
            trendHolder.checkView.setImageResource(R.mipmap.red_check_p);
        } else {
            trendHolder.checkView.setImageResource(R.mipmap.red_check_n);
        }
        trendHolder.imageList.setTag(item.getDynamic_img());
        trendHolder.imageList.setFocusableInTouchMode(false);
        trendHolder.imageList.requestFocus();
        trendHolder.imageList.setNestedScrollingEnabled(false);
        // The pipe is escaped because split takes a regex. An empty dynamic_img yields one empty
        // string, so the isEmpty test below is what hides the grid.
        final String[] images = item.getDynamic_img().split("\\|");
        if (images.length > 0 && !TextUtils.isEmpty(item.getDynamic_img())) {
            trendHolder.imageList.setVisibility(View.VISIBLE);
            if (trendHolder.imageList.getTag() == item.getDynamic_img()) {
                // A fresh layout manager and adapter are built on each bind, so no images carry
                // over from the item previously shown in this holder.
                NoScrollGridLayoutManager gridLayoutManager = new NoScrollGridLayoutManager(context, 4);
                trendHolder.imageList.setHasFixedSize(true);
                trendHolder.imageList.setLayoutManager(gridLayoutManager);
                // Example: tapping the third thumbnail of row 2 sends "2|2" to the row listener.
                // extraCount is the image count minus 4, so 9 images give "+5" on the fourth cell,
                // while 4 or fewer give no label.
                PhotoGridAdapter photoGridAdapter = new PhotoGridAdapter(context, new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, Object data) {
                        listener.onItemClick(view, String.valueOf(data) + "|" + position);
                    }
                }, true, Arrays.asList(images).size() - 4, 90);

                trendHolder.imageList.setAdapter(photoGridAdapter);
                // Only the first four images are shown; exactly four fills the grid with
                // extraCount 0.
                if (Arrays.asList(images).size() >= 4) {
                    photoGridAdapter.setData(Arrays.asList(images).subList(0, 4));
                } else {
                    photoGridAdapter.setData(Arrays.asList(images));
                }

            }
        } else {
            trendHolder.imageList.setVisibility(View.GONE);
        }

        // The row tap sends the Trend and the check tap sends the Integer position, so one
        // listener can tell them apart by the data type.
        ClickUtils.setOnClick(trendHolder.rootLayout, listener, item);
        ClickUtils.setOnClick(trendHolder.checkView, listener, position);
    }

    @Override
    public int getDataCount() {
        // Returns 0 until setData supplies a list.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        return new TrendHolder(inflater.inflate(R.layout.item_add_trend, parent, false));
    }

    /**
     * withRefreshView is not forwarded. The header, footer and loading flags plus 0 go to the base
     * setData before items is set and all rows are redrawn.
     */
    public void setData(List<Trend> data, boolean withRefreshView, boolean withHeaderView, boolean withFooterView, boolean withLoadingView) {
        setData(data, withHeaderView, withFooterView, withLoadingView, 0);
        items = data;
        notifyDataSetChanged();
    }


    /**
     * Holds the views of one item_add_trend row, the same layout AddTrendListAdapter inflates.
     */
    public static class TrendHolder extends RecyclerView.ViewHolder {
        ImageView checkView;
        TextView contentView;
        RelativeLayout rootLayout;
        RecyclerView imageList;


        public TrendHolder(View itemView) {
            super(itemView);
            checkView = itemView.findViewById(R.id.check_iv);
            contentView = itemView.findViewById(R.id.content_tv);
            imageList = itemView.findViewById(R.id.img_rv);
            rootLayout = itemView.findViewById(R.id.trend_rl);
        }
    }
}
