/*
 * Shows one folder's items as rows with an icon, a title and an optional default-action badge, and
 * gives each row a touch scheme: a tap runs the row's click listener, a long press opens a context
 * menu at the finger, and a long press followed by a move hands the row to the listener for
 * dragging. Each row's touch listener feeds its events to a shared GestureDetector and rebuilds
 * the menu on every press, and the two sides coordinate through the longPressed and moveStarted
 * flags. Deleting from the menu removes the item from the database and from both lists and offers
 * an undo that puts it back at the same index.
 */
package com.galtanex.drawerapp.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtanex.drawerapp.DrawerApplication;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.controller.LaunchController;
import com.galtanex.drawerapp.entity.ActionEntity;
import com.galtanex.drawerapp.entity.BaseEntity;
import com.galtanex.drawerapp.entity.ContactEntity;
import com.galtanex.drawerapp.entity.TagElementEntity;
import com.galtanex.drawerapp.utility.ActionUtil;
import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.ImageUtil;
import com.galtanex.drawerapp.utility.Utils;
import com.galtanex.drawerapp.view.SingleTagElement;
import com.galtanex.drawerapp.viewManager.GroupViewManager;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.List;

/**
 * Lists the items of one folder. `entities` and `tagEntities` are parallel: the same index refers
 * to the same item in both, and deletion and undo change both at that index. All row setup happens
 * in onViewAttachedToWindow, which onBindViewHolder also runs for rows rebound in place.
 */
public class FolderContentAdapter extends RecyclerView.Adapter<FolderContentAdapter.LabelViewHolder> {

    /**
     * Only getItemViewType uses these; onCreateViewHolder inflates the same layout for both, so
     * the type does not change how a row looks.
     */
    private final int TYPE_APP = 1, TYPE_CONTACT = 2;
    List<BaseEntity> entities;
    List<TagElementEntity> tagEntities;
    /**
     * Rebuilt by createMenu on every ACTION_DOWN, so it always belongs to the row most recently
     * pressed; onLongPress shows it and moves or taps dismiss it.
     */
    PopupMenu menu;
    /**
     * Hold the last deleted pair for undo; a later delete overwrites them.
     */
    BaseEntity deletedBaseEntity;
    TagElementEntity deletedTagElement;
    Context mContext;
    /**
     * Shared between the row touch listener and the gesture detector: longPressed is set by
     * onLongPress and cleared on ACTION_UP, and moveStarted marks that a long press turned into a
     * drag.
     */
    public boolean longPressed, moveStarted;
    /**
     * firstView and secondView are the icon views of positions 0 and 1, passed to
     * notifyEntityRemoved after a delete or undo. LastDownView is the row last touched, which
     * onSingleTapUp clicks.
     */
    View anchorView, firstView, secondView, deletedView, LastDownView;
    OnViewHolderDragListener mListener;
    /**
     * One field for all rows: each onCreateViewHolder replaces it, and every row's touch listener
     * feeds the detector stored at that moment.
     */
    GestureDetector mGestureListener;
    DropZoneAdapter parent;
    FolderContentAdapter thisAdapter;

    public FolderContentAdapter(Context context, List<BaseEntity> entities, List<TagElementEntity> tagEntities, DropZoneAdapter parent, View anchorView){
        mContext = context;
        this.entities = entities;
        this.tagEntities = tagEntities;
        this.parent = parent;
        this.anchorView = anchorView;
        thisAdapter = this;
    }

    /**
     * Refreshes this list and the enclosing DropZoneAdapter together, for changes that also affect
     * what the parent shows.
     */
    public void notifyThisAndParent(){
        notifyDataSetChanged();
        parent.notifyDataSetChanged();
    }

    public void setListener(OnViewHolderDragListener listener){
        mListener = listener;
    }

    public List<BaseEntity> getEntities() {
        return entities;
    }

    /**
     * Replaces only this list, without notifying. A caller must also replace tagEntities so the
     * two stay parallel by index.
     */
    public void setEntities(List<BaseEntity> labelEntities) {
        this.entities = labelEntities;
    }

    public List<TagElementEntity> getTagEntities() {
        return tagEntities;
    }

    public void setTagEntities(List<TagElementEntity> tagEntities) {
        this.tagEntities = tagEntities;
    }

    public BaseEntity getEntity(int position){
        return entities.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Apps get TYPE_APP; every other entity, not just contacts, falls into TYPE_CONTACT.
        if(Utils.isAppEntity(entities.get(position))){
            return TYPE_APP;
        } else {
            return TYPE_CONTACT;
        }
    }


    /**
     * Implemented by the host that owns the popup. It closes the popup, starts a row drag, turns
     * scrolling on or off, is told which icon view is now at the front after a delete, and shows a
     * message with an action.
     */
    public interface OnViewHolderDragListener {
        void closePopupWindow();
        void startOnDragListener(LabelViewHolder holder);
        void setScrolling(boolean scrolling);
        void notifyEntityRemoved(View appFirstLetterIconView);
        void showToast(String text, String actionText, View.OnClickListener actionClickListener);
    }

    public static class LabelViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public ImageView iconImageView;
        public TextView entityNameTextView;
        public TextView defaultActionIcon;


        public LabelViewHolder(View itemView) {
            super(itemView);
            // The layout root must be a LinearLayout or this cast fails.
            container = (LinearLayout) itemView;
            iconImageView = (ImageView) itemView.findViewById(R.id.icon);
            entityNameTextView = (TextView) itemView.findViewById(R.id.entity_name);
            defaultActionIcon = (TextView) itemView.findViewById(R.id.default_action);
            defaultActionIcon.setTypeface(DrawerApplication.MATERIAL_ICONS);
        }
    }

    @Override
    public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The gesture callbacks act on the shared menu, flags and LastDownView rather than on this
        // holder, so they serve whichever row fed the latest events.
        mGestureListener = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                // Vibrates, marks the long press, and stops scrolling so the list holds still
                // while the menu is up.
                Utils.doHapticFeedback((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE), true);
                longPressed = true;
                mListener.setScrolling(false);
                menu.show();
                // Moves the menu to the touch point. The raw screen coordinates are made relative
                // to anchorView, and the status bar height is taken off the y value.
                Utils.repositionAnchor(menu, (int) (e.getRawX() - anchorView.getX()), (int) (e.getRawY() - anchorView.getY() - Utils.getStatusBarHeight(mContext)));


            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A plain tap clicks the touched row. A tap after a move dismisses the menu, and a
                // tap after a long press does neither, so the menu stays open.
                if(!longPressed) {
                    if (!moveStarted) {
                        LastDownView.performClick();
                    } else {
                        menu.dismiss();
                    }
                }
                // Both flags are reset so the next gesture starts clean.
                moveStarted = false;
                longPressed = false;
                return super.onSingleTapUp(e);
            }
        });
        View v = LayoutInflater.from(mContext).inflate(R.layout.label_item, parent, false);
        LabelViewHolder vh = new LabelViewHolder(v);
        return vh;
    }


    @Override
    public void onViewAttachedToWindow(final LabelViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The position is captured at attach time for the row's content. The listeners set below
        // read the holder's position when they fire, as rows shift after a delete or undo.
        final int adapterPosition = holder.getAdapterPosition();
        holder.container.setOnTouchListener(new View.OnTouchListener() {
            float initialTouchX;
            float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Set before the detector sees the event so that onSingleTapUp clicks this row.
                LastDownView = v;
                // The detector gets every event first, so on ACTION_UP onSingleTapUp still sees
                // longPressed before the switch below clears it.
                mGestureListener.onTouchEvent(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        // A fresh menu is built on each press so that a later long press shows
                        // this row's options.
                        createMenu(holder, tagEntities.get(holder.getAdapterPosition()));
                        break;
                    case MotionEvent.ACTION_UP:
                        longPressed = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A move of more than 20dp on either axis counts as a scroll. Only when a
                        // long press came first does it become a drag: the menu is dismissed and
                        // the holder goes to the listener.
                        if (Math.abs(event.getRawX() - initialTouchX) > Utils.DPToPixels(mContext, 20) ||
                                Math.abs(event.getRawY() - initialTouchY) > Utils.DPToPixels(mContext, 20)) {
                            mListener.setScrolling(true);
                            if (longPressed) {
                                moveStarted = true;
                                menu.dismiss();
                                mListener.startOnDragListener(holder);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Every event is consumed, so a row's click listener only runs through
                // performClick in onSingleTapUp.
                return true;
            }
        });


        // Reset first because a recycled row may still show the badge from its previous item.
        holder.defaultActionIcon.setVisibility(View.GONE);
        holder.defaultActionIcon.setTypeface(DrawerApplication.MATERIAL_ICONS);
        // GroupViewManager builds the row's title, icon, click listener and badge from the tag
        // element at this position.
        final SingleTagElement groupContentView = GroupViewManager.getInstance(mContext, 0).getGroupContentView(tagEntities.get(adapterPosition), thisAdapter);
        holder.entityNameTextView.setText(groupContentView.getTagTitle());

        // When the element brings no click listener, contacts open the parent's contact popup for
        // the row's current position, and widgets open the widget whose id is the action string
        // parsed as an int, then close the popup window.
        if (groupContentView.getClickListener() == null) {
            if (Utils.isContactEntity(groupContentView.getEntity())) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        parent.showPopup(entities.get(holder.getAdapterPosition()), tagEntities.get(holder.getAdapterPosition()), thisAdapter, false);
                    }
                });
            } else if (Utils.isWidgetEntity(groupContentView.getEntity())) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.showWidget(mContext, Integer.parseInt(((ActionEntity) groupContentView.getEntity()).getAction()));
                        mListener.closePopupWindow();
                    }
                });
            }
        } else {
            holder.itemView.setOnClickListener(groupContentView.getClickListener());
        }

        if (groupContentView.getDefaultActionIcon() != null) {
            holder.defaultActionIcon.setVisibility(View.VISIBLE);
            holder.defaultActionIcon.setText(groupContentView.getDefaultActionIcon());
            // The badge glyph comes from Font Awesome when it matches the WhatsApp icon string and
            // from Material Icons otherwise, so the text is drawn in the font it belongs to.
            if (groupContentView.getDefaultActionIcon().equals(mContext.getString(R.string.fa_whatsapp))) {
                holder.defaultActionIcon.setTypeface(DrawerApplication.FONT_AWESOME);
            } else {
                holder.defaultActionIcon.setTypeface(DrawerApplication.MATERIAL_ICONS);
            }
            // SRC_IN tints the badge background shape with the element's color and keeps the
            // shape.
            holder.defaultActionIcon.getBackground().setColorFilter(groupContentView.getDefaultActionBackgroundColor(), PorterDuff.Mode.SRC_IN);
        } else {
            holder.defaultActionIcon.setVisibility(View.GONE);
        }

        if (Utils.isContactEntity(groupContentView.getEntity())) {
            // A NullPointerException here is taken to mean the contact no longer exists; its tag
            // element is deleted from the database, while the row stays in the lists.
            try {
                Utils.setContextContactImage((ContactEntity) groupContentView.getEntity(), holder.iconImageView, mContext);

            } catch (NullPointerException e) {
                //contact has been deleted
                e.printStackTrace();
                DBUtil.deleteTagElement(tagEntities.get(adapterPosition).getId());
            }
        } else {
            holder.iconImageView.setImageDrawable(groupContentView.getImageView().getDrawable());
        }
        // Kept so a delete or undo can tell the listener which icon is now at the front.
        if (adapterPosition == 0) {
            firstView = holder.iconImageView;
        } else if (adapterPosition == 1) {
            secondView = holder.iconImageView;
        }
    }

    @Override
    public void onBindViewHolder(LabelViewHolder holder, int position) {
        // A row rebound while it stays attached gets no attach call, so it is set up here too.
        onViewAttachedToWindow(holder);
    }

    /**
     * Menu item indices are fixed by position in menu_context_group: 0 is contact info (always
     * hidden), 1 delete (always shown), 3 app info, 4 and 5 contact edit and details, 6 action
     * settings.
     */
    final void createMenu(LabelViewHolder holder, final TagElementEntity entity){
        menu = new PopupMenu(mContext, anchorView);
        menu.inflate(R.menu.menu_context_group);
        MenuItem contactInfoItem = menu.getMenu().getItem(0);

        // Captured when the menu is built; the click handler below uses this position, not the
        // holder's position at click time.
        final int adapterPosition = holder.getAdapterPosition();
        contactInfoItem.setVisible(false);
        MenuItem deleteItem = menu.getMenu().getItem(1);
        deleteItem.setIcon(FontIconDrawable.inflate(mContext, R.xml.mi_delete));
        deleteItem.setVisible(true);
        deleteItem.setTitle(R.string.label_delete_item);
        // Apps always get app info. Shortcuts get it only when they have a package name, and
        // actions get settings only when isHasSettings is true.
        if(Utils.isAppEntity(entity)) {
            MenuItem appInfoItem = menu.getMenu().getItem(3);
            appInfoItem.setIcon(FontIconDrawable.inflate(mContext, R.xml.mi_about_outline));
            appInfoItem.setVisible(true);
        } else if(Utils.isContactEntity(entity)){
            MenuItem contactEditItem = menu.getMenu().getItem(4);
            MenuItem contactDetailsText = menu.getMenu().getItem(5);
            contactEditItem.setIcon(FontIconDrawable.inflate(mContext, R.xml.mi_edit));
            contactDetailsText.setIcon(FontIconDrawable.inflate(mContext, R.xml.mi_contact_detail_view));
            contactEditItem.setVisible(true);
            contactDetailsText.setVisible(true);
        } else if(Utils.isActionEntity(entity)){
            if(((ActionEntity) entities.get(adapterPosition)).isHasSettings()) {
                MenuItem openSettingsItem = menu.getMenu().getItem(6);
                openSettingsItem.setVisible(true);
                openSettingsItem.setIcon(FontIconDrawable.inflate(mContext, R.xml.mi_settings));
            }
        } else if(Utils.isShortcutEntity(entity)){
            if(((ActionEntity) entities.get(adapterPosition)).getPackageName() != null) {
                MenuItem appInfoItem = menu.getMenu().getItem(3);
                appInfoItem.setIcon(FontIconDrawable.inflate(mContext, R.xml.mi_about_outline));
                appInfoItem.setVisible(true);
            }
        }

        // Once the dominant color of the row is known, it tints the icon of each visible menu item
        // so the menu matches the row.
        ImageUtil.getDominantColor(holder.itemView, new ImageUtil.ImageColor() {
            @Override
            public void onImageColor(int color) {
                int itemCount = menu.getMenu().size();
                for (int i = 0; i < itemCount; i++) {
                    MenuItem item = menu.getMenu().getItem(i);
                    if (item.isVisible()) {
                        item.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    }
                }
            }
        });

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.contact_info:
                        parent.showPopup(entities.get(adapterPosition), entity, thisAdapter, false);
                        break;
                    case R.id.set_default_action:
                        parent.showPopup(entities.get(adapterPosition), entity, thisAdapter, true);
                        break;
                    case R.id.delete:
                        // The database row goes first; the lists and the view follow.
                        DBUtil.deleteTagElement(entity.getId());
                        // indexOf returns the first equal entity, so it matches adapterPosition
                        // unless an equal item comes earlier in the list. The same index is
                        // removed from both lists to keep them parallel.
                        final int indexOf = entities.indexOf(entities.get(adapterPosition));
                        deletedBaseEntity = entities.remove(indexOf);
                        deletedTagElement = tagEntities.remove(indexOf);
                        notifyItemRemoved(indexOf);

                        // If the front item was deleted, secondView's icon has moved to the front
                        // and is reported. Otherwise firstView stays at the front. deletedView
                        // records which case happened so undo can report the opposite.
                        if (indexOf == 0) {
                            deletedView = firstView;
                            mListener.notifyEntityRemoved(secondView);
                        } else {
                            deletedView = null;
                            mListener.notifyEntityRemoved(firstView);
                        }

                        // Read once at delete time and used as the snackbar's anchor view.
                        final View currentPopupHeaderView = DropZoneAdapter.currentPopupHeaderView;



                        // Checked after the removal. When only one item is left the message goes
                        // through the listener's showToast; otherwise a snackbar is shown on the
                        // popup header.
                        if(entities.size() == 1){
                            mListener.showToast(mContext.getString(R.string.label_deleted), mContext.getString(R.string.label_undo), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (deletedBaseEntity != null && deletedTagElement != null) {
                                        // Undo inserts the element again and stores the id the
                                        // database returns, then puts both items back at indexOf.
                                        // For example, deleting index 0 of three items and undoing
                                        // puts them back at index 0 and reports firstView.
                                        deletedTagElement.setId(DBUtil.insertUpdateTagElement(deletedTagElement));
                                        tagEntities.add(indexOf, deletedTagElement);
                                        entities.add(indexOf, deletedBaseEntity);
                                        notifyItemInserted(indexOf);
                                        if(deletedView != null)
                                            mListener.notifyEntityRemoved(firstView);
                                        else
                                            mListener.notifyEntityRemoved(secondView);
                                    }
                                }
                            });
                        } else {
                            Utils.showSnackbar(mContext, currentPopupHeaderView, mContext.getString(R.string.label_deleted), Snackbar.LENGTH_LONG, mContext.getString(R.string.label_undo), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (deletedBaseEntity != null && deletedTagElement != null) {
                                        deletedTagElement.setId(DBUtil.insertUpdateTagElement(deletedTagElement));
                                        tagEntities.add(indexOf, deletedTagElement);
                                        entities.add(indexOf, deletedBaseEntity);
                                        notifyItemInserted(indexOf);
                                        if(deletedView != null)
                                            mListener.notifyEntityRemoved(firstView);
                                        else
                                            mListener.notifyEntityRemoved(secondView);
                                    }
                                }

                            }).show();
                        }

                        break;
                    case R.id.app_info:
                        // Both info and settings remove the main overlay before opening their
                        // screen.
                        LaunchController.removeMainOverlay();
                        parent.openEntityDetail(entities.get(adapterPosition));
                        break;
                    case R.id.open_settings:
                        LaunchController.removeMainOverlay();
                        // The item at this position is cast to ActionEntity, which holds because
                        // the settings item is only made visible for action entities.
                        ActionUtil.getInstance(mContext).openActionSettings(((ActionEntity) entities.get(adapterPosition)).getAction());
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

}
