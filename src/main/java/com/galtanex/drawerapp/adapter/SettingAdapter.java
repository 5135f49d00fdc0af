/*
 * Feeds a grid of setting entries from DropZoneItem objects and, like the quick action grid, fills
 * each cell when it attaches to the window instead of in onBindViewHolder. On attach a cell gets
 * its title, an icon glyph drawn as button text in the icon font, and its item tag. A click clears
 * the swipe service's empty view and starts the tagged action through ActionUtil. Items of type 2
 * pulse and wobble under an update label, and cells enter with a row-and-column staggered scale
 * animation that needs setSpanCount called first.
 */
package com.galtanex.drawerapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtanex.drawerapp.DrawerApplication;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.entity.DropZoneItem;
import com.galtanex.drawerapp.services.SwipeWindowService;
import com.galtanex.drawerapp.utility.ActionUtil;
import com.galtanex.drawerapp.utility.DataStoreUtil;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter
        extends RecyclerView.Adapter<SettingAdapter.SettingItemViewHolder> {

    final Context mContext;
    /**
     * Each cell's root view, added once on first attach; getButtonViews hands out this list
     * itself.
     */
    List<View> buttonViews;
    private List<DropZoneItem> mActionItems;
    /**
     * Highest position animated so far, starting at 0; lower or equal positions attach without
     * animating.
     */
    private int lastPosition;
    /**
     * Grid column count; setAnimation divides by it, so setSpanCount must run before any cell
     * animates.
     */
    private int spanCount;
    //Controls animation direction based on the swipe side position.
    private final boolean mSwipeFromRight;

    public SettingAdapter(Context context, List<DropZoneItem> actionItems) {
        this.mContext = context;
        this.mActionItems = actionItems;
        buttonViews = new ArrayList<>();
        // Read once at construction, defaulting to the right side when nothing is stored.
        mSwipeFromRight = DataStoreUtil.getValue(mContext.getString(R.string
                .pref_hotspot_right_side), true);
    }

    public List<View> getButtonViews() {
        return buttonViews;
    }

    public List<DropZoneItem> getActionItems() {
        return mActionItems;
    }

    /**
     * Swaps the list without notifying the adapter; callers notify it themselves.
     */
    public void setActionItems(List<DropZoneItem> mActionItems) {
        this.mActionItems = mActionItems;
    }

    private void animateHolder(SettingItemViewHolder holder) {
        int position = holder.getAdapterPosition();
        setAnimation(holder.itemView, position, 400);
    }

    /**
     * Only positions beyond the highest one animated so far are animated. The delay is 75 ms ×
     * (row + column), with the column mirrored to (spanCount - 1) minus it when swiping from the
     * right. With spanCount 3, position 4 gives 75 × 2 = 150 ms from either side.
     */
    private void setAnimation(View viewToAnimate, int position, long duration) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            // Pivot near the top-left corner, or near the bottom-right when swiping from the
            // right.
            ScaleAnimation anim = new ScaleAnimation(0.85f, 1.00f, 0.85f, 1.00f,
                    Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF,
                    0.1f);
            if (mSwipeFromRight) {
                anim = new ScaleAnimation(0.85f, 1.00f, 0.85f, 1.00f,
                        Animation.RELATIVE_TO_SELF, 0.90f, Animation.RELATIVE_TO_SELF,
                        0.90f);
            }
            anim.setInterpolator(new AnticipateOvershootInterpolator(3.5f));
            long quotient = (position / spanCount);
            long mod = position % spanCount;
            long reference_factor = mod + quotient;
            if (mSwipeFromRight) {
                int max_factor = (spanCount - 1);
                reference_factor = max_factor - mod + quotient;
            }
            long offset = 75 * reference_factor;
            // Logs each animated position with its start offset to standard output.
            System.out.println("position:" + position + ":" + offset);
            anim.setStartOffset(offset);
            anim.setDuration(duration);
            viewToAnimate.startAnimation(anim);
            lastPosition = position;
        }
    }

    @Override
    public SettingItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final SettingItemViewHolder holder = new SettingItemViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.overlay_setting_item, parent, false));

        // Replaced by the listener set in onViewAttachedToWindow, so from a cell's first attach
        // on, its click no longer goes to performGlobalAction.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SwipeWindowService.getInstance() != null) {
                    SwipeWindowService.getInstance().performGlobalAction(holder.title.getText()
                            .toString());
                    DrawerApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Quick Access Grid Usage")
                            .setAction("Setting Accessed")
                            .setLabel("Setting Action " + holder.title.getText().toString())
                            .setValue(1)
                            .build());
                }
            }
        });

        return holder;
    }

    /**
     * Swaps one item in place, so index must lie within the list; only that one cell is notified.
     */
    public void replaceItem(DropZoneItem item, int index) {
        mActionItems.remove(index);
        mActionItems.add(index, item);
        notifyItemChanged(index);
    }

    @Override
    public void onBindViewHolder(SettingItemViewHolder holder, int position) {

    }

    @Override
    public void onViewAttachedToWindow(final SettingItemViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getAdapterPosition();

        DropZoneItem item = mActionItems.get(position);
        Button dropButton = holder.dropZone;
        // The glyph is the item's icon string drawn as button text in the icon font set by the
        // holder.
        dropButton.setText("");
        holder.title.setText(item.getTitle());
        dropButton.setText(item.getIcon());

        // Exposes the cell's button to code that reads the drop_action_fab tag.
        holder.itemView.setTag(R.string.drop_action_fab, dropButton);
        if (!buttonViews.contains(holder.itemView)) buttonViews.add(holder.itemView);
        holder.tag = item.getTag();
        // Reset to the gray filter on every attach, as the title was above, so a reused holder
        // drops an earlier type-2 look; type 2 then overrides both.
        holder.dropZone.getBackground().setColorFilter(Color.parseColor("#888888"),
                PorterDuff.Mode.DST_IN);
        // Type 2 items are highlighted with a pulsing, wobbling button; others stop any a reused
        // holder still runs.
        dropButton.clearAnimation();
        if (item.getType() == 2) {
            // False lets each child keep its own interpolator: a bouncing 600 ms scale between 90%
            // and 120% and an overshooting 200 ms tilt between -10 and 10 degrees, both looping
            // back and forth forever.
            AnimationSet animationSet = new AnimationSet(false);
            ScaleAnimation anim = new ScaleAnimation(0.90f, 1.20f, 0.90f, 1.20f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setStartTime(0);
            anim.setDuration(600);
            anim.setInterpolator(new BounceInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);

            RotateAnimation rotateAnimation = new RotateAnimation(-10f, 10f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation
                    .RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new AnticipateOvershootInterpolator());
            rotateAnimation.setDuration(200);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setRepeatMode(Animation.REVERSE);

            animationSet.addAnimation(anim);
            animationSet.addAnimation(rotateAnimation);
            dropButton.startAnimation(animationSet);
            dropButton.getBackground().setColorFilter(mContext.getResources()
                    .getColor(R.color.update_button_bg), PorterDuff.Mode.SRC_IN);
            // The item's own title gives way to the update notice.
            holder.title.setText(R.string.update_available);
        }
        holder.itemView.setTag(R.string.drop_action, "DIRECT_ACTION");
        // A click first asks a running service to remove its empty view, then starts the action
        // named by holder.tag; the tag is read at click time, so a holder reattached with another
        // item runs that item's action.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SwipeWindowService.getInstance() != null) {
                    SwipeWindowService.getInstance().removeEmptyView();
                }
                ActionUtil.getInstance(mContext).startAction(holder.tag);
            }
        });

        // Plays the staggered entrance, then gives the button the item tag as its own tag.
        animateHolder(holder);
        dropButton.setTag(item.getTag());
    }

    @Override
    public int getItemCount() {
        return mActionItems.size();
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public class SettingItemViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView mainIconView;
        public Button dropZone;
        public String tag;

        /**
         * Both children are made non-clickable so clicks reach the item view; the drop zone uses
         * the icon font for the glyph set on attach.
         */
        public SettingItemViewHolder(View item) {
            super(item);

            title = (TextView) item.findViewById(R.id.drop_zone_label);
            title.setClickable(false);
            title.setTextIsSelectable(false);

            dropZone = (Button) item.findViewById(R.id.drop_zone);
            dropZone.setClickable(false);
            mainIconView = (ImageView) item.findViewById(R.id.iconView);

            dropZone.setTypeface(DrawerApplication.MATERIAL_ICONS);
            dropZone.setText("");
        }
    }
}
