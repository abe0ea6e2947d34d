/*
 * Binds trend posts into swipeable rows, each showing the title and a nested four-column grid
 * holding at most four of its pictures. The nested grid gets a new layout manager and
 * PhotoGridAdapter on each bind. Picture taps are forwarded to the row listener as a string
 * joining the picture position and the row position. setData must run before binding, since
 * bindItem indexes the list it stores.
 */
package com.brarolia.sbpf.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.bean.Trend;
import com.brarolia.sbpf.listener.ItemClickListener;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.ui.widget.BaseListAdapter;
import com.brarolia.sbpf.ui.widget.NoScrollGridLayoutManager;
import com.brarolia.sbpf.ui.widget.SwipeMenuLayout;

import java.util.Arrays;
import java.util.List;

public class TrendAdapter extends BaseListAdapter<Trend> {

    private final LayoutInflater inflater;
    private final Context context;
    private List<Trend> trends;
    private ItemClickListener clickListener;

    public TrendAdapter(Context context, ItemClickListener clickListener) {
        super(context);
        this.context = context;
        this.clickListener = clickListener;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public void bindItem(RecyclerView.ViewHolder holder, final int position) {
        final TrendViewHolder trendViewHolder = (TrendViewHolder) holder;

        final Trend trend = trends.get(position);
        ((SwipeMenuLayout) trendViewHolder.itemView).setIos(false).setLeftSwipe(true).setSwipeEnable(true);

        trendViewHolder.contentText.setText(trend.getDynamic_title());

        // The tag holds the image string so the check below can compare it with the value read for
        // this bind.
        trendViewHolder.imageList.setTag(trend.getDynamic_img());
        trendViewHolder.imageList.setFocusableInTouchMode(false);
        trendViewHolder.imageList.requestFocus();
        // Nested scrolling is turned off so the inner grid does not take part in the outer list's
        // scrolling.
        trendViewHolder.imageList.setNestedScrollingEnabled(false);

        // Splits on a literal pipe, since split takes a regex; "a|b|c" gives three URLs. An empty
        // string still gives one empty element, so the isEmpty check is what hides the grid.
        final String imageUrls[] = trend.getDynamic_img().split("\\|");
        if (imageUrls.length > 0 && !TextUtils.isEmpty(trend.getDynamic_img())) {
            trendViewHolder.imageList.setVisibility(View.VISIBLE);
            // Compares object identity, not text, against the string just stored as the tag.
            if (trendViewHolder.imageList.getTag() == trend.getDynamic_img()) {

                NoScrollGridLayoutManager manager = new NoScrollGridLayoutManager(context, 4);
                trendViewHolder.imageList.setHasFixedSize(true);
                trendViewHolder.imageList.setLayoutManager(manager);

                PhotoGridAdapter photoGridAdapter = new PhotoGridAdapter(context, new ItemClickListener() {
                    @Override
                    public void onItemClick(View v, Object imagePosition) {
                        // For example, tapping picture 2 in row 5 sends "2|5".
                        clickListener.onItemClick(v, imagePosition + "|" + position);
                    }
                }, true, Arrays.asList(imageUrls).size() - 4, 30);
                trendViewHolder.imageList.setAdapter(photoGridAdapter);
                // Only the first four URLs go to the grid.
                if (Arrays.asList(imageUrls).size() >= 4) {
                    photoGridAdapter.setData(Arrays.asList(imageUrls).subList(0, 4));
                } else {
                    photoGridAdapter.setData(Arrays.asList(imageUrls));
                }
            }
        } else {
            trendViewHolder.imageList.setVisibility(View.GONE);
        }

        // Row and delete taps both report the Trend, so the listener tells them apart by the
        // clicked view.
        ClickUtils.setOnClick(trendViewHolder.trendLayout, clickListener, trend);
        ClickUtils.setOnClick(trendViewHolder.deleteText, clickListener, trend);

    }


    @Override
    public int getDataCount() {

        // Returns 0 for a null list as well as an empty one.
        if (trends != null && trends.size() > 0) {
            return trends.size();
        } else {
            return 0;
        }

    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        return new TrendViewHolder(inflater.inflate(R.layout.item_has_add_trend, parent, false));
    }


    /**
     * 将外界的数据注入此适配器中
     */
    public void setData(List<Trend> data, boolean flag, boolean leadingEnabled, boolean hasMore, boolean loading) {
        // The base class receives the same list along with the paging flags and a final 0, while
        // the local reference is the one bindItem reads.
        super.setData(data, leadingEnabled, hasMore, loading, 0);
        trends = data;
        notifyDataSetChanged();
    }


    public static class TrendViewHolder extends RecyclerView.ViewHolder {

        TextView deleteText;
        TextView contentText;
        RecyclerView imageList;
        RelativeLayout trendLayout;

        public TrendViewHolder(View view) {
            super(view);
            deleteText = view.findViewById(R.id.tv_delete);
            contentText = view.findViewById(R.id.content_tv);
            imageList = view.findViewById(R.id.img_rv);
            trendLayout = view.findViewById(R.id.trend_rl);
        }
    }

}
