/*
 * Handles the choices of a folder's popup menu: adding to the group, sorting its members by name,
 * deleting with undo, and opening app info, contact info, default-action or action settings views.
 * State captured at construction (tag id and title, folder position, entity, element list and the
 * optional folder content adapter) is read back by TagMenuExpiryAlert and UndoDeleteClickListener.
 * Sorting writes new order ids through DBUtil and keeps the element list, the folder adapter's
 * entities and the adapter's item aligned.
 */
package com.galtanex.drawerapp.adapter;

import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.widget.PopupWindow;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.controller.LaunchController;
import com.galtanex.drawerapp.entity.ActionEntity;
import com.galtanex.drawerapp.entity.BaseEntity;
import com.galtanex.drawerapp.entity.TagElementEntity;
import com.galtanex.drawerapp.entity.TypeEnum;
import com.galtanex.drawerapp.utility.ActionUtil;
import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.ProFeatureUtils;
import com.galtanex.drawerapp.utility.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class TagMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final DropZoneAdapter adapter;
    final BaseEntity entity;
    final FolderContentAdapter folderAdapter;
    final int folderPosition;
    final DropZoneAdapter.DropMainViewHolder holder;
    final int tagId;
    final List tagElementEntities;
    final String tagTitle;
    final PopupWindow window;

    TagMenuItemClickListener(DropZoneAdapter dropZoneAdapter, int tagId, String tagTitle, PopupWindow popupWindow, int folderPosition, BaseEntity baseEntity, List tagElementEntities, FolderContentAdapter folderContentAdapter, DropZoneAdapter.DropMainViewHolder dropMainViewHolder) {
        this.adapter = dropZoneAdapter;
        this.tagId = tagId;
        this.tagTitle = tagTitle;
        this.window = popupWindow;
        this.folderPosition = folderPosition;
        this.entity = baseEntity;
        this.tagElementEntities = tagElementEntities;
        this.folderAdapter = folderContentAdapter;
        this.holder = dropMainViewHolder;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.add:
                // Without the no-group-limit feature a group holds at most 9 elements; with 9 or
                // more already stored, the message is shown with XXXX replaced by 9 and nothing is
                // added. The count comes from DBUtil, not from the list held here.
                if (!ProFeatureUtils.getInstance(this.adapter.mContext, new TagMenuExpiryAlert(this)).isNoGroupLimit() && DBUtil.getTagElements(this.tagId).size() >= 9) {
                    this.adapter.mListener.displayFeatureLimitation(this.adapter.mContext.getString(R.string.title_pro_feature), (this.adapter.mContext.getString(R.string.label_max_allowed_in_group) + "." + this.adapter.mContext.getString(R.string.label_go_pro_concat)).replace("XXXX", "9"));
                } else {
                    String title = this.tagTitle;
                    // A group of one element or none gets the new-label title instead of tagTitle.
                    if (DBUtil.getTagElements(this.tagId).size() <= 1) {
                        title = this.adapter.mContext.getString(R.string.new_label_title);
                    }
                    this.adapter.openAddToLabelDialog(this.tagId, title);
                    break;
                }
                break;
            case R.id.sort:
                // Each element is resolved to its entity, the entities are copied and sorted by
                // name, and the sorted copy is walked so that slot i of tagElementEntities gets
                // the element matching the i-th sorted entity.
                List tagEntities = Utils.getTagEntities(this.adapter.mContext, this.tagElementEntities, this.tagElementEntities.size());
                List arrayList = new ArrayList(tagEntities);
                Collections.sort(arrayList, new EntityNameComparator(this));
                for (int i = 0; i < arrayList.size(); i++) {
                    TypeEnum type = ((BaseEntity) arrayList.get(i)).getType();
                    long entityId = Utils.getEntityId((BaseEntity) arrayList.get(i));
                    // An entity id of 0 marks an action entity, whose id is looked up from its
                    // action through ActionUtil; the cast requires an ActionEntity.
                    if (entityId == 0) {
                        entityId = ActionUtil.getInstance(this.adapter.mContext).getActionID(((ActionEntity) arrayList.get(i)).getAction());
                    }
                    Log.d("SORTED", ((BaseEntity) arrayList.get(i)).getName());
                    // Find the element for this sorted entry and move it to position i
                    int found = i;
                    while (true) {
                        if (found >= this.tagElementEntities.size()) {
                            break;
                        }
                        TagElementEntity tagElementEntity = (TagElementEntity) this.tagElementEntities.get(found);
                        // A match needs an equal data id and type; an element already at slot i is
                        // passed over because it is in place. If nothing matches, the scan runs to
                        // the end of the list and nothing moves.
                        if (tagElementEntity.getDataId() != entityId || !type.equals(tagElementEntity.getType()) || i == found) {
                            found++;
                        } else {
                            // It takes the stored position of the element now in slot i (a delete
                            // leaves gaps, so it is not always i + 1).
                            DBUtil.updatePosition(tagElementEntity.getId(), DBUtil.getTagElements(this.tagId).get(i).getOrderId());
                            if (this.folderAdapter != null) {
                                if (found < i) {
                                    for (int k = found; k < i; k++) {
                                        Collections.swap(this.folderAdapter.getEntities(), k, k + 1);
                                        Collections.swap(this.tagElementEntities, k, k + 1);
                                    }
                                } else {
                                    // Adjacent swaps carry the element from found down to i and keep
                                    // the others in order. Both lists are shifted so they stay
                                    // aligned. Example: i=1, found=3 turns [a,b,c,d] into [a,d,b,c].
                                    for (int k = found; k > i; k--) {
                                        Collections.swap(this.folderAdapter.getEntities(), k, k - 1);
                                        Collections.swap(this.tagElementEntities, k, k - 1);
                                    }
                                }
                                // A single notifyItemMoved(found, i) describes the whole chain of
                                // adjacent swaps to the RecyclerView.
                                this.folderAdapter.notifyItemMoved(found, i);
                            } else {
                                // Without a folder the elements still move, so later searches
                                // from i find the ones not yet placed.
                                this.tagElementEntities.add(i, this.tagElementEntities.remove(found));
                            }
                            break;
                        }
                    }
                }
                // After sorting, the folder adapter receives the reordered list, the item at
                // folderPosition reloads its tag elements, and the whole adapter is redrawn.
                if (this.folderAdapter != null) {
                    this.folderAdapter.setTagEntities(this.tagElementEntities);
                }
                this.adapter.mItems.get(this.folderPosition).updateTagElements();
                this.adapter.notifyDataSetChanged();
                // mainIconView is reassigned to the first child of labelContents, since the first
                // element may have changed.
                this.holder.mainIconView = this.holder.labelContents.getChildAt(0);
                break;
            case R.id.delete:
                // Undo from the toast restores the group only if the adapter's deletedTagEntities
                // is non-empty when it is tapped.
                this.adapter.deleteTag(this.tagId);
                if (this.window != null) {
                    this.window.dismiss();
                }
                // YYYY in the snackbar text becomes the group title; the undo listener reuses this
                // listener's tag id, title and folder position.
                this.adapter.mListener.showToast(this.adapter.mContext.getString(R.string.label_delete_snackbar).replace("YYYY", this.tagTitle), this.adapter.mContext.getString(R.string.label_undo), new UndoDeleteClickListener(this));
                break;
            case R.id.app_info:
                // The main overlay is removed before app info, contact info and action settings,
                // but not before setting the default action.
                LaunchController.removeMainOverlay();
                this.adapter.openEntityDetail(this.entity);
                break;
            case R.id.contact_info:
                LaunchController.removeMainOverlay();
                // Contact info and set default action both use the first entry of
                // tagElementEntities, which must be non-empty, and differ only in the last
                // argument: false here, true below.
                this.adapter.showPopup(this.entity, (TagElementEntity) this.tagElementEntities.get(0), null, false);
                break;
            case R.id.set_default_action:
                this.adapter.showPopup(this.entity, (TagElementEntity) this.tagElementEntities.get(0), null, true);
                break;
            case R.id.open_settings:
                LaunchController.removeMainOverlay();
                // The cast requires this entity to be an ActionEntity.
                ActionUtil.getInstance(this.adapter.mContext).openActionSettings(((ActionEntity) this.entity).getAction());
                break;
        }
        // Every id, including one matched by no case, returns true, so the click always counts as
        // handled.
        return true;
    }
}
