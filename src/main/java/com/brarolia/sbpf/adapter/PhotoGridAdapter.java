/*
 * Draws a grid of image URLs as square thumbnails, sized so that four fit across the screen. A tap
 * on a thumbnail is reported to the ItemClickListener as its Integer position. When showCount is
 * on and extraCount is positive, the fourth cell (position 3) carries a "+N" label for the images
 * that are not shown. The trend adapters here pass at most four URLs through setData and set
 * extraCount to the total image count minus four.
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
import com.brarolia.sbpf.image.ImageLoader;
import com.brarolia.sbpf.image.ScreenUtils;
import com.brarolia.sbpf.listener.ItemClickListener;

import java.util.List;

public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private List<String> items;
    private ItemClickListener listener;
    private int imageSize;

    private final LayoutInflater inflater;
    /**
     * Holds the URL of the position bound last; onBindViewHolder uses it right after setting it.
     */
    private String currentUrl;
    /**
     * Together with extraCount, decides whether position 3 shows the "+N" label.
     */
    boolean showCount;
    //多的图片显示的数量
    int extraCount;
    /**
     * A dp amount subtracted from the screen width, along with three 7dp gaps, before the rest is
     * split four ways.
     */
    private int spacingDp;

    public PhotoGridAdapter(Context context, ItemClickListener listener, boolean showCount, int extraCount, int spacingDp) {
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        this.showCount = showCount;
        this.extraCount = extraCount;
        this.spacingDp = spacingDp;
    }

    public void setData(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Returns 0 before setData.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PhotoHolder photoHolder = (PhotoHolder) holder;

        currentUrl = items.get(position);
        // Example: 7 images with four shown gives extraCount 3, so the fourth cell reads "+3". The
        // else branch hides the label on every other cell and on recycled holders.
        if (position == 3 && showCount && extraCount > 0) {
            photoHolder.countView.setVisibility(View.VISIBLE);
            photoHolder.countView.setText("+" + extraCount);
        } else {
            photoHolder.countView.setVisibility(View.GONE);
        }


        // Example: a 1080px-wide screen where dp2px gives 21 for 7dp and 270 for 90dp works out to
        // (1080 - 63 - 270) / 4 = 186px per side after integer division. The size is recomputed on
        // every bind.
        imageSize = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(7) * 3 - ScreenUtils.dp2px(spacingDp)) / 4;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
        //设置右边距和下边距为7DP
        layoutParams.setMargins(0, 0, ScreenUtils.dp2px(7), ScreenUtils.dp2px(7));

        // These params set the square size and a 7dp right and bottom gap, replacing whatever the
        // layout file gave the image view.
        photoHolder.imageView.setLayoutParams(layoutParams);
        // Clears the previous bitmap so a recycled cell does not keep showing another image while
        // the new one loads.
        photoHolder.imageView.setImageResource(0);
        ImageLoader.getInstance().loadPlaceholderImage(photoHolder.imageView, currentUrl, 0);
        // position is captured at bind time, so a tap reports the index this cell was last bound
        // to.
        photoHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoHolder(inflater.inflate(R.layout.item_add_trend_photo, parent, false));
    }

    /**
     * Holds the thumbnail view and the "+N" count label of one cell.
     */
    protected static class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView countView;

        public PhotoHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.public_image_view);
            countView = itemView.findViewById(R.id.item_detail_tv);
        }
    }
}
