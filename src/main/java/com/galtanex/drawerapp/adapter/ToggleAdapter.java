/*
 * Shows a grid of quick toggles in an overlay. Each cell's icon, title, touch, fling and click
 * handling is bound when the cell attaches to the window. Every cell's touch listener records the
 * cell in lastTouchedHolder and then feeds the event to one shared GestureDetector, whose
 * callbacks act on that recorded cell. A tap clicks the cell, a long press hands it to the
 * listener to start a drag, a downward fling clicks it after a bounce, and an upward fling opens
 * the action's settings when it has them. Clicking starts the cell's action and then either closes
 * the overlay or refreshes the grid, while cells scale in once, staggered across the grid by row
 * and column.
 */
package com.galtanex.drawerapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.galtanex.drawerapp.DrawerApplication;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.controller.OnFlingListener;
import com.galtanex.drawerapp.entity.ActionEntity;
import com.galtanex.drawerapp.utility.ActionUtil;
import com.galtanex.drawerapp.utility.ConstantUtils;
import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.ProFeatureUtils;
import com.galtanex.drawerapp.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToggleAdapter extends RecyclerView.Adapter<ToggleAdapter.ToggleViewHolder> {

    /**
     * Read once in the constructor from the hotspot-side preference (default true); it picks the
     * scale pivot and mirrors the stagger order in setAnimation.
     */
    private final boolean mSwipeFromRight;
    /**
     * Grid column count; it stays 0 until setSpanCount is called, and setAnimation divides by it.
     */
    private int spanCount;
    Context mContext;
    /**
     * Highest adapter position already animated; starting at -1 lets position 0 animate, and a
     * cell at or below it attaches without animation.
     */
    private int lastPosition = -1;
    /**
     * Cell that received the latest touch event; the shared gesture callbacks act on it rather
     * than on a holder of their own.
     */
    ToggleViewHolder lastTouchedHolder;
    /**
     * Shared between gesture callbacks: onSingleTapUp clicks the cell only while this is false,
     * and it is reset after each tap.
     */
    boolean longPressed;
    /**
     * One detector serves all cells; each onCreateViewHolder replaces it, and every touch listener
     * reads the field at event time, so the newest instance handles every cell.
     */
    GestureDetector mGestureListener;
    /**
     * Each attached cell view, listed at most once, with its drop tags set; handed out through
     * getButtonViews.
     */
    List<View> buttonViews;
    ToggleContainerListener mListener;
    private List<String> toggles;
    /**
     * Maps each toggle action to its list index so notifyToggleChanged can refresh a single cell
     * by action.
     */
    private Map<String, Integer> togglePositionMap;

    public ToggleAdapter(Context context, List<String> toggleActions, ToggleContainerListener listener) {
        toggles = toggleActions;
        buttonViews = new ArrayList<>();
        mListener = listener;
        this.togglePositionMap = new HashMap<>();
        // With duplicate actions the later index wins, since put overwrites the earlier one.
        for (int i = 0; i < toggleActions.size(); i++) {
            this.togglePositionMap.put(toggleActions.get(i), i);
        }
        mContext = context;
        mSwipeFromRight = DataStoreUtil.getValue(mContext.getString(R.string.pref_hotspot_right_side), true);
    }

    public List<String> getToggles() {
        return toggles;
    }

    /**
     * Replaces the list read by getItemCount and onViewAttachedToWindow and records the new
     * indexes; it does not notify the RecyclerView itself.
     */
    public void setToggles(List<String> toggles) {
        this.toggles = toggles;
        for (int i = 0; i < toggles.size(); i++) {
            this.togglePositionMap.put(toggles.get(i), i);
        }
    }

    public List<View> getButtonViews() {
        return buttonViews;
    }


    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int span) {
        spanCount = span;
    }

    /**
     * Builds the bounce played on a flung icon: it scales from 75% to full size about the icon's
     * centre over 200 ms, the overshoot carrying it past full size before it settles; the given
     * listener gets the end event that runs the fling action.
     */
    final ScaleAnimation getFlingAnimation(Animation.AnimationListener animationListener) {
        ScaleAnimation animation = new ScaleAnimation(
                0.75f, 1.0f, 0.75f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        animation.setInterpolator(new OvershootInterpolator(5.5f));
        animation.setStartTime(0);
        animation.setDuration(200L);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setAnimationListener(animationListener);
        return animation;
    }

    @Override
    public ToggleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView adds the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.overlay_toggle_item, parent, false);

        final ToggleViewHolder viewHolder = new ToggleViewHolder(view);

        mGestureListener = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                longPressed = true;
                if (longPressed && mListener != null) {
                    // The drag starts on the cell recorded by onTouch, and its drop zone loses the
                    // pressed look set on ACTION_DOWN.
                    mListener.startOnDragListener(lastTouchedHolder);
                    lastTouchedHolder.dropZone.setPressed(false);
                    longPressed = false;
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    // The flung holder, as another may be touched before the animation ends.
                    final ToggleViewHolder flungHolder = lastTouchedHolder;

                    // A fling that drifts sideways more than SWIPE_MAX_OFF_PATH is ignored, so
                    // only mostly vertical flings count.
                    if (Math.abs(e1.getX() - e2.getX()) > ConstantUtils.SWIPE_MAX_OFF_PATH) {
                        return false;
                    }
                    // Downward: the finger moved down more than SWIPE_MIN_DISTANCE and the
                    // vertical speed, of either sign, exceeds SWIPE_THRESHOLD_VELOCITY.
                    if (e2.getY() - e1.getY() > ConstantUtils.SWIPE_MIN_DISTANCE && Math.abs(velocityY) > ConstantUtils.SWIPE_THRESHOLD_VELOCITY) {

                        ScaleAnimation animation = getFlingAnimation(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                System.out.println("It all started here");
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Runs only when the bounce ends, so the click follows the
                                // animation rather than interrupting it.
                                flungHolder.flingListener.flingDown();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        DrawerApplication.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Quick Access Grid Usage")
                                .setAction("Toggle Swiped")
                                .setLabel("Toggle swiped down")
                                .setValue(1)
                                .build());
                        lastTouchedHolder.mainIconView.startAnimation(animation);
                    } else if (e1.getY() - e2.getY() > ConstantUtils.SWIPE_MIN_DISTANCE && Math.abs(velocityY) > ConstantUtils.SWIPE_THRESHOLD_VELOCITY) {
                        ScaleAnimation animation = getFlingAnimation(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                System.out.println("It all started here");
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // When flingUp returns false, the cell goes through
                                // openLongPressMenu and the flag is cleared so the next tap is not
                                // suppressed.
                                if (!flungHolder.flingListener.flingUp()) {
                                    openLongPressMenu(flungHolder);
                                    longPressed = false;
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        DrawerApplication.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Quick Access Grid Usage")
                                .setAction("Toggle Swiped")
                                .setLabel("Toggle swiped Up")
                                .setValue(1)
                                .build());
                        lastTouchedHolder.mainIconView.startAnimation(animation);
                        System.out.println("Flinged up");
                    }
                } catch (Exception e) {
                    Log.d("ToggleAdapter", "[onFling] fling not handled", e);
                }

                // Any exception in fling handling is logged. Flings always return false, so the
                // gesture is never reported as consumed.
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                lastTouchedHolder.dropZone.setPressed(false);
                Log.d("DropZoneAdapter", "[onCreateViewHolder] onSingleTapUp");
                if (!longPressed) {
                    Log.d("DropZoneAdapter", "[onCreateViewHolder] notLongPressed");
                    // performClick reaches the cell's OnClickListener even though the touch
                    // listener consumes every event, so taps reach the action only this way.
                    lastTouchedHolder.itemView.performClick();
                }
                longPressed = false;
                return super.onSingleTapUp(e);
            }


        });

        return viewHolder;
    }

    /**
     * Obtains ProFeatureUtils with an alert that reports trial expiry through the listener, so
     * mListener must be set by the time the alert fires.
     */
    private ProFeatureUtils getProFeatureUtil() {
        return ProFeatureUtils.getInstance(mContext, new ProFeatureUtils.InfoAlert() {
            @Override
            public void showExpiryMessage() {
                mListener.displayFeatureLimitation(
                        mContext.getString(R.string.label_trial_expired),
                        Utils.getTrialExpireMessage(mContext)
                );
            }
        });

    }

    public void notifyToggleChanged(String action) {
        Log.d("TOGGLES", "CHANGED " + action);
        // action must be one of the listed toggles; an unknown action has no map entry to unbox
        // into a position.
        notifyItemChanged(togglePositionMap.get(action));
    }

    public void openLongPressMenu(ToggleViewHolder holder) {
        longPressed = true;
    }


    /**
     * Left empty: content and listeners are bound in onViewAttachedToWindow, each time the view
     * attaches.
     */
    @Override
    public void onBindViewHolder(ToggleViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return toggles.size();
    }

    @Override
    public void onViewAttachedToWindow(final ToggleViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Position as the adapter sees it at attach time; it indexes toggles to find this cell's
        // action.
        final int position = holder.getAdapterPosition();

        final ActionEntity actionEntityByTag = ActionUtil.getInstance(mContext).getActionEntityByTag(toggles.get(position), true);

        final Button dropZone = holder.dropZone;
        dropZone.getBackground().setColorFilter(Color.parseColor("#888888"), PorterDuff.Mode.DST_IN);

        // A fresh fling listener on each attach, bound to this cell's entity: down clicks the
        // cell, and up closes the overlay and opens the settings only when the action has
        // settings.
        holder.flingListener = new OnFlingListener() {
            @Override
            public boolean flingDown() {
                holder.itemView.performClick();
                return true;
            }

            @Override
            public boolean flingUp() {
                if (actionEntityByTag.isHasSettings()) {
                    mListener.closeOverlay();
                    ActionUtil.getInstance(mContext).openActionSettings(actionEntityByTag.getAction());
                }
                return false;
            }
        };

        // Returning true consumes every event on the cell, so the gesture detector, not the view's
        // own click handling, decides taps and flings.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {

            public float initialTouchX;
            public float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Set before forwarding, because the detector's callbacks run inside onTouchEvent
                // and read lastTouchedHolder.
                lastTouchedHolder = holder;
                mGestureListener.onTouchEvent(event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();

                        // Keeps the drop zone pressed for the whole touch; UP or CANCEL clears it.
                        dropZone.setPressed(true);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        dropZone.setPressed(false);
                        break;
                }


                return true;
            }
        });
        animateHolder(holder);

        holder.mainIconView.setImageDrawable(actionEntityByTag.getIcon());
        holder.title.setText(actionEntityByTag.getName());
        // Tag keys are resource ids; these tags let code holding the view, such as users of
        // getButtonViews, find its drop zone and drop kind.
        holder.itemView.setTag(R.string.drop_action_fab, dropZone);
        holder.itemView.setTag(R.string.drop_action, "DIRECT_ACTION");
        // A view is listed once, on its first attach; a reattached view is already in the list.
        if (!buttonViews.contains(holder.itemView)) buttonViews.add(holder.itemView);


        // Each attach makes the cell clickable again, undoing the lock the click listener sets.
        holder.itemView.setClickable(true);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling clicks first blocks a second launch while the action starts; as
                // performClick ignores that flag, a click on a disabled cell returns here. The
                // overlay closes only if startAction opened a screen (true); a toggle applied in
                // place (false) keeps it open and the list is refreshed to show the new state.
                if (!holder.itemView.isClickable()) return;
                holder.itemView.setClickable(false);
                if (ActionUtil.getInstance(mContext).startAction(actionEntityByTag.getAction())) {
                    mListener.closeOverlay();
                } else {
                    notifyDataSetChanged();
                }
            }
        });
    }

    private void animateHolder(ToggleViewHolder holder) {
        // Animates only while a listener is set, at 400 ms per cell.
        if (mListener != null) {
            int position = holder.getAdapterPosition();
            setAnimation(holder.itemView, position, 400);
        }
    }

    private void setAnimation(View viewToAnimate, int position, long duration) {
        // If the bound view wasn't previously displayed on screen, it's animated
        ScaleAnimation animation;
        // Only positions beyond any already animated scale in, so scrolling back or reattaching
        // earlier cells does not replay it.
        if (position > lastPosition) {
            animation = new ScaleAnimation(
                    0.85f, 1.0f, 0.85f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.1f,
                    Animation.RELATIVE_TO_SELF, 0.1f
            );

            // When swiping from the right the pivot moves near the bottom-right corner instead of
            // the top-left, so cells grow from the hotspot side.
            if (mSwipeFromRight) {
                animation = new ScaleAnimation(
                        0.85f, 1.0f, 0.85f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.9f,
                        Animation.RELATIVE_TO_SELF, 0.9f
                );
            }

            animation.setInterpolator(new AnticipateOvershootInterpolator(3.5f));

            // Cells are staggered by row plus column. For spanCount 4 and position 6: 6%4 + 6/4 =
            // 3, which gives 225 ms. When swiping from the right the column is mirrored: (4-1)-2 +
            // 1 = 2, which gives 150 ms. spanCount must be set to a positive value before any view
            // attaches.
            long columnpos = position % spanCount + position / spanCount;
            if (mSwipeFromRight) {
                columnpos = (spanCount - 1) - position % spanCount + position / spanCount;
            }
            long startOffset = columnpos * 75;
            System.out.println("position:" + position + ":" + startOffset);
            animation.setStartOffset(startOffset);
            animation.setDuration(duration);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Callbacks the overlay host implements: startOnDragListener on a long press, closeOverlay
     * after an action opens a screen or settings, and displayFeatureLimitation for the
     * trial-expired alert.
     */
    public interface ToggleContainerListener {

        void closeDragEvent();

        void startOnDragListener(ToggleViewHolder lastTouchedHolder);

        void closeOverlay();

        void displayFeatureLimitation(String title, String info);
    }


    /**
     * Holds one cell's views; title and drop zone are made non-clickable so touches fall through
     * to the cell view that carries the listeners.
     */
    public static class ToggleViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public Button dropZone;
        public ImageView mainIconView;
        public OnFlingListener flingListener;
        public String tag;

        public ToggleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.drop_zone_label);
            title.setClickable(false);
            title.setTextIsSelectable(false);
            dropZone = (Button) itemView.findViewById(R.id.drop_zone);
            dropZone.setClickable(false);
            mainIconView = (ImageView) itemView.findViewById(R.id.iconView);

            // The drop zone draws glyphs from the app's Material icon font.
            dropZone.setTypeface(DrawerApplication.MATERIAL_ICONS);


        }
    }
}
