/*
 * Drives drag-to-reorder inside a folder's grid through ItemTouchHelper. Long-press drag and swipe
 * are off, so a drag starts only through an explicit startDrag call, and it may move in any
 * direction. Each move writes the new order to storage, then swaps the entity step by step in both
 * the label adapter's list and the local tagEntities list, keeping them in the same order. Both
 * adapters are then refreshed. The holder's first label child is dimmed while a drag is active and
 * restored when idle.
 */
package com.galtanex.drawerapp.adapter;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.galtanex.drawerapp.entity.TagElementEntity;
import com.galtanex.drawerapp.utility.DBUtil;

import java.util.Collections;
import java.util.List;

class FolderDragCallback extends ItemTouchHelper.Callback {
    final DropZoneAdapter dropZoneAdapter;
    final List tagEntities;
    final DropZoneAdapter.DropMainViewHolder holder;

    FolderDragCallback(DropZoneAdapter dropZoneAdapter, List tagEntities, DropZoneAdapter.DropMainViewHolder viewHolder) {
        this.dropZoneAdapter = dropZoneAdapter;
        this.tagEntities = tagEntities;
        this.holder = viewHolder;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {

        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                | ItemTouchHelper.START | ItemTouchHelper.END;

        return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, dragFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Adapter positions are read before any swap, since the swaps below change what sits at
        // each index.
        final int sourceIndex = viewHolder.getAdapterPosition();
        final int targetIndex = target.getAdapterPosition();

        // The moved item takes the stored position of the item now at the target index (a delete
        // leaves gaps, so it is not always index + 1); updatePosition shifts the items between.
        TagElementEntity moved = (TagElementEntity) tagEntities.get(sourceIndex);
        DBUtil.updatePosition(moved.getId(), DBUtil.getTagElements(moved.getTagId()).get(targetIndex).getOrderId());

        // Adjacent swaps shift every item between source and target by one. For example, moving
        // index 1 to 3 in A B C D swaps (1,2) then (2,3), giving A C D B.
        int i;
        //also swap the data set
        if (sourceIndex < targetIndex) {
            for (i = sourceIndex; i < targetIndex; i++) {
                Collections.swap(dropZoneAdapter.mLabelAdapter.getEntities(), i, i + 1);
                Collections.swap(tagEntities, i, i + 1);
            }
        } else {
            for (i = sourceIndex; i > targetIndex; i--) {
                Collections.swap(dropZoneAdapter.mLabelAdapter.getEntities(), i, i - 1);
                Collections.swap(tagEntities, i, i - 1);
            }
        }

        // The reordered list is handed back to the label adapter before notifyItemMoved, so its
        // data matches the move it reports.
        dropZoneAdapter.mLabelAdapter.setTagEntities(tagEntities);
        dropZoneAdapter.mLabelAdapter.notifyItemMoved(sourceIndex, targetIndex);
        dropZoneAdapter.notifyDataSetChanged();

        // After a reorder, child 0 of labelContents is taken as the group's main icon.
        holder.mainIconView = holder.labelContents.getChildAt(0);

        // Returning true tells ItemTouchHelper that the move was applied to the data.
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            // The fade runs only on Lollipop and later, and only when a first child exists. It
            // goes to 0.4 alpha over 100 ms and back to fully opaque once the drag goes idle.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && holder.labelContents.getChildAt(0) != null) {
                holder.labelContents.getChildAt(0).animate().alpha(0.4f).setDuration(100).start();
            }
        } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && holder.labelContents.getChildAt(0) != null) {
                holder.labelContents.getChildAt(0).animate().alpha(1f).setDuration(100).start();
            }
        }
    }

    /**
     * Never called, because isItemViewSwipeEnabled returns false and getMovementFlags sets only
     * drag directions.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

}
