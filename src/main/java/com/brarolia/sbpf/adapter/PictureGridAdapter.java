/*
 * Shows a list of picture URLs as square cells whose size depends on how many pictures there are.
 * One picture gets a large cell, two share the width, and three or more use the grid size fixed at
 * construction. Each cell clears its old image before loading the new one bounded to the cell
 * size, and a tap reports the cell position to the click listener.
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
import com.brarolia.sbpf.listener.ItemClickListener;
import com.brarolia.sbpf.image.ImageLoader;
import com.brarolia.sbpf.image.ScreenUtils;

import java.util.List;

public class PictureGridAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private final Context context;
    private List<String> pictures;
    private String currentUrl;
    private ItemClickListener clickListener;
    private int itemSize;

    /**
     * Extra horizontal gap in dp, converted to pixels whenever a cell width is worked out.
     */
    int spacing;

    public PictureGridAdapter(Context context, ItemClickListener clickListener, int interval, int colsCnt, int spacing) {
        this.context = context;
        this.clickListener = clickListener;
        this.spacing = spacing;
        this.inflater = LayoutInflater.from(context);
        // Cell width in pixels is the screen width minus interval gaps of 7dp and the spacing,
        // split over colsCnt columns, so colsCnt must be above zero; e.g. a 1080px screen at 3x
        // density with interval 2, spacing 30 and 3 columns gives (1080 - 42 - 90) / 3 = 316.
        this.itemSize = (ScreenUtils.getScreenWidth() - interval * ScreenUtils.dp2px(7) - ScreenUtils.dp2px(spacing)) / colsCnt;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
        notifyDataSetChanged();
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        if (pictures != null && pictures.size() > 0) {
            return pictures.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PictureViewHolder pictureViewHolder = (PictureViewHolder) holder;

        currentUrl = pictures.get(position);
        int itemSize = this.itemSize;//一张或两张图时格子另算,不改网格的尺寸
        // Two pictures get half of the width left after two 7dp gaps and the spacing; a single
        // picture gets two thirds of the screen width, e.g. 720px on a 1080px screen. Every case
        // keeps a 7dp right margin.
        if (pictures.size() > 1) {
            if (pictures.size() == 2) {
                itemSize = (ScreenUtils.getScreenWidth() - 2 * ScreenUtils.dp2px(7) - ScreenUtils.dp2px(spacing)) / 2;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize, itemSize);
                params.setMargins(0, 0, ScreenUtils.dp2px(7), 0);
                pictureViewHolder.pictureView.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize, itemSize);
                params.setMargins(0, 0, ScreenUtils.dp2px(7), 0);
                pictureViewHolder.pictureView.setLayoutParams(params);
            }
        } else {
            itemSize = (ScreenUtils.getScreenWidth() / 3) * 2;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize, itemSize);
            params.setMargins(0, 0, ScreenUtils.dp2px(7), 0);
            pictureViewHolder.pictureView.setLayoutParams(params);
        }
        // The caption is hidden for every cell.
        pictureViewHolder.captionText.setVisibility(View.GONE);

        // Clearing the image first keeps a recycled cell from showing its previous picture while
        // the new one loads.
        pictureViewHolder.pictureView.setImageResource(0);
        ImageLoader.getInstance().loadBoundedImage(pictureViewHolder.pictureView, currentUrl, itemSize, itemSize);
        pictureViewHolder.pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time, boxed as an Integer.
                clickListener.onItemClick(v, position);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PictureViewHolder(inflater.inflate(R.layout.item_my_picture_img, parent, false));
    }


    protected static class PictureViewHolder extends RecyclerView.ViewHolder {

        ImageView pictureView;
        TextView captionText;

        public PictureViewHolder(View view) {
            super(view);
            pictureView = view.findViewById(R.id.item_detail_iv);
            captionText = view.findViewById(R.id.item_detail_tv);

        }
    }

}
