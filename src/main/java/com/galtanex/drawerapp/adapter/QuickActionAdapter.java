/*
 * Feeds a grid of quick actions, each stored as a "title||tag" string, and fills every cell when
 * it attaches to the window rather than in onBindViewHolder. Touches on a cell record it as
 * lastTouchedHolder and go to one shared GestureDetector. A tap clicks the cell, which asks the
 * running SwipeWindowService to perform the action named by the title. A downward fling plays a
 * scale animation and then clicks; an upward fling stores the title as the navigation assistant
 * button when the pro check allows. Cells animate in with a delay staggered by grid row and
 * column, which needs setSpanCount called first.
 */
package com.galtanex.drawerapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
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

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.galtanex.drawerapp.DrawerApplication;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.controller.OnFlingListener;
import com.galtanex.drawerapp.entity.AppEntity;
import com.galtanex.drawerapp.services.SwipeWindowService;
import com.galtanex.drawerapp.utility.ConstantUtils;
import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.ProFeatureUtils;
import com.galtanex.drawerapp.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class QuickActionAdapter
        extends RecyclerView.Adapter<QuickActionAdapter.QuickActionViewHolder> {

    final Context mContext;
    /**
     * Each cell's root view, added once on its first attach and handed out as this same list by
     * getButtonViews.
     */
    List<View> buttonViews;
    /**
     * Cell that received the latest touch event; the shared detector's tap and fling callbacks act
     * on it, so it must be set before each event reaches the detector.
     */
    QuickActionViewHolder lastTouchedHolder;
    private List<String> mActionItems;
    /**
     * Highest position animated so far, starting at 0; only an attach at a greater position
     * animates.
     */
    private int lastPosition;
    /**
     * Number of grid columns, used to split a position into a row (quotient) and a column
     * (remainder) for the entrance stagger.
     */
    private int spanCount;
    //Controls animation direction based on the swipe side position.
    private final boolean mSwipeFromRight;
    //To detect fling motions
    GestureDetector mGestureListener;

    public QuickActionAdapter(Context context, List<String> actionItems) {
        this.mContext = context;
        this.mActionItems = actionItems;
        buttonViews = new ArrayList<>();
        // Read once at construction and defaulting to true, so without a stored preference cells
        // animate as if swiped from the right.
        mSwipeFromRight = DataStoreUtil.getValue(mContext.getString(R.string
                .pref_hotspot_right_side), true);
    }

    /**
     * Returns the list itself, so callers also see views added after the call.
     */
    public List<View> getButtonViews() {
        return buttonViews;
    }

    public List<String> getmActionItems() {
        return mActionItems;
    }

    /**
     * Swaps the backing list only; the adapter is not notified, so the caller has to notify it for
     * the grid to follow.
     */
    public void setmActionItems(List<String> mActionItems) {
        this.mActionItems = mActionItems;
    }

    /**
     * Uses the adapter position at attach time and a fixed 400 ms duration.
     */
    private void animateHolder(QuickActionViewHolder holder) {
        int position = holder.getAdapterPosition();
        setAnimation(holder.itemView, position, 400);
    }

    /**
     * Animates a view only when its position is beyond the highest one animated so far. The start
     * is staggered along diagonals: row + column gives the delay in 75 ms steps. With spanCount 4,
     * position 6 is row 1, column 2, giving factor 3 and a 225 ms delay. From the right, the
     * column is mirrored: (3 - 2) + 1 = 2, a 150 ms delay.
     */
    private void setAnimation(View viewToAnimate, int position, long duration) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            // Pivot near the top-left corner of the cell, 10% in on each axis; from the right it
            // moves to 90%, near the bottom-right, so cells grow from the opposite corner.
            ScaleAnimation anim = new ScaleAnimation(0.85f, 1.00f, 0.85f, 1.00f,
                    Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF,
                    0.1f);
            if (mSwipeFromRight) {
                anim = new ScaleAnimation(0.85f, 1.00f, 0.85f, 1.00f,
                        Animation.RELATIVE_TO_SELF, 0.90f, Animation.RELATIVE_TO_SELF,
                        0.90f);
            }
            // With tension 3.5 the scale first dips below its 0.85 start, then overshoots 1.0
            // before settling.
            anim.setInterpolator(new AnticipateOvershootInterpolator(3.5f));
            long quotient = (position / spanCount);
            long mod = position % spanCount;
            long reference_factor = mod + quotient;
            if (mSwipeFromRight) {
                int max_factor = (spanCount - 1);
                reference_factor = max_factor - mod + quotient;
            }
            long offset = 75 * reference_factor;
            anim.setStartOffset(offset);
            anim.setDuration(duration);
            viewToAnimate.startAnimation(anim);
            // Recording the position means a cell that comes back into view at a lower position
            // attaches without animating again.
            lastPosition = position;
        }
    }

    /**
     * Scales the view from 75% to full size around its center over 200 ms with an overshoot; the
     * given listener receives the end event, which is when the fling action runs.
     */
    final ScaleAnimation getFlingAnimation(Animation.AnimationListener listener) {
        ScaleAnimation flingAnimation = new ScaleAnimation(0.75f, 1, 0.75f,
                1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation
                .RELATIVE_TO_SELF, 0.5f);
        flingAnimation
                .setInterpolator(new OvershootInterpolator());
        flingAnimation.setStartTime(0);
        flingAnimation.setDuration(200);
        flingAnimation.setRepeatMode(Animation.REVERSE);
        flingAnimation.setAnimationListener(listener);
        return flingAnimation;
    }

    @Override
    public QuickActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final QuickActionViewHolder holder = new QuickActionViewHolder(LayoutInflater.from
                (mContext).inflate(R.layout.overlay_toggle_item, parent, false));

        // Click path for both taps and downward flings: the title text is the action name passed
        // to the service. When no service instance exists, nothing happens and no event is sent.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SwipeWindowService.getInstance() != null) {
                    SwipeWindowService.getInstance().performGlobalAction(holder.title.getText()
                            .toString());
                    DrawerApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Quick Access Grid Usage")
                            .setAction("Quick Action Accessed")
                            .setLabel("Quick Action " + holder.title.getText().toString())
                            .setValue(1)
                            .build());
                }
            }
        });

        // One detector serves every cell; each created holder replaces it, and the touch listeners
        // read the field at touch time, so all cells share the latest detector and its gesture
        // state.
        mGestureListener = new GestureDetector(mContext, new GestureDetector
                .SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Releases the pressed look before clicking; the touch listener consumes every
                // event, so the click is raised here instead of by the view itself.
                lastTouchedHolder.dropZone.setPressed(false);
                Log.d("DropZoneAdapter", "[onCreateViewHolder] onSingleTapUp");
                lastTouchedHolder.itemView.performClick();
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                // Any exception thrown while handling the fling is logged, and the fling is then
                // reported as unhandled.
                try {
                    // The flung holder, as another may be touched before the animation ends.
                    final QuickActionViewHolder flungHolder = lastTouchedHolder;
                    // A fling drifting sideways by more than SWIPE_MAX_OFF_PATH is rejected before
                    // either vertical test.
                    if (Math.abs(e1.getX() - e2.getX()) > ConstantUtils.SWIPE_MAX_OFF_PATH) {
                        return false;
                    } else {
                        // downward fling
                        if (e2.getY() - e1.getY() > ConstantUtils.SWIPE_MIN_DISTANCE
                                && Math.abs(velocityY) > ConstantUtils.SWIPE_THRESHOLD_VELOCITY) {
                            // Screen y grows downward, so e2 below e1 by more than
                            // SWIPE_MIN_DISTANCE, at a vertical speed above
                            // SWIPE_THRESHOLD_VELOCITY, counts as a downward fling; its action
                            // waits for the animation to end.
                            ScaleAnimation animation = getFlingAnimation(new Animation
                                    .AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    System.out.println("It all started here");
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Runs when the animation ends, on the holder that was flung.
                                    flungHolder.flingListener.flingDown();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            DrawerApplication.tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Quick Access Grid Usage")
                                    .setAction("Quick Action Swiped")
                                    .setLabel("Quick Action swiped down")
                                    .setValue(1)
                                    .build());
                            // lastTouchedHolder still equals flungHolder at this point, so the
                            // animation runs on the flung cell's icon.
                            lastTouchedHolder.mainIconView.startAnimation(animation);
                            System.out.println("Flinged down");
                        }
                        // upward fling
                        else if (e1.getY() - e2.getY() > ConstantUtils.SWIPE_MIN_DISTANCE &&
                                Math.abs(velocityY) > ConstantUtils.SWIPE_THRESHOLD_VELOCITY) {
                            // The mirror test: e1 below e2 by the same distance and speed
                            // thresholds gives an upward fling, whose action also runs when the
                            // animation ends.
                            ScaleAnimation animation = getFlingAnimation(new Animation
                                    .AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    System.out.println("It all started here");
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    flungHolder.flingListener.flingUp();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            DrawerApplication.tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Quick Access Grid Usage")
                                    .setAction("Quick Action Swiped")
                                    .setLabel("Quick Action swiped up")
                                    .setValue(1)
                                    .build());
                            lastTouchedHolder.mainIconView.startAnimation(animation);
                            System.out.println("Flinged up");
                        }
                    }
                } catch (Exception e) {
                    Log.d("QuickActionAdapter", "[onFling] fling not handled", e);
                }
                // Always false, even after a handled fling; the touch listener does not use the
                // detector's result.
                return false;
            }
        });

        return holder;
    }

    /**
     * Left empty because every cell is filled in onViewAttachedToWindow, each time it attaches.
     */
    @Override
    public void onBindViewHolder(QuickActionViewHolder holder, int position) {

    }

    @Override
    public void onViewAttachedToWindow(final QuickActionViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getAdapterPosition();

        // The item's position is read when the view attaches; this one string drives both the
        // title and the icon.
        String actionString = mActionItems.get(position);
        // Two text items are provided here,
        //  a) Action Title - shown below icon
        //  b) Action Tag - keyword which will be used to a case operation
        // Separated by the delimiter "||" - eg actionTitle||actionTag
        String[] actionStringData = actionString.split("\\|\\|");

        // Each item needs both parts: without the delimiter the split yields one element and
        // reading the tag below throws ArrayIndexOutOfBoundsException.
        holder.title.setText(actionStringData[0]);

        holder.dropZone.getBackground().setColorFilter(Color.parseColor("#888888"),
                PorterDuff.Mode.DST_IN);

        // Touch events are fed to the gesture detector, and the drop zone mirrors the
        // pressed state.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            public float initialTouchX, initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Set before the event reaches the detector, because its tap and fling callbacks
                // act on lastTouchedHolder.
                lastTouchedHolder = holder;
                mGestureListener.onTouchEvent(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        // The drop zone button is not clickable, so its pressed state is set by
                        // hand on down and cleared on up or cancel.
                        holder.dropZone.setPressed(true);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        holder.dropZone.setPressed(false);

                        break;
                }
                // Consuming every event keeps the view's own click handling from running; clicks
                // come only through the detector's onSingleTapUp or a downward fling.
                return true;
            }
        });

        //Fling down performs the action, fling up makes it the navigation assistant button

        holder.flingListener = new OnFlingListener() {
            @Override
            public boolean flingDown() {
                // Same path as a tap: the click listener from onCreateViewHolder performs the
                // action.
                holder.itemView.performClick();
                return true;
            }

            @Override
            public boolean flingUp() {
                // The InfoAlert passed here has an empty callback, so an expiry message shows
                // nothing from this call.
                ProFeatureUtils proFeatureUtils = ProFeatureUtils.getInstance(mContext, new
                        ProFeatureUtils.InfoAlert() {
                    @Override
                    public void showExpiryMessage() {

                    }
                });
                if (proFeatureUtils.isHotspotButtonConfig()) {
                    // The grid is told its data changed, and the title is stored as the navigation
                    // assistant button; each cell compares its title with this preference on
                    // attach to pick its icon color.
                    notifyDataSetChanged();
                    DataStoreUtil.putValue(mContext.getString(R.string
                                    .pref_navigation_assistant_button),
                            holder.title.getText().toString());
                    SwipeWindowService swipeWindowService = SwipeWindowService.getInstance();
                    if (swipeWindowService != null) {
                        swipeWindowService.updateFloatingViewConfig(4);
                    }
                } else {
                    // Without the pro feature the limit alert is shown and nothing is stored.
                    Utils.showFeatureLimitAlert(mContext.getString(R.string
                                    .title_pro_feature),
                            mContext.getString(R.string.message_gesture), mContext);
                }
                return false;
            }
        };

        holder.itemView.setTag(R.string.drop_action, "DIRECT_ACTION");
        //Last app seen in the foreground, empty if none
        String lastApp = DataStoreUtil.getValue(mContext.getString(R.string.last_app_foreground), "");
        //Set the image for the button
        if (DataStoreUtil.getValue(mContext.getString(R.string.pref_navigation_assistant_button),
                mContext.getString(R.string.label_back)).equals(actionStringData[0])) {
            // The cell whose title matches the stored navigation assistant button, the back label
            // by default, gets accent-colored icons; the else branch repeats the same choice with
            // colorPrimaryDark. A last-app tag shows the last foreground app's icon only when one
            // is recorded.
            if (actionStringData[1].equals(mContext.getString(R.string.mi_last_app)) && !lastApp.equals("")) {
                AppEntity app = DBUtil.getApp(lastApp);
                // The recorded app is missing from the database, so the generic last-app icon is
                // shown and the stored name is cleared, which makes later attaches skip the
                // lookup.
                if (app == null) {
                    holder.mainIconView.setImageDrawable(Utils.getContextActionImage(mContext, actionStringData[1], Utils.getThemeColor(mContext, R.attr.colorAccent)));
                    DataStoreUtil.putValue(mContext.getString(R.string.last_app_foreground), "");
                } else {
                    Uri appUri = Utils.getAppImageURI(app, mContext);
                    // With no image URI an empty model is loaded and the app's own drawable is the
                    // placeholder; with a URI, a blank drawable holds until the image loads.
                    Glide.with(mContext)
                            .load(appUri == null ? "" : appUri)
                            .placeholder(appUri == null ?
                                    Utils.getAppImageDrawable(app, mContext) :
                                    mContext.getResources().getDrawable(R.drawable.blank))
                            .into(holder.mainIconView);
                }
            } else {
                holder.mainIconView.setImageDrawable(Utils.getContextActionImage
                        (mContext, actionStringData[1], Utils.getThemeColor(mContext, R.attr
                                .colorAccent)));
            }
        } else {
            // Same lookup as the branch above, differing only in the theme color of the fallback
            // icons.
            if (actionStringData[1].equals(mContext.getString(R.string.mi_last_app)) && !lastApp.equals("")) {
                AppEntity app = DBUtil.getApp(lastApp);
                if (app == null) {
                    holder.mainIconView.setImageDrawable(Utils.getContextActionImage(mContext, actionStringData[1], Utils.getThemeColor(mContext, R.attr.colorPrimaryDark)));
                    DataStoreUtil.putValue(mContext.getString(R.string.last_app_foreground), "");
                } else {
                    Uri appUri = Utils.getAppImageURI(app, mContext);
                    Glide.with(mContext)
                            .load(appUri == null ? "" : appUri)
                            .placeholder(appUri == null ?
                                    Utils.getAppImageDrawable(app, mContext) :
                                    mContext.getResources().getDrawable(R.drawable.blank))
                            .into(holder.mainIconView);
                }
            } else {
                holder.mainIconView.setImageDrawable(Utils.getContextActionImage(mContext,
                        actionStringData[1], Utils
                                .getThemeColor(mContext, R.attr.colorPrimaryDark)));
            }
        }
        // Listed once, on its first attach; a view that reattaches is already in the list.
        if (!buttonViews.contains(holder.itemView)) buttonViews.add(holder.itemView);

        // Runs last, after the cell is filled, so the entrance animation plays on its final
        // content.
        animateHolder(holder);
    }

    @Override
    public int getItemCount() {
        return mActionItems.size();
    }

    /**
     * Must be called before any cell animates, as setAnimation divides by this value and a zero
     * throws ArithmeticException.
     */
    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public class QuickActionViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView mainIconView;
        public Button dropZone;
        public String tag;
        public OnFlingListener flingListener;

        /**
         * Both child views are made non-clickable so touches stay with the item view, whose touch
         * listener drives taps and flings.
         */
        public QuickActionViewHolder(View item) {
            super(item);

            title = (TextView) item.findViewById(R.id.drop_zone_label);
            title.setClickable(false);
            title.setTextIsSelectable(false);

            dropZone = (Button) item.findViewById(R.id.drop_zone);
            dropZone.setClickable(false);
            mainIconView = (ImageView) item.findViewById(R.id.iconView);

            // The drop zone gets the icon font but empty text; this adapter shows its icons
            // through mainIconView.
            dropZone.setTypeface(DrawerApplication.MATERIAL_ICONS);
            dropZone.setText("");
        }
    }
}
