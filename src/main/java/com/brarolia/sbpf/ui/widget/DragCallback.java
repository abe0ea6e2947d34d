/*
 * ItemTouchHelper callback for reordering by drag only. Items start dragging on long press and
 * swiping is off. Each move step, the drag start and the release are reported as adapter positions
 * to an ItemMoveListener. The listener must be set with setAdapter before any drag, since every
 * callback uses it without a null check.
 */
package com.brarolia.sbpf.ui.widget;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 拖动排序：长按（或调用 ItemTouchHelper.startDrag）拖动条目，移动时交给适配器调换位置
 */
public class DragCallback extends ItemTouchHelper.Callback {

    private ItemMoveListener adapter;

    public void setAdapter(ItemMoveListener adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Linear lists move only up and down; a GridLayoutManager also allows left and right. The
        // swipe flags are 0.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move took place, so the listener is expected to
        // move the item in its data.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Fires on drag start only; on release the helper passes a null holder with the idle
        // state, and clearView reports that instead.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            adapter.onItemSelected(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        adapter.onItemReleased(viewHolder.getAdapterPosition());
    }

    /**
     * 适配器实现：拖动中调换位置、开始拖动、松手
     */
    public interface ItemMoveListener {
        void onItemMove(int fromPosition, int toPosition);

        void onItemSelected(int position);

        void onItemReleased(int position);
    }
}
