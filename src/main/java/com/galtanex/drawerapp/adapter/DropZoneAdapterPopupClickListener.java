/*
 * Opens the adapter's popup when a tag element is clicked. It passes the element's entity and the
 * first entry of the entity list given at construction, with no view and a false flag. The list is
 * held by reference, so its contents at click time decide what is shown.
 */
package com.galtanex.drawerapp.adapter;

import android.view.View;

import com.galtanex.drawerapp.entity.TagElementEntity;
import com.galtanex.drawerapp.view.SingleTagElement;

import java.util.List;

class DropZoneAdapterPopupClickListener implements View.OnClickListener {
    final DropZoneAdapter adapter;
    final List entities;
    final SingleTagElement tagElement;

    DropZoneAdapterPopupClickListener(DropZoneAdapter dropZoneAdapter, SingleTagElement tagElement, List entities) {
        adapter = dropZoneAdapter;
        this.tagElement = tagElement;
        this.entities = entities;
    }

    public void onClick(View view) {
        // Only index 0 is read, so the list must hold at least one TagElementEntity when the click
        // happens. An empty list throws.
        adapter.showPopup(tagElement.getEntity(), (TagElementEntity)entities.get(0), null, false);
    }
}
