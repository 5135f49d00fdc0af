/*
 * Shows a grid of drop-zone cells in an overlay and turns touches on them into launches, menus,
 * folder popups and dialogs. Each cell's visible work happens in onViewAttachedToWindow, not
 * onBindViewHolder. There the item's type and tag string pick one of four kinds of cell: a fixed
 * action, a plain or update cell, an empty slot, or a group of tag elements. Gestures reach a
 * shared detector and open a PopupMenu anchored at mActiveAnchor, while a group click opens a
 * PopupWindow that holds a FolderContentAdapter. Fields such as popupWindow, mLabelAdapter,
 * activeFolderAnchor, openedFolderPosition and longPressed are shared between these paths, and
 * each new menu or popup overwrites the last.
 */
package com.galtanex.drawerapp.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galtanex.drawerapp.DrawerApplication;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.controller.LaunchController;
import com.galtanex.drawerapp.controller.LaunchIntentController;
import com.galtanex.drawerapp.controller.OnFlingListener;
import com.galtanex.drawerapp.entity.ActionEntity;
import com.galtanex.drawerapp.entity.AppEntity;
import com.galtanex.drawerapp.entity.BaseEntity;
import com.galtanex.drawerapp.entity.ContactContextItem;
import com.galtanex.drawerapp.entity.ContactEmail;
import com.galtanex.drawerapp.entity.ContactEntity;
import com.galtanex.drawerapp.entity.ContactNumber;
import com.galtanex.drawerapp.entity.DropZoneItem;
import com.galtanex.drawerapp.entity.ListIconEntity;
import com.galtanex.drawerapp.entity.PlainContextItem;
import com.galtanex.drawerapp.entity.TagElementEntity;
import com.galtanex.drawerapp.utility.ActionUtil;
import com.galtanex.drawerapp.utility.AppUtil;
import com.galtanex.drawerapp.utility.ConstantUtils;
import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.EntityProviderUtil;
import com.galtanex.drawerapp.utility.ImageUtil;
import com.galtanex.drawerapp.utility.ProFeatureUtils;
import com.galtanex.drawerapp.utility.Utils;
import com.galtanex.drawerapp.view.SingleTagElement;
import com.galtanex.drawerapp.viewManager.CardDialogListener;
import com.galtanex.drawerapp.viewManager.CustomGridLayoutForFolderIconManager;
import com.galtanex.drawerapp.viewManager.CustomLayoutManager;
import com.galtanex.drawerapp.viewManager.GroupViewManager;
import com.galtanex.drawerapp.viewManager.SpacesItemDecoration;
import com.shamanland.fonticon.FontIconDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over a mutable list of DropZoneItem that it shares with its caller. setItems swaps the
 * list without notifying, and replaceItem changes it in place. setSpanCount and setSpaceSeparation
 * must be called before cells attach, because the cell width is derived from them.
 */
public class DropZoneAdapter extends RecyclerView.Adapter<DropZoneAdapter.DropMainViewHolder> {
    /**
     * Text size, in sp, for the smallest grid. The constructor lowers it by one sp for every
     * twelve items.
     */
    private static float TEXT_SIZE_FOR_SMALLEST_GRID = 11.0f;
    /**
     * Item count that makes one sp of size reduction. With 24 items both sizes drop by 2.
     */
    private static float SMALLEST_NUMBER_OF_GRID = 12.0f;
    private final float ICON_SIZE_FOR_SMALLEST_GRID = 28.0f;
    boolean resizeOnItemDelete;
    private float spaceDecorRatio;
    private int dropZoneWidth;
    /**
     * Static, so all adapter instances share it. It holds the content view of the most recent
     * folder popup.
     */
    public static View currentPopupHeaderView;
    /**
     * Set when the long-press menu opens. While it is true, the cell touch listener skips its
     * fade.
     */
    public boolean longPressed;
    private float iconSizeSP;
    private float textSizeSP;
    List<DropZoneItem> mItems;
    /**
     * Every attached cell view is appended here. Entries are added and never removed.
     */
    List<View> imageViews;
    Context mContext;
    GridContainerListener mListener;
    PopupWindow popupWindow;
    private DropZoneAdapter thisAdapter;
    GestureDetector mGestureListener;
    DropMainViewHolder lastTouchedHolder;
    View mActiveAnchor;
    /**
     * The value returned by the last deleteTag call.
     */
    List<TagElementEntity> deletedTagEntities;
    FolderContentAdapter mLabelAdapter;
    /**
     * Cells picked out for showcase hints, matched by kind or by title text when a cell attaches.
     */
    View showcaseActionGroup, showcaseGroupView, showcaseSearchView, showcaseToggleGroup, showcaseContactGroup, showcaseEmptyView;
    AlertDialog mAlertDialog;
    /**
     * Read once from the hotspot-side preference, with a default of true. It mirrors the pivot and
     * the stagger order of the entry animation.
     */
    private final boolean mSwipeFromRight;
    /**
     * The view the folder popup is centred on. It is set when a folder opens and refreshed when
     * the cell at openedFolderPosition attaches again.
     */
    private View activeFolderAnchor;

    /**
     * Columns in the grid. Every cell width and animation offset is divided or taken modulo by it,
     * so it must stay at least 1.
     */
    private int spanCount = 1;
    /**
     * Starts at 0. Until a folder has been opened, the view at position 0 becomes
     * activeFolderAnchor whenever it attaches.
     */
    private int openedFolderPosition;
    /**
     * Highest position that has run its entry animation. Starting at -1 lets position 0 animate
     * first.
     */
    private int lastPosition = -1;


    /**
     * Sizes are fixed here from the item count at construction. For example, 18 items give a
     * reduction of 1.5, so text is 9.5 sp and icons are 26.5 sp. Items set later through setItems
     * do not change them.
     */
    public DropZoneAdapter(List<DropZoneItem> items, Context context, GridContainerListener listener) {
        mItems = items;
        imageViews = new ArrayList();
        mContext = context;
        mListener = listener;
        thisAdapter = this;
        float fontReduction = mItems.size() * 1.0f / SMALLEST_NUMBER_OF_GRID;
        textSizeSP = TEXT_SIZE_FOR_SMALLEST_GRID - fontReduction;
        iconSizeSP = ICON_SIZE_FOR_SMALLEST_GRID - fontReduction;
        mSwipeFromRight = DataStoreUtil.getValue(mContext.getString(R.string.pref_hotspot_right_side), true);
    }


    /**
     * Holds the views of one cell plus state set during attach: the tag string, the long-press
     * menu, the fling handler, and the view used for colour sampling.
     */
    public static class DropMainViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public Button dropZone;
        public Button dropZoneSub;
        public PopupMenu folderContextMenu;
        public String tag;
        public OnFlingListener flingListener;
        public RelativeLayout labelContents;
        public View mainIconView;

        /**
         * Both buttons draw icon glyphs in the material icon font. All child views are made
         * non-clickable so the item view gets the touches.
         */
        public DropMainViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.drop_zone_label);
            title.setClickable(false);
            title.setTextIsSelectable(false);
            dropZone = (Button) itemView.findViewById(R.id.drop_zone);
            dropZone.setClickable(false);
            dropZoneSub = (Button) itemView.findViewById(R.id.drop_zone_sub);
            dropZoneSub.setClickable(false);
            labelContents = (RelativeLayout) itemView.findViewById(R.id.labelContents);
            dropZone.setTypeface(DrawerApplication.MATERIAL_ICONS);
            dropZoneSub.setTypeface(DrawerApplication.MATERIAL_ICONS);
        }

    }

    /**
     * Dismisses the last folder popup but keeps the reference, so a later call dismisses the same
     * window again.
     */
    public void closeGroupPopupWindow() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    /**
     * Refreshes the grid and, if a folder has been opened, that folder's content list too.
     */
    public void notifyAllAdapter() {
        notifyDataSetChanged();
        if (mLabelAdapter != null) {
            mLabelAdapter.notifyDataSetChanged();
        }
    }

    public void setActiveAnchor(View activeAnchor) {
        mActiveAnchor = activeAnchor;
    }

    /**
     * Returns the screen centre of activeFolderAnchor as {x, y}. For example, a cell located at
     * left 100, top 200, right 300 and bottom 400 gives {200, 300}. openGroupPopup uses this as
     * the popup's top-left offset.
     */
    public int[] getPopWindowPosition(final int position, int spanCount) {
        Rect coordinates = Utils.locateView(activeFolderAnchor);
        int centerX = coordinates.centerX();
        int centerY =    coordinates.centerY();
        return new int[]{centerX,centerY};
    }


    public List<View> getImageViews() {
        return imageViews;
    }

    public List<DropZoneItem> getItems() {
        return mItems;
    }

    public void setItems(List<DropZoneItem> items) {
        mItems = items;
    }

    /**
     * Swaps the item at that position and redraws only that cell. A position outside the list
     * throws before any change is made.
     */
    public void replaceItem(DropZoneItem item, int position) {
        mItems.remove(position);
        mItems.add(position, item);
        notifyItemChanged(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The type reported here is the item's own type code. All types inflate the same layout,
        // and the code only picks which button to use when the cell attaches.
        return mItems.get(position).getType();
    }

    /**
     * Gives haptic feedback and sets longPressed, then tints the cell and its title with the
     * dominant colour of mainIconView as it arrives. The menu is shown only for cells that built
     * one during attach.
     */
    public void openLongPressMenu(final DropMainViewHolder holder, float xLocation, float yLocation) {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        Utils.doHapticFeedback(vibrator, true);
        longPressed = true;
        ImageUtil.getDominantColor(holder.mainIconView, new ImageUtil.ImageColor() {
            @Override
            public void onImageColor(int color) {
                holder.dropZone.getBackground().setColorFilter(color, PorterDuff.Mode.DST_IN);
                holder.title.setTextColor(color);
            }
        });
        if (holder.folderContextMenu != null) {
            // The visible menu icons take the cell's dominant colour.
            ImageUtil.getDominantColor(holder.mainIconView, new MenuIconColorListener(this, holder));
            holder.folderContextMenu.show();
            // The menu is shown first and then moved to the touch point, measured from the active
            // anchor and lifted by the status bar height. From onLongClick, the point is the
            // anchor's own position, so the offset is (0, minus the status bar height).
            System.out.println("xLocation " + xLocation + " mActiveAnchor.getX() " + mActiveAnchor.getX() + "yLocation " + yLocation + " mActiveAnchor.getY() " + mActiveAnchor.getY());
            Utils.repositionAnchor(holder.folderContextMenu, (int) (xLocation - mActiveAnchor.getX()), (int) (yLocation - mActiveAnchor.getY() - Utils.getStatusBarHeight(mContext)));
        }
    }

    /**
     * A 200 ms pop from 75% to full size around the view centre, with a strong overshoot. The
     * caller's listener is told when it ends.
     */
    final ScaleAnimation getFlingAnimation(Animation.AnimationListener listener) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.75f, 1f, 0.75f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new OvershootInterpolator(5.5f));
        scaleAnimation.setStartTime(0);
        scaleAnimation.setDuration(200);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setAnimationListener(listener);
        return scaleAnimation;

    }


    @Override
    public DropMainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.overlay_grid_main_item, parent, false);
        final DropMainViewHolder holder = new DropMainViewHolder(v);
        if (mListener == null) {
            holder.title.setVisibility(View.GONE);
        }
        // One detector is shared by the adapter and replaced each time a holder is created. The
        // touch listener feeds it after setting lastTouchedHolder: a long press or double tap
        // opens the menu, a fling runs the cell's fling action and a tap clicks the cell.
        mGestureListener = new GestureDetector(mContext, new DropZoneGestureListener(this));

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // A cell that is being removed or moved has no adapter position, so the long press
                // is consumed and nothing opens.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return true;
                }
                thisAdapter.setActiveAnchor(holder.itemView);
                openLongPressMenu(holder, holder.itemView.getX(), holder.itemView.getY());
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onViewAttachedToWindow(final DropMainViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        Button dropZone = holder.dropZone;
        // Landscape splits the parent width across the columns. Portrait splits the parent height
        // across the rows. In both cases the pixel size is scaled by spaceDecorRatio and truncated
        // before integer division. For example, a width of 1000 with ratio 0.9 and 3 columns gives
        // 300. A height of 1200 with 16 items in 4 columns gives 1080 / 3 = 360, because lists of
        // more than twelve items count one row fewer.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dropZoneWidth = (int) (((RecyclerView) holder.itemView.getParent()).getWidth() * spaceDecorRatio) / spanCount;
            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            System.out.println(dropZoneWidth);
        } else {
            if (mItems.size() > 12) {
                dropZoneWidth = (int) (((RecyclerView) holder.itemView.getParent()).getHeight() * spaceDecorRatio) / ((mItems.size() / spanCount) - 1);
            } else {
                dropZoneWidth = (int) (((RecyclerView) holder.itemView.getParent()).getHeight() * spaceDecorRatio) / (mItems.size() / spanCount);
            }
            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            System.out.println(dropZoneWidth);
        }

        dropZone.setText("");
        List<TagElementEntity> tagElements = new ArrayList<>();
        // Holder and item are looked up by adapter position here, so the cell must have a current
        // position.
        final int position = holder.getAdapterPosition();

        if (position == openedFolderPosition) {
            activeFolderAnchor = holder.itemView;
        }

        // The item's tag string decides how the cell behaves further down. "EMPTY_TAG" marks an
        // empty slot, "GROUP_TAG" followed by digits marks a group, and anything else is a direct
        // tag action.
        final DropZoneItem zoneItem = mItems.get(position);
        holder.tag = zoneItem.getTag();

        // type 3 is a fixed action, 1 and 2 are plain and update items
        if (zoneItem.getType() == 3) {
            // Fixed actions show a bare glyph at icon size and get no listeners, animation or menu
            // here.
            holder.dropZone.setBackgroundResource(android.R.color.transparent);
            holder.dropZone.setText(zoneItem.getIcon());
            holder.dropZone.setTextSize(TypedValue.COMPLEX_UNIT_SP, iconSizeSP);
        } else {
            if (zoneItem.getType() == 1 || zoneItem.getType() == 2) {
                // plain and update items are shown on the secondary button
                dropZone.setVisibility(View.GONE);
                dropZone = holder.dropZoneSub;
                dropZone.setVisibility(View.VISIBLE);
                if (zoneItem.getType() == 2) {
                    // The update cell loops a bouncing scale from 0.9 to 1.2 together with a
                    // wobble of 10 degrees each way. Both pivots are given in pixels from the
                    // button's corner, at 30 dp and 25 dp.
                    AnimationSet set = new AnimationSet(false);
                    ScaleAnimation animation = new ScaleAnimation(0.9f, 1.2f, 0.9f, 1.2f, Utils.DPToPixels(mContext, 30), Utils.DPToPixels(mContext, 30));
                    animation.setStartTime(0);
                    animation.setDuration(600);
                    animation.setInterpolator(new BounceInterpolator());
                    animation.setRepeatCount(Animation.INFINITE);
                    animation.setRepeatMode(Animation.REVERSE);
                    RotateAnimation rotate = new RotateAnimation(-10, 10, Utils.DPToPixels(mContext, 25), Utils.DPToPixels(mContext, 25));
                    rotate.setInterpolator(new AnticipateOvershootInterpolator());
                    rotate.setDuration(200);
                    rotate.setRepeatCount(Animation.INFINITE);
                    rotate.setRepeatMode(Animation.REVERSE);
                    set.addAnimation(animation);
                    set.addAnimation(rotate);
                    dropZone.startAnimation(set);
                    dropZone.getBackground().setColorFilter(mContext.getResources().getColor(R.color.update_button_bg), PorterDuff.Mode.SRC_IN);
                    holder.title.setText(R.string.update_available);
                }
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
            } else {
                // Group and empty cells tint their background and install the touch handling
                // below. Plain and update cells skip both.
                dropZone.getBackground().setColorFilter(Color.parseColor("#888888"), PorterDuff.Mode.DST_IN);
                holder.dropZone.setTextSize(TypedValue.COMPLEX_UNIT_SP, iconSizeSP);
                tagElements = zoneItem.getTagElements();
                final Button touchedZone = dropZone;
                final DropZoneAdapterTouchListener gestureFeeder = new DropZoneAdapterTouchListener(this, holder, touchedZone);
                // The gesture feeder consumes the events and turns them into taps, long presses,
                // flings and drags. While longPressed is true the fade is skipped, so the cell
                // stays at full opacity behind the open menu.
                holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // On down or move the cell fades to 30% opacity in 100 ms. On up, cancel
                        // or any other action, its animation is cancelled and it fades back to
                        // full opacity. The event is always passed on afterwards.
                        if (!longPressed) {
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                case MotionEvent.ACTION_MOVE:
                                    Utils.fadeAView(holder.itemView, 0.3f, 100);
                                    break;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                default: {
                                    if (touchedZone.getAnimation() != null)
                                        touchedZone.getAnimation().cancel();
                                    Utils.fadeAView(holder.itemView, 1.0f, 100);
                                    break;
                                }
                            }
                        }
                        return gestureFeeder.onTouch(view, motionEvent);
                    }
                });
            }
            // From here on, the steps run for every type except 3.
            animateHolder(holder);
            holder.labelContents.removeAllViews();
            dropZone.setText(zoneItem.getIcon());
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSP);
            // The chosen button is stored on the item view, so later code can find which of the
            // two buttons is showing.
            holder.itemView.setTag(R.string.drop_action_fab, dropZone);
            imageViews.add(holder.itemView);
            if (holder.tag.contains("EMPTY_TAG")) {
                holder.itemView.setTag(R.string.drop_action, "DIRECT_ACTION");
                holder.itemView.setOnClickListener(new DropZoneAdapterEmptyTagClickListener(this, holder));
                tagElements.clear();
                holder.folderContextMenu = getContextPopupMenu(holder, zoneItem.getTagId(), tagElements, null, null, null);
            } else if (holder.tag.contains("GROUP_TAG")) {
                // The digits after the prefix are the group id. For example, "GROUP_TAG17" gives
                // 17. A suffix that is not a number throws NumberFormatException.
                final int tagId = Integer.parseInt(holder.tag.substring("GROUP_TAG".length()));
                // A group with no elements is shown like an empty slot: an add icon, an empty
                // title, and a click that opens the add dialog.
                if (tagElements.size() == 0) {
                    //reset this property when reordering the grid.
                    System.out.println("ZERO ELEMENTS RESETTING THIS GRID");
                    dropZone.setText(mContext.getString(R.string.mi_add));
                    holder.title.setText("");
                    holder.itemView.setTag(R.string.drop_action, "DIRECT_ACTION");
                    holder.itemView.setOnClickListener(new EmptyGroupClickListener(this, tagId, holder));
                    holder.folderContextMenu = getContextPopupMenu(holder, zoneItem.getTagId(), tagElements, null, null, null);
                } else {
                    // Asks the group view manager for prebuilt views of these elements, sized by
                    // dropZoneWidth. A null result with exactly one element is treated like an
                    // empty group.
                    SingleTagElement singleTagElement = GroupViewManager.getInstance(mContext, dropZoneWidth).getGroupViewForTag(tagElements, this);
                    if (singleTagElement == null && tagElements.size() == 1) {
                        //reset this property when reordering the grid.
                        dropZone.setText(mContext.getString(R.string.mi_add));
                        holder.title.setText("");
                        holder.itemView.setTag(R.string.drop_action, "DIRECT_ACTION");
                        holder.itemView.setOnClickListener(new EmptyGroupClickListener(this, tagId, holder));
                        tagElements.clear();
                        holder.folderContextMenu = getContextPopupMenu(holder, zoneItem.getTagId(), tagElements, null, null, null);
                    } else {
                        // A single element gets one view and its own title. Actions and widgets
                        // are marked sticky, and everything else is marked direct.
                        if (tagElements.size() == 1) {
                            if (singleTagElement == null) {
                                singleTagElement = GroupViewManager.getInstance(mContext, dropZoneWidth).getGroupViewForTag(tagElements, this);
                            }
                            holder.title.setText(singleTagElement.getTagTitle());
                            View groupView = singleTagElement.getViewForDropZones().get(0);
                            holder.labelContents.addView(groupView);
                            if (Utils.isActionEntity(tagElements.get(0)) || Utils.isWidgetEntity(tagElements.get(0))) {
                                holder.itemView.setTag(R.string.drop_action, "STICKY_ACTION");
                            } else {
                                holder.itemView.setTag(R.string.drop_action, "DIRECT_ACTION");
                            }
                            final SingleTagElement element = singleTagElement;
                            final List<TagElementEntity> elements = tagElements;
                            // A contact with no click handler runs its primary action using the
                            // first tag element. A widget with no click handler gets the widget
                            // click listener.
                            if (Utils.isContactEntity(element.getEntity()) && element.getClickListener() == null) {
                                element.setClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        performPrimaryAction(element.getEntity(), elements.get(0));
                                    }
                                });
                            } else if (Utils.isWidgetEntity(element.getEntity()) && element.getClickListener() == null) {
                                element.setClickListener(new DropZoneAdapterWidgetClickListener(this, element));
                            }
                            // A down fling taps the cell; an up fling opens its menu.
                            holder.flingListener = new ItemFlingListener(this, holder);
                            groupView.setLayoutParams(singleTagElement.getViewForDropZoneLPs().get(0));
                        } else {
                            if (singleTagElement == null) {
                                tagElements = zoneItem.getTagElements();
                                singleTagElement = GroupViewManager.getInstance(mContext, dropZoneWidth).getGroupViewForTag(tagElements, this);
                                System.out.println(tagElements.toString());
                            }
                            holder.title.setText(zoneItem.getTitle().equals("") ? mContext.getString(R.string.new_label_title) : zoneItem.getTitle());
                            if (showcaseGroupView == null) {
                                showcaseGroupView = dropZone;
                            }
                            final List<View> groupView = singleTagElement.getViewForDropZones();
                            List<RelativeLayout.LayoutParams> lpList = singleTagElement.getViewForDropZoneLPs();
                            for (int i = 0; i < groupView.size(); i++) {
                                holder.labelContents.addView(groupView.get(i), lpList.get(i));
                            }
                            // Moving the first element's view to the end of the drawing order
                            // makes it draw on top of the others.
                            holder.labelContents.bringChildToFront(groupView.get(0));
                            holder.itemView.setTag(R.string.drop_action, "STICKY_ACTION");
                            final List<TagElementEntity> elements = tagElements;
                            // Clicking a multi-element group opens its folder popup. The position
                            // is read at click time, so it stays right after the grid is
                            // reordered.
                            singleTagElement.setClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openGroupPopup(zoneItem.getTitle(), elements, tagId, holder, holder.getAdapterPosition());
                                }
                            });
                            // The first two resolved entities are the actions of a down and an up
                            // fling.
                            final List<BaseEntity> tagEntities = Utils.getTagEntities(mContext, tagElements, 2);
                            holder.flingListener = new TopEntitiesFlingListener(this, tagEntities, elements);
                        }
                        // In both non-empty paths the cell gets a menu that knows its single
                        // entity, a view to sample colour from, and the element's click handler as
                        // the cell's click.
                        if (singleTagElement != null) {
                            BaseEntity entity = singleTagElement.getEntity();
                            holder.folderContextMenu = getContextPopupMenu(holder, zoneItem.getTagId(), tagElements, entity, null, null);
                            holder.mainIconView = singleTagElement.getViewForDropZones().get(0);
                            holder.itemView.setOnClickListener(singleTagElement.getClickListener());
                        }
                    }
                }
            } else {
                // Any other tag is a direct action. Its click handler is set only when a grid
                // listener exists.
                holder.itemView.setTag(R.string.drop_action, "DIRECT_ACTION");
                if (mListener != null)
                    holder.itemView.setOnClickListener(new TagActionClickListener(this, holder));
            }
            // The tag is set on whichever button is showing, the main one or the secondary one.
            dropZone.setTag(zoneItem.getTag());

            if (holder.tag.contains("EMPTY_TAG") && showcaseEmptyView == null) {
                showcaseEmptyView = holder.dropZone;
            }

            // Only the first title match in this chain is recorded. Each later attach of a
            // matching cell overwrites the stored view.
            if (holder.title.getText().toString().contains(mContext.getString(R.string.title_search))) {
                showcaseSearchView = holder.dropZone;
            } else if (holder.title.getText().toString().contains(mContext.getString(R.string.title_action_group))) {
                showcaseActionGroup = holder.dropZone;
            } else if (holder.title.getText().toString().contains(mContext.getString(R.string.new_label_title))) {
                showcaseGroupView = holder.dropZone;
            } else if (holder.title.getText().toString().contains(mContext.getString(R.string.label_toggle))) {
                showcaseToggleGroup = holder.dropZone;
            } else if (holder.title.getText().toString().contains(mContext.getString(R.string.title_most_used_contacts))) {
                showcaseContactGroup = holder.dropZone;
            }
            try {
                // When the last cell attaches and it is not a fixed action, a 250 ms timer ticking
                // every 250 ms starts. Any exception from this step is printed and ignored.
                if ((position == getItemCount() - 1) && mItems.get(position).getType() != 3) {
                    new EmptyCountDownTimer(this, 250, 250).start();


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Dispatches on the entity's type. Actions run and then refresh both adapters. Contacts and
     * apps close the main overlay before launching. A shortcut's action string is parsed as an
     * intent URI and started with FLAG_ACTIVITY_NEW_TASK, which starting an activity from a
     * non-activity context requires. A URI that fails to parse is only printed. Other types do
     * nothing.
     */
    public void performPrimaryAction(BaseEntity entity, TagElementEntity element) {
        switch (entity.getType()) {
            case ACTION:
                ActionUtil.getInstance(mContext).startAction(((ActionEntity) entity).getAction());
                notifyAllAdapter();
                break;
            case CONTACT:
                LaunchController.removeMainOverlay();
                contactPrimaryAction(entity, element);
                break;
            case APP:
                LaunchController.removeMainOverlay();
                LaunchController.launchApp(mContext, (AppEntity) entity);
                break;
            case SHORTCUT:
                try {
                    mContext.startActivity(Intent.parseUri(((ActionEntity) entity).getAction(), 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The default action is JSON with "action" (which channel to use) and "action_item" (the
     * number or address to pass). Unknown actions fall back to the full contact popup, and so
     * does a default action that is not JSON with both keys.
     */
    public void contactPrimaryAction(BaseEntity entity, TagElementEntity element) {
        // For example, a default action of {"action":"action_dial","action_item":"<number>"} maps
        // to case 0 and dials that number. A missing key throws JSONException and opens the popup
        // instead.
        String defaultAction;
        try {
            JSONObject object = new JSONObject(element.getDefaultAction());
            defaultAction = object.getString("action_item");
            String actionString = object.getString("action");
            int i;
            // Maps the action name to a case number first, then switches on that number. Adding a
            // channel needs an entry in both switches.
            switch (actionString) {
                case "action_text":
                    i = 1;
                    break;
                case "action_dial":
                    i = 0;
                    break;
                case "action_whatsapp":
                    i = 2;
                    break;
                case "action_email":
                    i = 3;
                    break;
                default:
                    i = -1;
                    break;
            }
            switch (i) {
                case 0:
                    LaunchController.removeMainOverlay();
                    LaunchController.dialContact(mContext, (ContactEntity) entity, defaultAction);
                    break;
                case 1:
                    LaunchController.removeMainOverlay();
                    LaunchController.textContact(mContext, (ContactEntity) entity, defaultAction);
                    break;
                case 2:
                    LaunchController.removeMainOverlay();
                    LaunchController.whatsappContact(mContext, (ContactEntity) entity, defaultAction);
                    break;
                case 3:
                    LaunchController.removeMainOverlay();
                    LaunchController.emailContact(mContext, (ContactEntity) entity, defaultAction);
                    break;
                default:
                    showPopup(entity, element, null, false);
                    break;
            }
        } catch (JSONException j) {
            j.printStackTrace();
            showPopup(entity, element, null, false);
        }
    }

    /**
     * The label and icon arrays are read in parallel and must have the same length.
     */
    final void openAddToLabelDialog(final int tagId, final String title) {
        List<ListIconEntity> entities = new ArrayList<>();
        final String[] labels = mContext.getResources().getStringArray(R.array.add_to_label_option_labels);
        String[] iconTypes = mContext.getResources().getStringArray(R.array.add_to_label_option_icons);
        for (int i = 0; i < labels.length; i++) {
            entities.add(new ListIconEntity(Utils.getContextActionImage(mContext, iconTypes[i]), labels[i], String.valueOf(i)));
        }
        PlainIconListAdapter listAdapter = new PlainIconListAdapter(mContext, R.layout.list_with_icon, entities, true);
        // The XXXX placeholder in the title string is replaced by the group title in double
        // quotes.
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.label_add_to_group).replace("XXXX", "\"" + title + "\""))
                .setAdapter(listAdapter, new LabelDialogClickListener(this, labels, tagId, title))
                .create();
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.show();
    }

    /**
     * Sorts the shortcut list in place by name. The dialog listener gets that same sorted list, so
     * a row id is an index into it.
     */
    private void openAddShortcutsToLabelDialog(final int tagId, final String title) {
        List<ListIconEntity> entities = new ArrayList<>();
        final List<BaseEntity> shortcuts = AppUtil.getInstance(mContext).getShortcutList();
        Collections.sort(shortcuts, new EntityProviderUtil.AlphabeticComparator());
        BaseEntity shortcut;
        for (int i = 0; i < shortcuts.size(); i++) {
            shortcut = shortcuts.get(i);
            // The package's default icon is the fallback. If opening the icon URI fails with
            // an IOException or NullPointerException, that default stays.
            Drawable drawable = Utils.getAppImageDefaultIconResource(((AppEntity) shortcut).getPackageName(), mContext);
            try {
                Uri iconUri = Utils.getAppImageURI((AppEntity) shortcut, mContext);
                if (iconUri == null)
                    drawable = Utils.getAppImageDrawable((AppEntity) shortcut, mContext);
                else {
                    InputStream iconStream = mContext.getContentResolver().openInputStream(iconUri);
                    drawable = Drawable.createFromStream(iconStream, iconUri.toString());
                    iconStream.close();
                }
            } catch (IOException | NullPointerException n) {
            }
            // The id comes from indexOf, which returns the first equal entry. For distinct entries
            // it equals i.
            entities.add(new ListIconEntity(drawable, shortcut.getName(), String.valueOf(shortcuts.indexOf(shortcut))));
        }

        PlainIconListAdapter listAdapter = new PlainIconListAdapter(mContext, R.layout.list_with_icon, entities, true);
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.add_shortcut_to_label).replace("XXXX", "\"" + title + "\""))
                .setAdapter(listAdapter, new ShortcutDialogClickListener(this, shortcuts, tagId))
                .create();
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.show();
    }


    /**
     * Compares the chosen row label against resource strings. Shortcuts, actions and toggles each
     * load an entity list before their screen opens. Apps and contacts open tab 0, actions tab 2
     * and toggles tab 3 of the add screen. Widgets are handed to the grid listener. An unmatched
     * label does nothing.
     */
    final void addToLabelAction(String selection, int tagId, String title) {
        if (selection.equals(mContext.getString(R.string.app_or_contact))) {
            openAddAppsContactsToLabelActivity(tagId, title, 0);
        } else if (selection.equals(mContext.getString(R.string.shortcuts))) {
            EntityProviderUtil.getInstance(mContext).loadList(7);
            openAddShortcutsToLabelDialog(tagId, title);
        } else if (selection.equals(mContext.getString(R.string.action))) {
            EntityProviderUtil.getInstance(mContext).loadList(8);
            openAddAppsContactsToLabelActivity(tagId, title, 2);
        } else if (selection.equals(mContext.getString(R.string.label_toggle))) {
            EntityProviderUtil.getInstance(mContext).loadList(9);
            openAddAppsContactsToLabelActivity(tagId, title, 3);
        } else if (selection.equals(mContext.getString(R.string.label_widgets))) {
            mListener.startWidgetActivityForResult(tagId);
        }
    }

    private void openAddAppsContactsToLabelActivity(int tagId, String title, int tabPosition) {
        LaunchIntentController.launchAddToLabelActivity(mContext, tagId, title, tabPosition);
    }

    /**
     * Runs the entry animation only for positions above any that have already animated, so
     * scrolling back or reattaching does not replay it.
     */
    private void animateHolder(DropMainViewHolder holder) {
        final int position = holder.getAdapterPosition();
        setAnimation(holder.itemView, position, 200);
    }

    /**
     * Cells grow from 85% about a pivot near one corner, at 10% or 90% of their size depending on
     * the hotspot side. The start is delayed 25 ms per step of column plus row. For example, with
     * 3 columns, position 4 gives 4 % 3 + 4 / 3 = 2, so it waits 50 ms. With swipe from the right,
     * (3 - 1) - 2 = 0, so it starts at once.
     */
    private void setAnimation(View v, int position, long duration) {
        if (position > lastPosition) {
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.85f, 1.0f, 0.85f, 1.0f, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.1f);
            if (mSwipeFromRight) {
                scaleAnimation = new ScaleAnimation(0.85f, 1.0f, 0.85f, 1.0f, Animation.RELATIVE_TO_SELF, 0.9f, Animation.RELATIVE_TO_SELF, 0.9f);
            }
            scaleAnimation.setInterpolator(new AnticipateOvershootInterpolator(3.5f));
            long offset = (position % spanCount + position / spanCount);
            offset = mSwipeFromRight ? (spanCount - 1) - offset : offset;
            offset *= 25;
            System.out.println("position:" + position + ":" + offset);
            scaleAnimation.setStartOffset(offset);
            scaleAnimation.setDuration(duration);
            v.startAnimation(scaleAnimation);
            lastPosition = position;
        }
    }

    /**
     * The fraction of the parent's size that cell widths are taken from. It defaults to 0, which
     * makes every dropZoneWidth 0 until it is set.
     */
    public void setSpaceSeparation(float widthPercent) {
        this.spaceDecorRatio = widthPercent;
    }

    @Override
    public void onBindViewHolder(final DropMainViewHolder holder,
                                 final int position) {
        holder.title.setText(mItems.get(position)
                .getTitle());
        holder.title.setOnClickListener(null);
    }

    /**
     * Builds a menu that is anchored at whatever mActiveAnchor is now, falling back to this cell's
     * view. Add is always present. Delete shows for any elements and reads "delete item" for
     * exactly one. Sort shows for more than one element. Otherwise the single entity's type picks
     * info, settings, or default action plus contact card. The position is captured now, not at
     * click time.
     */
    private PopupMenu getContextPopupMenu(final DropMainViewHolder holder, final int tagId, final List<TagElementEntity> tagEntities, final BaseEntity singleEntity, final FolderContentAdapter adapter, final PopupWindow window) {
        final String title = holder.title.getText().toString();
        if (mActiveAnchor == null) {
            System.out.println("anchor was null");
            mActiveAnchor = holder.itemView;
        }

        final int position = holder.getAdapterPosition();
        final PopupMenu popupMenu = new PopupMenu(mContext, mActiveAnchor);
        popupMenu.setOnDismissListener(new PopupDismissListener(this));
        // The index-based lookups below depend on item order in menu_context_group: 1 delete, 2
        // sort, 3 about, 4 default action and 5 contact card, 6 settings. Those items are only shown
        // when made visible here.
        popupMenu.inflate(R.menu.menu_context_group);
        popupMenu.getMenu().getItem(0).setIcon(FontIconDrawable.inflate(mContext, R.xml.mi_add));
        if (tagEntities.size() != 0) {
            MenuItem item = popupMenu.getMenu().getItem(1);
            if (tagEntities.size() == 1)
                item.setTitle(R.string.label_delete_item);
            item.setIcon(FontIconDrawable.inflate(mContext, R.xml.mi_delete));
            item.setVisible(true);
            if (tagEntities.size() > 1) {
                item = popupMenu.getMenu().getItem(2);
                item.setIcon(FontIconDrawable.inflate(mContext, R.xml.mi_sort_by_alpha));
                item.setVisible(true);
            } else if (Utils.isAppEntity(singleEntity)) {
                item = popupMenu.getMenu().getItem(3);
                item.setIcon(FontIconDrawable.inflate(mContext, R.xml.mi_about_outline));
                item.setVisible(true);
            } else if (Utils.isActionEntity(singleEntity)) {
                if (((ActionEntity) singleEntity).isHasSettings()) {
                    item = popupMenu.getMenu().getItem(6);
                    item.setVisible(true);
                    item.setIcon(FontIconDrawable.inflate(mContext, R.xml.mi_settings));
                }

            } else if (Utils.isContactEntity(singleEntity)) {
                item = popupMenu.getMenu().getItem(4);
                MenuItem contactDetailItem = popupMenu.getMenu().getItem(5);
                item.setIcon(FontIconDrawable.inflate(mContext, R.xml.mi_edit));
                contactDetailItem.setIcon(FontIconDrawable.inflate(mContext, R.xml.mi_contact_detail_view));
                item.setVisible(true);
                contactDetailItem.setVisible(true);
            } else if (Utils.isShortcutEntity(singleEntity) && ((ActionEntity) singleEntity).getPackageName() != null) {
                item = popupMenu.getMenu().getItem(3);
                item.setIcon(FontIconDrawable.inflate(mContext, R.xml.mi_about_outline));
                item.setVisible(true);
            }
        }

        // Add (within the group limit), sort in place, delete with undo, info, default action and
        // settings.
        popupMenu.setOnMenuItemClickListener(new TagMenuItemClickListener(this, tagId, title, window, position, singleEntity, tagEntities, adapter, holder));
        return popupMenu;
    }

    /**
     * Records the opened folder so a rebound cell can refresh the anchor, then builds a popup
     * listing the resolved entities. Grid columns follow the count: under 5 gives 2, under 10
     * gives 3, and otherwise 4. For example, 7 entities give 3 columns. The folder menu gets a
     * null entity and is tied to this folder's adapter and window.
     */
    final void openGroupPopup(final String title, List<TagElementEntity> tagEntities, final int tagId, final DropMainViewHolder holder, final int titlePosition) {
        activeFolderAnchor = holder.itemView;
        openedFolderPosition = titlePosition;
        List<BaseEntity> entities = Utils.getTagEntities(mContext, tagEntities, tagEntities.size());
        currentPopupHeaderView = LayoutInflater.from(mContext).inflate(R.layout.label_expand_view, null);
        final RecyclerView contextRecyclerView = (RecyclerView) currentPopupHeaderView.findViewById(R.id.context_view);
        int count = 4;
        if (entities.size() < 5) {
            count = 2;
        } else if (entities.size() < 10) {
            count = 3;
        }
        final CustomGridLayoutForFolderIconManager customGridLayoutManager = new CustomGridLayoutForFolderIconManager(mContext, count);
        contextRecyclerView.setLayoutManager(customGridLayoutManager);
        final EditText editText = (EditText) currentPopupHeaderView.findViewById(R.id.titleEdit);
        final Button contextMenuButton = ((Button) currentPopupHeaderView.findViewById(R.id.contextMenu));
        editText.setText(title);
        editText.setOnClickListener(new TitleFocusClickListener(this, editText));
        contextMenuButton.setTypeface(DrawerApplication.MATERIAL_ICONS);
        // The popup is created focusable, so the title EditText can take keyboard input.
        popupWindow = new PopupWindow(currentPopupHeaderView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mLabelAdapter = new FolderContentAdapter(mContext, entities, tagEntities, this, mActiveAnchor);
        contextRecyclerView.setAdapter(mLabelAdapter);
        contextRecyclerView.addItemDecoration(new SpacesItemDecoration(Utils.DPToPixels(mContext, 1)));
        final PopupMenu popupMenu = getContextPopupMenu(holder, tagId, tagEntities, null, mLabelAdapter, popupWindow);
        // Items are dragged only after a long press and a move (FolderContentAdapter starts the
        // drag); each move is stored.
        final ItemTouchHelper helper = new ItemTouchHelper(new FolderDragCallback(this, tagEntities, holder));
        final int popWindowPosition[] = getPopWindowPosition(titlePosition, count);

        // The drag listener is set on the folder adapter before the touch helper attaches, so
        // drags started from a long press already have a handler.
        mLabelAdapter.setListener(new FolderContentDragListener(this, helper, customGridLayoutManager, titlePosition, contextRecyclerView, holder));

        helper.attachToRecyclerView(contextRecyclerView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.popup_anim);
        // A background drawable is set so touches outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        System.out.println("X: " + popWindowPosition[0] + ", y:" + popWindowPosition[1]);
        popupWindow.showAtLocation(activeFolderAnchor, Gravity.TOP | Gravity.LEFT, popWindowPosition[0], popWindowPosition[1]);
        contextMenuButton.setOnClickListener(null);
        contextMenuButton.setOnClickListener(new GroupMenuButtonClickListener(this, holder, popupMenu, contextMenuButton));

        editText.setSelectAllOnFocus(true);
        // Losing focus stores the title; any editor action ends the editing.
        editText.setOnFocusChangeListener(new TitleFocusChangeListener(this, editText, tagId, titlePosition, holder));
        editText.setOnEditorActionListener(new TitleEditorActionListener(this, editText));
    }

    /**
     * Clears the tag from the items and keeps the returned elements in deletedTagEntities.
     */
    public void deleteTag(int tagId) {
        deletedTagEntities = Utils.deleteTags(mItems, mContext, tagId, "", "EMPTY_TAG", thisAdapter);
    }

    /**
     * Builds a card dialog for an entity. Contacts list one row per phone number (WhatsApp if
     * flagged, otherwise dial) and one per e-mail, followed by add-to-home and contact detail
     * rows. For example, two numbers and one e-mail give five rows. Every other entity gets four
     * fixed rows and is cast to AppEntity. The window is a system alert, so it can show from the
     * overlay.
     */
    public void showPopup(BaseEntity entity, final TagElementEntity tagElement, final FolderContentAdapter adapter, final Boolean isDefault) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.context, null);
        TextView titleText = (TextView) dialogView.findViewById(R.id.title);
        final TextView defaultTextView = (TextView) dialogView.findViewById(R.id.default_value);
        final TextView defaultTextSymbol = (TextView) dialogView.findViewById(R.id.default_action_icon);
        final LinearLayout descriptionPanel = (LinearLayout) dialogView.findViewById(R.id.description_panel);
        RecyclerView actionRecyclerView = (RecyclerView) dialogView.findViewById(R.id.context_view);
        final Button positiveButton = (Button) dialogView.findViewById(R.id.positive_button);
        final Button negativeButton = (Button) dialogView.findViewById(R.id.negative_button);

        // The card's callbacks: header colours of the default action, dial, text, WhatsApp and
        // e-mail, launch, add to home, details, store, and storing a new default action.
        CardDialogListener cardDialogListener = new TagElementCardDialogListener(this, descriptionPanel, positiveButton, negativeButton, defaultTextView, defaultTextSymbol, tagElement, adapter);

        if (Utils.isContactEntity(entity)) {
            List<ContactContextItem> list = new ArrayList<>();
            List<ContactNumber> numberList = ((ContactEntity) entity).getContactNumbers();
            final View checkboxElement = dialogView.findViewById(R.id.checkboxElement);
            if (numberList != null && numberList.size() > 0) {
                for (ContactNumber number : numberList) {
                    String contact = number.getContactNumber();
                    int actionIcon = ConstantUtils.DIAL;
                    if (number.isWhatsappNumber()) {
                        actionIcon = ConstantUtils.WHATSAPP;
                    }
                    list.add(new ContactContextItem(actionIcon, contact, mContext.getString(R.string.fa_whatsapp), mContext.getString(R.string.mi_dial), mContext.getString(R.string.mi_text)
                            , Utils.getPhoneType(number, mContext)));
                }
            }


            List<ContactEmail> emailList = ((ContactEntity) entity).getContactEmails();
            if (emailList != null && emailList.size() > 0) {
                for (ContactEmail email : emailList) {
                    String contact = email.getEmail();
                    int actionIcon = ConstantUtils.EMAIL;
                    list.add(new ContactContextItem(actionIcon, contact, mContext.getString(R.string.mi_email), Utils.getEmailType(email, mContext)));
                }
            }
            list.add(new ContactContextItem(ConstantUtils.ADD_TO_HOME,mContext.getString(R.string.add_to_home_label),mContext.getString(R.string.mi_home),""));
            list.add(new ContactContextItem(ConstantUtils.DETAIL,mContext.getString(R.string.label_open_contact),mContext.getString(R.string.mi_info),""));
            CustomLayoutManager customLayoutManager = new CustomLayoutManager(mContext);
            customLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            actionRecyclerView.setLayoutManager(customLayoutManager);
            ImageView titleImage = (ImageView) dialogView.findViewById(R.id.title_pic);
            Utils.setContextContactImage((ContactEntity) entity, titleImage, mContext);
            cardDialogListener.updatePopupHeader(tagElement.getDefaultAction(), isDefault);
            titleText.setText(entity.getName());
            // The title style comes from the theme's menu section attribute, with the light style
            // as the fallback. The TypedArray is recycled after it is read.
            int[] attrs = new int[] {R.attr.menu_section_text /* index 0 */};
            TypedArray ta = mContext.obtainStyledAttributes(attrs);
            int appearance = ta.getResourceId(0, R.style.MenuSectionTextLight);
            titleText.setTextAppearance(mContext,appearance);
            ta.recycle();

            final ContactContextAdapter contactAdapter = new ContactContextAdapter(cardDialogListener, list, (ContactEntity) entity, tagElement.getDefaultAction(), isDefault);
            checkboxElement.setVisibility(View.VISIBLE);
            // The positive button's tag is a two-state switch. "default_save" shows "clear default"
            // and clears the stored default on click. "default_set" enters choose mode and enables
            // the checkboxes.
            positiveButton.setTag("default_set");
            final TextView description = (TextView) descriptionPanel.findViewById(R.id.description);
            negativeButton.setOnClickListener(new CardDismissClickListener(this));
            // Opening in default mode turns on choose mode at once and flips the positive button
            // to clear the default.
            if (isDefault) {
                contactAdapter.setConfigureDefaultEnabled(true);
                positiveButton.setTag("default_save");
                positiveButton.setText(R.string.clear_default);
                description.setText(mContext.getString(R.string.context_set_default_description) + " \"" + mContext.getString(R.string.label_set_default_action) + "\"");
                contactAdapter.notifyDataSetChanged();
            }
            // "default_set" enters choose mode (within the limit); "default_save" stores the
            // DEFAULT action and closes the card.
            positiveButton.setOnClickListener(new DefaultActionClickListener(this, positiveButton, tagElement, contactAdapter, description, adapter));

            // When the default-action limit is reached, the limit message is shown in place of
            // this dialog.
            if (!checkMaxDefaultLimit(isDefault, tagElement.getId())) {

                actionRecyclerView.setAdapter(contactAdapter);
                alertDialogBuilder.setView(dialogView).setRecycleOnMeasureEnabled(true);
                mAlertDialog = alertDialogBuilder.create();
                mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

                mAlertDialog.show();
            }
        } else {
            List<PlainContextItem> list = new ArrayList<>();
            list.add(new PlainContextItem(ConstantUtils.LAUNCH, mContext.getString(R.string.app_launch_label), mContext.getString(R.string.mi_launch)));
            list.add(new PlainContextItem(ConstantUtils.ADD_TO_HOME, mContext.getString(R.string.add_to_home_label), mContext.getString(R.string.mi_home)));
            list.add(new PlainContextItem(ConstantUtils.PLAYSTORE, mContext.getString(R.string.open_playstore_label), mContext.getString(R.string.mi_play)));
            list.add(new PlainContextItem(ConstantUtils.DETAIL, mContext.getString(R.string.label_app_info), mContext.getString(R.string.mi_info)));
            CustomLayoutManager customLayoutManager = new CustomLayoutManager(mContext);
            customLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            actionRecyclerView.setLayoutManager(customLayoutManager);
            actionRecyclerView.setAdapter(new PlainContextAdapter(cardDialogListener, list, entity, tagElement.getDefaultAction()));
            ImageView titleImage = (ImageView) dialogView.findViewById(R.id.title_pic);
            // The header icon loads only when the package's application icon resource is non-zero.
            // An empty URI loads nothing over the app-drawable placeholder. Any exception, such as
            // an unknown package, leaves the image unset.
            try {
                int icon = mContext.getPackageManager().getApplicationInfo(((AppEntity) entity).getPackageName(), 0).icon;
                if (icon != 0) {
                    Uri imageURI = Utils.getAppImageURI((AppEntity) entity, mContext);
                    Glide.with(mContext)
                            .load(imageURI == null ? "" : imageURI)
                            .placeholder(imageURI == null ? Utils.getAppImageDrawable((AppEntity) entity, mContext) : mContext.getResources().getDrawable(R.drawable.blank))
                            .into(titleImage);
                }
            } catch (Exception ignored) {

            }

            TextView titleView = (TextView) dialogView
                    .findViewById(R.id.title);
            // Converts 5 dp to pixels, rounded. For example, a density of 3 gives 15.5, which
            // truncates to 15.
            int padding = (int) (5 * mContext.getResources().getDisplayMetrics().density + 0.5f);
            titleView.setPadding(padding, padding, 0, padding);
            titleView.setText(entity.getName());
            int[] attrs = new int[] {R.attr.menu_section_text /* index 0 */};
            TypedArray ta = mContext.obtainStyledAttributes(attrs);
            int appearance = ta.getResourceId(0, R.style.MenuSectionTextLight);
            titleView.setTextAppearance(mContext,appearance);
            ta.recycle();


            alertDialogBuilder.setView(dialogView).setRecycleOnMeasureEnabled(true);
            mAlertDialog = alertDialogBuilder.create();
            mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

            mAlertDialog.show();
        }

    }

    /**
     * Returns true only when choosing a default, when the pro check does not lift the limit, and
     * when the element already has 8 or more custom actions. For example, 8 blocks and 7 allows.
     * When blocked, the listener shows the limit message with XXXX replaced by 8.
     */
    final Boolean checkMaxDefaultLimit(Boolean isDefault, long tagElementId) {

        if (isDefault) {
            ProFeatureUtils pro = ProFeatureUtils.getInstance(mContext, new DropZoneAdapterExpiryAlert(this));
            if (!pro.isNoDirectActionLimit() && DBUtil.getCustomActionCounts(tagElementId) >= 8) {
                String string = mContext.getString(R.string.label_default_action_limit_message);
                string = string.replace("XXXX", "8");
                mListener.displayFeatureLimitation(mContext.getString(R.string.title_pro_feature), string);
                return true;
            }
        }
        return false;
    }

    /**
     * Apps record history and open the system app-details screen for their package. Shortcuts open
     * the same screen for their package without recording history. Contacts record history and
     * open the contact by id in the contacts app. Any other entity does nothing.
     */
    public void openEntityDetail(BaseEntity singleEntity) {
        if (Utils.isAppEntity(singleEntity)) {
            DBUtil.insertUpdateHistory((AppEntity) singleEntity);
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", ((AppEntity) singleEntity).getPackageName(), null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else if (Utils.isShortcutEntity(singleEntity)) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", ((ActionEntity) singleEntity).getPackageName(), null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else if (Utils.isContactEntity(singleEntity)) {
            DBUtil.insertUpdateHistory((ContactEntity) singleEntity);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(((ContactEntity) singleEntity).get_id())));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    /**
     * Reloads the elements of every item with this tag id and passes them to the open folder
     * adapter. An empty slot that now has elements is turned into a group. For example,
     * "EMPTY_TAG5" becomes "GROUP_TAG5" and its icon is cleared. It makes no notify call, so cells
     * redraw only when the adapter is notified.
     */
    public void updateTagElements(int tagId) {
        for (DropZoneItem item : mItems) {
            if (item.getTagId() == tagId) {
                item.updateTagElements();
                if (mLabelAdapter != null) {
                    mLabelAdapter.setTagEntities(item.getTagElements());
                    mLabelAdapter.setEntities(Utils.getTagEntities(mContext, item.getTagElements(), item.getTagElements().size()));
                }
                if (item.getTagElements().size() > 0 && item.getTag().contains("EMPTY_TAG")) {
                    item.setTag(item.getTag().replace("EMPTY_TAG", "GROUP_TAG"));
                    item.setIcon("");
                }
            }
        }
    }

    /**
     * Callbacks to the host that contains the grid. A null listener hides titles and skips
     * tag-action click handlers, but the widget and limit paths still call it.
     */
    public interface GridContainerListener {

        void showToast(String title, String message, View.OnClickListener listener);

        void startOnDragListener(DropMainViewHolder dropZoneOpenHolder);

        void startShortcutActivityForResult(String packageName, String className, int tagId);

        void startWidgetActivityForResult(int tagId);

        void closeDragEvent();

        void displayFeatureLimitation(String title, String description);

    }
}
