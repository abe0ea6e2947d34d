/*
 * Binds the current user's trend posts into list rows for a paged BaseListAdapter. Each row gets a
 * pin or unpin label, delete and refresh actions shown only to the owner, a cover picture and a
 * shared-time stamp. It also gets date and year headers that appear only where the value changes
 * from the row above. setData must run before any bind, since bindItem reads the list it stores
 * and compares each row with the previous entry by index. Every tappable view is routed to one
 * ItemClickListener, which receives the Trend itself, or the row position for the cover image.
 */
package com.brarolia.sbpf.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.bean.Trend;
import com.brarolia.sbpf.listener.ItemClickListener;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.CommonUtils;
import com.brarolia.sbpf.image.ImageLoader;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.ui.widget.BaseListAdapter;

import java.util.Calendar;
import java.util.List;

public class MyTrendAdapter extends BaseListAdapter<Trend> {

    private final LayoutInflater inflater;
    private final Context context;
    private ItemClickListener clickListener;
    /**
     * List stored by setData and indexed by bindItem; null until setData is first called.
     */
    private List<Trend> trends;
    private int pinnedCount = 0;
    private int selectedCount = 0;


    public MyTrendAdapter(Context context, ItemClickListener clickListener) {
        super(context);
        this.context = context;
        this.clickListener = clickListener;
        this.inflater = LayoutInflater.from(context);

    }


    @Override
    public void bindItem(RecyclerView.ViewHolder holder, final int position) {
        // Position indexes trends directly, so it must be a data index within that list.
        final Trend trend = trends.get(position);
        final MyTrendViewHolder trendViewHolder = (MyTrendViewHolder) holder;
        // Sort 0 marks an unpinned trend: the action reads "置顶" (pin) on a color_ffffff row, while
        // any other value reads "取消置顶" (unpin) on a color_f5f5f5 row.
        if (trend.getSort() == 0) {
            trendViewHolder.topText.setText("置顶");
            trendViewHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.color_ffffff));
        } else {
            trendViewHolder.topText.setText("取消置顶");
            trendViewHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.color_f5f5f5));
        }
        // Delete and refresh appear only when the trend's user_id matches the logged-in user's id;
        // both branches set visibility, so a recycled row never keeps the other state.
        if (TextUtils.equals(trend.getUser_id(), AMTApplication.getUserInfo().getUserId())) {
            trendViewHolder.deleteText.setVisibility(View.VISIBLE);
            trendViewHolder.refreshText.setVisibility(View.VISIBLE);
        } else {
            trendViewHolder.deleteText.setVisibility(View.GONE);
            trendViewHolder.refreshText.setVisibility(View.GONE);
        }
        // Only the first URL of the pipe-separated list is loaded, e.g. "a.jpg|b.jpg" gives
        // "a.jpg"; with an empty string no load is requested.
        if (!TextUtils.isEmpty(trend.getDynamic_img())) {
            ImageLoader.getInstance().loadPlaceholderImage(trendViewHolder.coverImage, trend.getDynamic_img().split("\\|")[0], 0);
        }
        trendViewHolder.titleText.setText(trend.getDynamic_title());

        // The share_time check below sets timeText visibility again on both of its paths, so that
        // check decides what is finally shown.
        if (TextUtils.equals(trend.getSource_dynamic_id(), trend.getId())) {
            trendViewHolder.timeText.setVisibility(View.GONE);
        } else {
            trendViewHolder.timeText.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(trend.getShare_time())) {
            trendViewHolder.timeText.setVisibility(View.GONE);
        } else {
            trendViewHolder.timeText.setVisibility(View.VISIBLE);
            // The last three characters, the "已分享" (shared) label, are colored color_ffba00; for a
            // share time of "10:30" the text is 10 characters long and the span covers indexes 7
            // to 10.
            String shareTimeText = trend.getShare_time() + "  已分享";
            int length = shareTimeText.length();
            Spannable spannable = new SpannableString(shareTimeText);
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_ffba00)), length - 3, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            trendViewHolder.timeText.setText(spannable);

        }


        // The date header shows only when this row's date differs from the previous row's;
        // INVISIBLE rather than GONE keeps the row the same height as rows that show it.
        if (position > 0) {
            if (TextUtils.equals(trend.getDate(), trends.get(position - 1).getDate())) {
                trendViewHolder.statusText.setVisibility(View.INVISIBLE);
            } else {
                trendViewHolder.statusText.setVisibility(View.VISIBLE);
                trendViewHolder.statusText.setText(trend.getDate());
            }
            String previousTime = trends.get(position - 1).getRefresh_time();
            // The year is the first four characters of refresh_time, so a non-empty value must be
            // at least four characters long; it is shown when it differs from the previous row's
            // year or when the previous row has none.
            if (!TextUtils.isEmpty(trend.getRefresh_time())) {
                if (!TextUtils.isEmpty(previousTime) && TextUtils.equals(trend.getRefresh_time().substring(0, 4), previousTime.substring(0, 4))) {
                    trendViewHolder.yearText.setVisibility(View.GONE);
                } else {
                    trendViewHolder.yearText.setText(trend.getRefresh_time().substring(0, 4));
                    trendViewHolder.yearText.setVisibility(View.VISIBLE);

                }
            } else {
                trendViewHolder.yearText.setVisibility(View.GONE);
            }
        } else {
            // The first row always shows its date, and shows its year only when the first four
            // characters of refresh_time differ from the device's current year as text.
            trendViewHolder.statusText.setText(trend.getDate());
            trendViewHolder.statusText.setVisibility(View.VISIBLE);
            Calendar calendar = Calendar.getInstance();
            if (!TextUtils.isEmpty(trend.getRefresh_time())) {
                if (TextUtils.equals(trend.getRefresh_time().substring(0, 4), calendar.get(Calendar.YEAR) + "")) {
                    trendViewHolder.yearText.setVisibility(View.GONE);
                } else {
                    trendViewHolder.yearText.setVisibility(View.VISIBLE);
                    trendViewHolder.yearText.setText(trend.getRefresh_time().substring(0, 4));
                }
            } else {
                trendViewHolder.yearText.setVisibility(View.GONE);
            }
        }
        ShapeUtil.setShapeBackground(trendViewHolder.shareText, 1, R.color.color_f44c4c, 2, 0);

        // Every action view reports the same Trend, so the listener tells actions apart by the
        // clicked view; the cover image alone reports the row position instead.
        ClickUtils.setOnClick(trendViewHolder.rootLayout, clickListener, trend);
        ClickUtils.setOnClick(trendViewHolder.shareText, clickListener, trend);
        ClickUtils.setOnClick(trendViewHolder.topText, clickListener, trend);
        ClickUtils.setOnClick(trendViewHolder.editText, clickListener, trend);
        ClickUtils.setOnClick(trendViewHolder.deleteText, clickListener, trend);
        ClickUtils.setOnClick(trendViewHolder.refreshText, clickListener, trend);
        ClickUtils.setOnClick(trendViewHolder.titleText, clickListener, trend);
        ClickUtils.setOnClick(trendViewHolder.coverImage, clickListener, position);
        trendViewHolder.titleText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommonUtils.showCopyPopup(context, trend.getDynamic_title(), "文字复制成功", v);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

    }

    @Override
    public int getDataCount() {

        // Returns 0 both for a null list and for an empty one.
        if (trends != null && trends.size() > 0) {
            return trends.size();
        } else {
            return 0;
        }

    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        return new MyTrendViewHolder(inflater.inflate(R.layout.item_my_picture_trend, parent, false));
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


    /**
     * Looks up each row view once when the row is created, so bindItem only sets values.
     */
    protected static class MyTrendViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        ImageView coverImage;
        TextView titleText;
        TextView timeText;
        TextView statusText;
        TextView topText;
        TextView editText;
        TextView shareText;
        TextView refreshText;
        TextView deleteText;
        TextView yearText;


        public MyTrendViewHolder(View view) {
            super(view);
            rootLayout = view.findViewById(R.id.trend_rl);
            coverImage = view.findViewById(R.id.head_iv);
            titleText = view.findViewById(R.id.title_tv);
            timeText = view.findViewById(R.id.time_tv);
            statusText = view.findViewById(R.id.status_tv);
            topText = view.findViewById(R.id.top_tv);
            editText = view.findViewById(R.id.edit_tv);
            shareText = view.findViewById(R.id.share_tv);
            refreshText = view.findViewById(R.id.refresh_tv);
            deleteText = view.findViewById(R.id.del_tv);
            yearText = view.findViewById(R.id.year_tv);
        }
    }
}
