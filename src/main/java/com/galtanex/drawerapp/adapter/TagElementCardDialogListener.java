/*
 * Handles the callbacks of a tag element's card dialog for the drop zone adapter.
 * updatePopupHeader parses the element's default-action JSON and styles the header, buttons and
 * action labels by the kind of action. The option, email and general click callbacks launch the
 * chosen action through LaunchController or Utils, then dismiss the adapter's shared dialog.
 * onDefaultSelected stores a new default action and refreshes the drop zone items and adapters.
 * All work goes through the adapter's context and the views captured when the listener is built.
 */
package com.galtanex.drawerapp.adapter;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtanex.drawerapp.DrawerApplication;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.controller.LaunchController;
import com.galtanex.drawerapp.entity.AppEntity;
import com.galtanex.drawerapp.entity.BaseEntity;
import com.galtanex.drawerapp.entity.ContactEntity;
import com.galtanex.drawerapp.entity.DropZoneItem;
import com.galtanex.drawerapp.entity.TagElementEntity;
import com.galtanex.drawerapp.utility.ConstantUtils;
import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.Utils;
import com.galtanex.drawerapp.viewManager.CardDialogListener;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

class TagElementCardDialogListener extends CardDialogListener {
    final DropZoneAdapter dropZoneAdapter;
    final LinearLayout finalDescriptionView;
    final Button finalPositiveButton;
    final Button finalNegativeButton;
    final TextView defaultActionBottom;
    final TextView defaultActionTop;
    final TagElementEntity finalTagElementEntity;
    final FolderContentAdapter labelAdapter;

    TagElementCardDialogListener(DropZoneAdapter dropZoneAdapter, LinearLayout finalDescriptionView, Button finalPositiveButton, Button finalNegativeButton, TextView defaultActionBottom, TextView defaultActionTop, TagElementEntity finalTagElementEntity, FolderContentAdapter labelAdapter) {
        this.dropZoneAdapter = dropZoneAdapter;
        this.finalDescriptionView = finalDescriptionView;
        this.finalPositiveButton = finalPositiveButton;
        this.finalNegativeButton = finalNegativeButton;
        this.defaultActionBottom = defaultActionBottom;
        this.defaultActionTop = defaultActionTop;
        this.finalTagElementEntity = finalTagElementEntity;
        this.labelAdapter = labelAdapter;
    }

    /**
     * Colors the bottom label with the given resource and sets the icon glyph and action text. The
     * header background and both buttons are recolored only when the color is not hover_gray, so
     * in the neutral case they keep their current look.
     */
    private void setColorScheme(int resource, int m_icon, String actionItem) {
        if (resource != R.color.hover_gray) {
            finalDescriptionView.setBackgroundResource(resource);
            finalPositiveButton.setTextColor(dropZoneAdapter.mContext.getResources().getColor(resource));
            finalNegativeButton.setTextColor(dropZoneAdapter.mContext.getResources().getColor(resource));
        }
        defaultActionBottom.setTextColor(dropZoneAdapter.mContext.getResources().getColor(resource));
        defaultActionTop.setText(m_icon);
        defaultActionBottom.setText(actionItem);
    }

    @Override
    public void updatePopupHeader(String description, Boolean fromCloud) {
        // Starting values: the email glyph stays as the icon for action_email, which only sets a
        // color below, and gray is kept for anything unrecognised.
        int resource = R.color.hover_gray;
        int m_icon = R.string.mi_email;
        try {
            // A malformed description or a missing key throws JSONException, which is only logged.
            // If action_item is missing, nothing has been restyled yet.
            JSONObject jObject = new JSONObject(description);
            String actionItem = jObject.getString("action_item");

            defaultActionTop.setTypeface(DrawerApplication.MATERIAL_ICONS);
            defaultActionBottom.setVisibility(View.VISIBLE);
            defaultActionTop.setVisibility(View.VISIBLE);

            // The action name is first mapped to a code: 0 dial, 1 text, 2 WhatsApp, 3 email, and
            // -1 for any other value. The second switch then picks the glyph and color from that
            // code.
            int requestCode = -1;
            String action = jObject.getString("action");
            switch (action) {
                case "action_dial": {
                    requestCode = 0;
                    break;
                }
                case "action_text": {
                    requestCode = 1;
                    break;
                }
                case "action_whatsapp": {
                    requestCode = 2;
                    break;
                }
                case "action_email": {
                    requestCode = 3;
                    break;
                }
            }
            switch (requestCode) {
                case 0:
                    m_icon = R.string.mi_dial;
                    resource = R.color.dial_item_background;
                    break;
                case 1:
                    m_icon = R.string.mi_text;
                    resource = R.color.sms_item_background;
                    break;
                case 2:
                    // The WhatsApp glyph comes from the FontAwesome typeface, which replaces the
                    // Material Icons one set above.
                    defaultActionTop.setTypeface(DrawerApplication.FONT_AWESOME);
                    m_icon = R.string.fa_whatsapp;
                    resource = R.color.whatsapp_item_background;
                    break;
                case 3:
                    resource = R.color.email_item_background;
                    break;
                default:
                    // An unrecognised action hides both default-action labels and stays gray.
                    defaultActionTop.setVisibility(View.GONE);
                    defaultActionBottom.setVisibility(View.GONE);
                    resource = R.color.hover_gray;
            }

            // The action color is used only when fromCloud is true; otherwise the icon background
            // and the whole scheme stay gray. For example, action_dial with fromCloud false shows
            // the dial glyph on gray.
            defaultActionTop.getBackground().setColorFilter(
                    dropZoneAdapter.mContext.getResources().getColor(
                            fromCloud ? resource : R.color.hover_gray), PorterDuff.Mode.SRC_IN
            );
            setColorScheme(fromCloud ? resource : R.color.hover_gray, m_icon, actionItem);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDialogContactOptionClickListener(int requestCode, BaseEntity entity, String extra) {
        // The entity is cast to ContactEntity for these codes, so it must be a contact; other
        // codes launch nothing but still close the dialog below.
        switch (requestCode) {
            case ConstantUtils.DIAL:
                LaunchController.dialContact(dropZoneAdapter.mContext, (ContactEntity) entity, extra);
                break;
            case ConstantUtils.WHATSAPP:
                LaunchController.whatsappContact(dropZoneAdapter.mContext, (ContactEntity) entity, extra);
                break;
            case ConstantUtils.SMS:
                LaunchController.textContact(dropZoneAdapter.mContext, (ContactEntity) entity, extra);
        }
        // The dialog is dismissed after every option, including codes that matched no case.
        if (dropZoneAdapter.mAlertDialog != null) {
            dropZoneAdapter.mAlertDialog.dismiss();
        }
    }

    @Override
    public void onDialogEmailClickListener(BaseEntity entity, String extra) {
        // As with the other contact options, the entity must be a ContactEntity.
        LaunchController.emailContact(dropZoneAdapter.mContext, (ContactEntity) entity, extra);
        if (dropZoneAdapter.mAlertDialog != null) {
            dropZoneAdapter.mAlertDialog.dismiss();
        }

    }

    @Override
    public void onDialogClickListener(int action, BaseEntity entity) {

        // LAUNCH and PLAYSTORE cast the entity to AppEntity, ADD_TO_HOME branches on
        // Utils.isAppEntity, and DETAIL takes either kind. Any other action only dismisses the
        // dialog.
        switch (action) {
            case ConstantUtils.LAUNCH: // launch app
                LaunchController.launchApp(dropZoneAdapter.mContext, (AppEntity) entity);
                break;
            case ConstantUtils.ADD_TO_HOME: //add shortcut to homescreen
                Intent shortcutIntent;
                Intent intent;
                // An app shortcut relaunches the package's launcher intent. If the icon cannot be
                // found, the broadcast is still sent, just without an icon.
                if (Utils.isAppEntity(entity)) { // handle if app
                    shortcutIntent = dropZoneAdapter.mContext.getPackageManager().
                            getLaunchIntentForPackage(((AppEntity) entity).getPackageName());
                    shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                    intent = new Intent();
                    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, entity.getName());
                    try {
                        Drawable bm = dropZoneAdapter.mContext.getPackageManager()
                                .getApplicationIcon(((AppEntity) entity).getPackageName());
                        // The icon may be any drawable (adaptive, vector), so it is drawn into a bitmap.
                        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, Utils.toBitmap(bm));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The launcher receiving this broadcast builds the shortcut from the name,
                    // intent and icon extras.
                    intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    dropZoneAdapter.mContext.sendBroadcast(intent);
                } else { // handle if contact
                    // A contact shortcut views the contact's entry in the system contacts
                    // provider, built from its _id.
                    Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(((ContactEntity) entity).get_id()));
                    shortcutIntent = new Intent(Intent.ACTION_VIEW);
                    shortcutIntent.setData(contactUri);

                    intent = new Intent();
                    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, entity.getName());
                    // The contact's thumbnail is decoded and scaled to 120 by 120 pixels for the
                    // icon; without a thumbnail, the bundled contact picture is used instead.
                    if (((ContactEntity) entity).getPhotoThumb() != null) {
                        InputStream photoStream = Utils.getPhotoStream(((ContactEntity) entity).getPhotoThumb(), dropZoneAdapter.mContext);
                        Bitmap photo = new BitmapDrawable(photoStream).getBitmap();
                        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createScaledBitmap(photo, 120, 120, false));
                        photo.recycle();
                        try {
                            photoStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
                                ((BitmapDrawable) dropZoneAdapter.mContext.getResources().getDrawable(R.drawable.ic_contact_picture)).getBitmap());
                    }
                    intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    dropZoneAdapter.mContext.sendBroadcast(intent);
                }
                break;
            case ConstantUtils.DETAIL: //show details
                // DETAIL and PLAYSTORE both remove the main overlay before moving on to another
                // screen.
                LaunchController.removeMainOverlay();
                dropZoneAdapter.openEntityDetail(entity);
                break;
            case ConstantUtils.PLAYSTORE:
                LaunchController.removeMainOverlay();
                Utils.launchAppOnStore(dropZoneAdapter.mContext, ((AppEntity) entity).getPackageName());
                break;
        }

        if (dropZoneAdapter.mAlertDialog != null) {
            dropZoneAdapter.mAlertDialog.dismiss();
        }
    }

    @Override
    public void onDefaultSelected(String newDefaultAction) {
        // The new default is written to storage, then every drop zone item reloads its elements so
        // the change shows in the main grid.
        DBUtil.updateDefaultAction(finalTagElementEntity.getId(), newDefaultAction);
        for (DropZoneItem dropZoneItem : dropZoneAdapter.mItems) {
            dropZoneItem.updateTagElements();
        }
        dropZoneAdapter.notifyDataSetChanged();

        // The in-memory entity is patched only when a label adapter exists; without one, the
        // entity keeps its previous default action.
        if (labelAdapter != null) {
            labelAdapter.notifyDataSetChanged();
            finalTagElementEntity.setDefaultAction(newDefaultAction);
        }
    }

}
