/*
 * Maps flings on a folder to its first two members: down runs the primary action of the first
 * entity, up that of the second, each paired with the tag element at the same index.
 */
package com.galtanex.drawerapp.adapter;

import com.galtanex.drawerapp.controller.OnFlingListener;
import com.galtanex.drawerapp.entity.BaseEntity;
import com.galtanex.drawerapp.entity.TagElementEntity;

import java.util.List;

class TopEntitiesFlingListener implements OnFlingListener {
    final DropZoneAdapter adapter;
    final List topEntities;
    final List tagElementEntities;

    TopEntitiesFlingListener(DropZoneAdapter dropZoneAdapter, List topEntities, List tagElementEntities) {
        this.adapter = dropZoneAdapter;
        this.topEntities = topEntities;
        this.tagElementEntities = tagElementEntities;
    }

    @Override
    public boolean flingDown() {
        this.adapter.performPrimaryAction((BaseEntity) this.topEntities.get(0), (TagElementEntity) this.tagElementEntities.get(0));
        return true;
    }

    @Override
    public boolean flingUp() {
        // Both lists need at least two entries, or get(1) throws IndexOutOfBoundsException;
        // returning true means SwipeUpAnimationListener never opens its long-press fallback for
        // this folder.
        this.adapter.performPrimaryAction((BaseEntity) this.topEntities.get(1), (TagElementEntity) this.tagElementEntities.get(1));
        return true;
    }
}
