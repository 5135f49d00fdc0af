/*
 * Links a folder content adapter's drag and removal callbacks to the owning drop zone adapter for
 * one group. Drag starts go to the ItemTouchHelper, and popup and toast requests go to the
 * adapter's popup window and listener. Scrolling toggles the folder grid's layout manager. When an
 * entity is removed, the group's tag elements are reloaded. The popup then either closes or
 * rebuilds its grid with a column count suited to the number left.
 */
package com.galtanex.drawerapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.galtanex.drawerapp.viewManager.CustomGridLayoutForFolderIconManager;

class FolderContentDragListener implements FolderContentAdapter.OnViewHolderDragListener {
    final DropZoneAdapter dropZoneAdapter;
    final ItemTouchHelper itemTouchHelper;
    final CustomGridLayoutForFolderIconManager layoutManager;
    final int groupPosition;
    final RecyclerView labelContentRecycler;
    final DropZoneAdapter.DropMainViewHolder viewHolder;

    FolderContentDragListener(DropZoneAdapter dropZoneAdapter, ItemTouchHelper itemTouchHelper, CustomGridLayoutForFolderIconManager layoutManager, int groupPosition, RecyclerView labelContentRecycler, DropZoneAdapter.DropMainViewHolder viewHolder) {
        this.dropZoneAdapter = dropZoneAdapter;
        this.itemTouchHelper = itemTouchHelper;
        this.layoutManager = layoutManager;
        this.groupPosition = groupPosition;
        this.labelContentRecycler = labelContentRecycler;
        this.viewHolder = viewHolder;
    }

    @Override
    public void startOnDragListener(FolderContentAdapter.LabelViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void closePopupWindow() {
        dropZoneAdapter.popupWindow.dismiss();
    }

    @Override
    public void showToast(String label, String buttonLabel, View.OnClickListener listener) {
        dropZoneAdapter.mListener.showToast(label, buttonLabel, listener);
    }

    @Override
    public void setScrolling(boolean enable) {
        layoutManager.setScrollEnabled(enable);

    }

    @Override
    public void notifyEntityRemoved(View view) {
        System.out.println("notifyEntityRemoved");
        // The group's elements are reloaded first, so childCount reflects the removal.
        dropZoneAdapter.mItems.get(groupPosition).updateTagElements();
        int childCount = dropZoneAdapter.mItems.get(groupPosition).getTagElements().size();
        // With one element left the popup is closed instead of showing a one-item grid.
        if (childCount == 1) {
            dropZoneAdapter.popupWindow.dismiss();
            dropZoneAdapter.notifyDataSetChanged();
        } else {
            dropZoneAdapter.resizeOnItemDelete = true;

            // Column count by remaining elements: 2 below 5, 3 below 10, otherwise 4; for example
            // 7 elements give 3 columns.
            int x =
                    (childCount < 5)
                            ? 2
                            : (childCount < 10)
                            ? 3
                            : 4;

            dropZoneAdapter.notifyDataSetChanged();

            CustomGridLayoutForFolderIconManager mLayoutManager =
                    new CustomGridLayoutForFolderIconManager(dropZoneAdapter.mContext, x);

            // Setting a fresh layout manager makes the recycler lay out its children again with x
            // columns.
            labelContentRecycler.setLayoutManager(mLayoutManager);
        }

        // The holder's main icon view now points to the view passed in by the folder adapter.
        viewHolder.mainIconView = view;
    }
}
