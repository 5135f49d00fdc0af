package com.galtanex.drawerapp.viewManager;

import com.galtanex.drawerapp.entity.BaseEntity;

/**
 * Callbacks of the app and contact card dialogs (ContactContextAdapter, PlainContextAdapter).
 * Each card overrides only the callbacks it handles; the others do nothing.
 */
public abstract class CardDialogListener {

    /** Option {@code action} (1 launch, 3 details, 4 add to home, 5 store) was tapped. */
    public void onDialogClickListener(int action, BaseEntity entity) {
    }

    /** Contact option 6 (dial), 8 (WhatsApp) or 11 (text) was tapped for the number {@code extra}. */
    public void onDialogContactOptionClickListener(int requestCode, BaseEntity entity, String extra) {
    }

    /** The e-mail address {@code extra} was tapped. */
    public void onDialogEmailClickListener(BaseEntity entity, String extra) {
    }

    /** A new default action (the DEFAULT JSON) was chosen. */
    public void onDefaultSelected(String newDefaultAction) {
    }

    /** The card header shows the default action; {@code isDefault} is true while it is chosen. */
    public void updatePopupHeader(String description, Boolean isDefault) {
    }
}
