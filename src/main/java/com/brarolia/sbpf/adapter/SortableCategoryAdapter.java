/*
 * Shows categories as swipeable rows that can be reordered by dragging a handle. Pressing the
 * handle asks the DragStartListener to start a drag; while dragging, onItemMove shifts the item
 * through the list. On release the start and end indexes are posted on RxBus under code 147. The
 * release check depends on onItemSelected having stored the start index, and on onItemMove having
 * set the moved flag, earlier in the same drag.
 */
package com.brarolia.sbpf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.bean.FenLei;
import com.brarolia.sbpf.listener.ItemClickListener;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.ui.widget.DragCallback;
import com.brarolia.sbpf.ui.widget.SwipeMenuLayout;

import java.util.Collections;
import java.util.List;

public class SortableCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DragCallback.ItemMoveListener {

    private final LayoutInflater inflater;
    private final Context context;
    private List<FenLei> items;
    private ItemClickListener clickListener;
    private DragStartListener dragStartListener;
    /**
     * Set by any move and cleared only when a release is posted.
     */
    boolean moved = false;
    /**
     * Position where the current drag started, as given to onItemSelected.
     */
    int dragFrom;

    public SortableCategoryAdapter(Context context, ItemClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.inflater = LayoutInflater.from(context);
    }

    public void setDragStartListener(DragStartListener dragStartListener) {
        this.dragStartListener = dragStartListener;
    }

    public void setItems(List<FenLei> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onItemSelected(int position) {
        dragFrom = position;
    }


    @Override
    public void onItemReleased(int position) {
        // Posts only when the item ends somewhere other than where it started after at least one
        // move, e.g. dragging from 1 to 3 posts the string "1,3".
        if (dragFrom != position && moved) {
            moved = false;
            RxBus.getDefault().post(147, dragFrom + "," + position);
        }
    }

    /**
     * 调换位置
     */
    @Override
    public void onItemMove(final int fromPosition, final int toPosition) {
        moved = true;
        // Adjacent swaps carry the item to its new index while every item in between keeps its
        // order; moving index 1 to 3 in [A,B,C,D] gives [A,C,B,D] and then [A,C,D,B].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        // Tells the list about a single move so the row animates to its new place instead of the
        // whole list rebinding.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list as well as an empty one.
        if (items != null && items.size() > 0) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
       final FenLei fenLei = items.get(position);

        ((SwipeMenuLayout) categoryViewHolder.itemView).setIos(false).setLeftSwipe(true).setSwipeEnable(true);
        // Row, top and delete taps all report the same FenLei, so the listener tells them apart by
        // the clicked view.
        ClickUtils.setOnClick(categoryViewHolder.rowLayout, clickListener, fenLei);
        ClickUtils.setOnClick(categoryViewHolder.topText, clickListener, fenLei);
        ClickUtils.setOnClick(categoryViewHolder.deleteText, clickListener, fenLei);
        // The label is the name, four spaces, and the count in brackets, e.g. "Travel    (12)".
        categoryViewHolder.nameText.setText(fenLei.getClass_name() + "    (" + fenLei.getDynamic_count() + ")");

        categoryViewHolder.moveIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press starts a drag, and only when a listener is set; returning false
                // leaves the touch unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (dragStartListener != null) {
                        dragStartListener.onStartDrag(categoryViewHolder);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(inflater.inflate(R.layout.item_fenlei, parent, false));
    }

    /**
     * 暴露给外部的接口
     */
    public interface DragStartListener {
        /**
         * Receives the holder whose move handle was pressed.
         */
        void onStartDrag(CategoryViewHolder holder);
    }


    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView moveIcon;
        TextView topText;
        TextView deleteText;
        RelativeLayout rowLayout;

        public CategoryViewHolder(View view) {
            super(view);
            moveIcon = view.findViewById(R.id.move_iv);
            nameText = view.findViewById(R.id.name_tv);
            topText = view.findViewById(R.id.tv_top);
            deleteText = view.findViewById(R.id.tv_delete);
            rowLayout = view.findViewById(R.id.fenlei_rl);
        }
    }


}
