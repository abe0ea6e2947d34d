/*
 * Shows picked photos as square cells that can be reordered by drag. Each cell shows the
 * compressed or original path of its TImage, and an entry with neither path becomes an add cell
 * with a fixed icon and no cancel button. onItemMove swaps entries inside the list given to
 * setData, so the caller sees the new order. Both click targets report the adapter position to the
 * listener.
 */
package com.brarolia.sbpf.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.listener.ItemClickListener;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.ImageLoader;
import com.brarolia.sbpf.image.ScreenUtils;
import com.brarolia.sbpf.ui.widget.DragCallback;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.devio.takephoto.model.TImage;

public class ReleasePhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DragCallback.ItemMoveListener {
    private final Context context;
    /**
     * Held by reference from setData and reordered in place by onItemMove; null until setData
     * runs, while getItemCount reports 0.
     */
    private List<TImage> images;
    private final LayoutInflater inflater;
    /**
     * Side of each square cell in pixels: screen width minus two 15dp outer margins and three 10dp
     * gaps, split four ways. If dp2px(15) gives 45 and dp2px(10) gives 30 on a 1080 px screen,
     * (1080 - 90 - 90) / 4 = 225.
     */
    private final int itemSize;
    private boolean compressMode;
    private String currentPath;
    private ItemClickListener listener;

    public ReleasePhotoAdapter(Context context, ItemClickListener itemClickListener) {
        this.context = context;
        this.listener = itemClickListener;
        this.inflater = LayoutInflater.from(context);
        itemSize = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(15.0F) * 2 - ScreenUtils.dp2px(10.0F) * 3) / 4;
    }

    public void setData(List<TImage> images, boolean compressMode) {
        this.images = images;
        this.compressMode = compressMode;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
        // In compress mode the compressed path is preferred, and an empty result falls back to the
        // original path, so a missing compressed file still shows the original.
        if (compressMode) {
            currentPath = images.get(position).getCompressPath();
        } else {
            currentPath = images.get(position).getOriginalPath();
        }
        if (TextUtils.isEmpty(currentPath)) {
            currentPath = images.get(position).getOriginalPath();
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemSize, itemSize);
        params.topMargin = ScreenUtils.dp2px(6.0F);
        holder.imageView.setLayoutParams(params);
        // Still empty means the entry has no image at all and is drawn as the add cell.
        if (TextUtils.isEmpty(currentPath)) {
            holder.imageView.setImageResource(R.mipmap.add_trend);
            holder.cancelView.setVisibility(View.GONE);
        } else {
            holder.cancelView.setVisibility(View.VISIBLE);
            // Clears any image left on a recycled holder before the new one is loaded.
            holder.imageView.setImageResource(0);
            if (currentPath.startsWith("http")) {
                ImageLoader.getInstance().loadPlaceholderImage(holder.imageView, currentPath, R.color.color_e6e6e6);
            } else ImageLoader.getInstance().loadPlaceholderImage(holder.imageView, new File(currentPath), R.color.color_e6e6e6);
        }
        ClickUtils.setOnClick(holder.imageView, listener, position);
        ClickUtils.setOnClick(holder.cancelView, listener, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return new PhotoViewHolder(inflater.inflate(R.layout.item_release_photo, parent, false));
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // The trailing add cell must stay last. With fewer than 9 entries, any move from or to the
        // last index is ignored; with 9 or more, that holds only while entry 8 has neither path.
        // For 4 photos plus the add cell, moving index 1 to index 4 returns with no change.
        if (images.size() < 9) {
            if ((toPosition == images.size() - 1) || (fromPosition == images.size() - 1))
                return;
        } else if (TextUtils.isEmpty(images.get(8).getOriginalPath()) && TextUtils.isEmpty(images.get(8).getCompressPath())
                && ((toPosition == images.size() - 1) || (fromPosition == images.size() - 1)))
            return;


        // Adjacent swaps shift every item in between by one place instead of exchanging the two
        // ends. Moving index 0 to 3 swaps (0,1), (1,2), (2,3), so A ends at 3 and B, C, D move to
        // 0..2, which matches what notifyItemMoved reports.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(images, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(images, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        // The range covers both ends and everything between, so a move from 1 to 3 rebinds
        // positions 1, 2 and 3.
        notifyItemRangeChanged(Math.min(fromPosition, toPosition), Math.abs(toPosition - fromPosition) + 1, "moved");//点击事件重新绑定到新位置
    }

    @Override
    public int getItemCount() {
        if (images == null || images.size() <= 0) return 0;
        return images.size();
    }

    @Override
    public void onItemSelected(int position) {

    }

    @Override
    public void onItemReleased(int position) {

    }

    protected static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, cancelView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.public_image_view);
            cancelView = itemView.findViewById(R.id.public_image_view_cancel);
        }
    }
}
