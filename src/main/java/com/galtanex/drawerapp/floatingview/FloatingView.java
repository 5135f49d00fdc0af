/*
 * Turns a window-manager overlay into a gesture surface: a top hotspot section and an optional
 * bottom button section. Raw touches become double taps, delayed single taps, horizontal swipes,
 * vertical flings and a long-press drag, all reported to gestureActionListener. dispatchTouchEvent
 * schedules LongPressHandler, which calls onLongClick, widens the window around the touch and
 * starts FloatingAnimationHandler's 17 ms loop that drags the window after the finger; on release
 * moveToEdge animates x back to a side, and MoveEdgeHideListener collapses the children on
 * arrival. mParams is shared by the view, both handlers and the animator listeners, and each
 * change takes effect only through updateViewLayout. Touches are ignored until onPreDraw has
 * docked the window, and methods using buttonImage need addButton to have run.
 */
package com.galtanex.drawerapp.floatingview;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.entity.AppEntity;
import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.SystemInformationUtil;
import com.galtanex.drawerapp.utility.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FloatingView extends RelativeLayout implements ViewTreeObserver.OnPreDrawListener {

    /**
     * Multiplied by density on every ACTION_DOWN; at density 2 it gives 16 px, inside which a
     * gesture stays a tap or long press.
     */
    private static final float MOVE_THRESHOLD_DP = 8;
    private static final float SCALE_NORMAL = 1.0f;
    /**
     * Applied on ACTION_DOWN and restored to SCALE_NORMAL on release through setScale.
     */
    private static final float SCALE_PRESSED = 0.96f;
    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();

    /**
     * A down whose downTime is at most this many ms after the last recorded down counts as a
     * double tap, except on the button section.
     */
    private static final long MILLIS_FOR_DOUBLE_TAP = 300L;
    /**
     * Used only in moveToEdge(float, float), where it multiplies the horizontal velocity to
     * project how far the window would travel.
     */
    private static final float SIDE_CHANGE_THRESHOLD_MILLIS = 0.75F;

    private static final long MOVE_TO_EDGE_DURATION = 450L;
    /**
     * Base overshoot tension; the velocity-based variant clamps its tension to at least this value
     * and at most 4.
     */
    private static final float MOVE_TO_EDGE_OVERSHOOT_TENSION = 1.25F;

    /**
     * Animation states held by FloatingAnimationHandler: NORMAL eases the window toward the touch,
     * INTERSECTING toward a target point, and FINISHING has no branch there, so the loop stops.
     */
    static final int STATE_NORMAL = 0;
    static final int STATE_INTERSECTING = 1;
    static final int STATE_FINISHING = 2;

    /**
     * False until onPreDraw docks the window; while false, dispatchTouchEvent swallows every event
     * and does nothing.
     */
    private boolean mIsDraggable;
    final WindowManager mWindowManager;
    private ImageView buttonImage;
    /**
     * The window's layout params, written by this view, both handlers and the edge animator
     * listeners.
     */
    final WindowManager.LayoutParams mParams;
    private final DisplayMetrics mMetrics;
    /**
     * Collapsed window width; hideViewChildren restores it, and changeButtonParams centres the
     * icon within it.
     */
    private int savedWidth;
    private final int mAccentColor;
    /**
     * Range 0 to 255; shapes take it directly, and the icon gets it divided by 255.
     */
    private int backgroundAlpha;
    private final int mRadius;
    /**
     * Every drawable made by setBackground: showViewChildren sets them to alpha 0 and
     * hideViewChildren restores backgroundAlpha.
     */
    private List <Drawable> bgShapeList;
    /**
     * The hotspot and button sections, whose widths applyNewWidth rewrites.
     */
    private List <RelativeLayout> childRelativeLayoutList;
    private float moveThreshold;
    /**
     * Set by the first move past moveThreshold without a long press; swipe and fling detection
     * only run while it is true.
     */
    private boolean mIsMoveAccept;
    /**
     * Set by onLongClick from LongPressHandler; cleared on release and whenever an accepted move
     * arrives.
     */
    private boolean mIsLongPressed;
    /**
     * Raw screen position at ACTION_DOWN; the offsets that decide swipes and flings are measured
     * from it.
     */
    private float mScreenTouchDownX;
    private float mScreenTouchDownY;
    /**
     * Latest raw touch position, refreshed on every dispatched event.
     */
    private float mScreenTouchX;
    private float mScreenTouchY;
    /**
     * View-local touch point at ACTION_DOWN; raw minus local gives the window origin in
     * getXByTouch and getYByTouch.
     */
    private float mLocalTouchX;
    private float mLocalTouchY;
    /**
     * Chooses the dock x: mPositionLimitRect.right when true, left otherwise.
     */
    private boolean mIsOnRight;
    /**
     * Dock y used by moveToConfiguredEdge; moveToEdge rewrites it except while intersecting.
     */
    private int mVerticalOffset;
    /**
     * How far past each screen side the docked window may sit, widening mPositionLimitRect on both
     * ends.
     */
    private int mOverMargin;
    private final Context mContext;
    private final FloatingAnimationHandler mAnimationHandler;
    private final LongPressHandler mLongPressHandler;
    private ValueAnimator mMoveEdgeAnimator;
    private final TimeInterpolator mMoveEdgeInterpolator;
    private View.OnTouchListener mOnTouchListener;
    /**
     * Top margin last given to the expanded children; the intersecting animation subtracts it so
     * the dragged child, not the window top, centres on the target.
     */
    private int childStartY;
    /**
     * Height of the bottom button section; the hotspot takes the window height minus this and 1
     * dp.
     */
    private int buttonHeight;
    private String buttonText;
    private float mShape;
    /**
     * Bounds for the window's x in the NORMAL animation: one window width beyond either screen
     * side.
     */
    private final Rect mMoveLimitRect;
    /**
     * Dock bounds: left and right are the two dock x values, and bottom is the screen height minus
     * the status bar.
     */
    private final Rect mPositionLimitRect;
    private final int mStatusBarHeight;
    /**
     * Called without null checks on taps, swipes, flings and releases, so it must be set before
     * the view receives touches.
     */
    FloatingViewListener gestureActionListener;
    /**
     * downTime of the last down that was not a double tap, 0 before the first; moves and releases
     * from other gestures are ignored by comparing against it.
     */
    private long mTouchDownTime;
    private VelocityTracker mVelocityTracker;
    /**
     * 30 dp in pixels, reset on each down: horizontal travel past it starts a swipe, vertical
     * travel past twice it with little horizontal travel is a fling.
     */
    private float mIgnoreFlingMovement;
    public static String BUTTON_TAG = "button";
    public static String HOTSPOT_TAG = "hotspot";
    public static String LONG_PRESS_ICON_TAG = "long_press_icon";
    /**
     * Started on a non-button tap release; a double tap cancels it so the first tap is not also
     * reported as a single tap.
     */
    private CountDownTimer singleTapTimer;
    FloatingView(Context context, int alpha, int width, int height, int accentColor,
                 int buttonHeight, String buttonText) {
        super(context);
        mContext = context;

        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        mMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(mMetrics);
        savedWidth = width;
        mParams.width = width;
        mParams.height = height;
        mParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        // Not focusable and not touch-modal so outside touches reach the windows below; no-limits
        // lets the window sit partly off-screen, as the negative over-margin x requires.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mParams.format = PixelFormat.TRANSLUCENT;
        mAccentColor = accentColor;
        backgroundAlpha = alpha;

        mRadius = Utils.DPToPixels(mContext, 20);

        bgShapeList = new ArrayList<>();
        childRelativeLayoutList = new ArrayList<>();

        // With top-left gravity, mParams.x and y are plain offsets from the screen's top-left
        // corner.
        mParams.gravity = Gravity.TOP | Gravity.LEFT;

        mAnimationHandler = new FloatingAnimationHandler(this, mMetrics);
        mLongPressHandler = new LongPressHandler(this);
        mMoveEdgeInterpolator = new OvershootInterpolator(MOVE_TO_EDGE_OVERSHOOT_TENSION);
        this.buttonHeight=buttonHeight;
        this.buttonText=buttonText;

        mMoveLimitRect = new Rect();
        mPositionLimitRect = new Rect();
        mStatusBarHeight = Utils.getStatusBarHeight(mContext);

        // The first pre-draw comes after measurement, so onPreDraw can use getMeasuredHeight; it
        // removes itself and runs once.
        getViewTreeObserver().addOnPreDrawListener(this);


    }

    public void setButtonHeight(int buttonHeight){
        this.buttonHeight=buttonHeight;
    }

    /**
     * For the last-app action, when a last foreground package is stored, the icon is that app's
     * image and buttonText is not changed; otherwise the text is stored and drawn as an action
     * image. Requires buttonImage from addButton.
     */
    public void setButtonText(String newString){

        System.out.println("NEWSTRING: "+newString);
        String lastApp = DataStoreUtil.getValue(mContext.getString(R.string.last_app_foreground), "");

        if(newString.equals(mContext.getString(R.string.mi_last_app))&&!lastApp.equals("")) {
            System.out.println("lastApp::" + lastApp);
            try {
                AppEntity appEntity = DBUtil.getApp(lastApp);
                Uri currentUri = Utils.getAppImageURI(appEntity, mContext);
                // Without a URI, Glide is given an empty model and the app's own drawable as
                // placeholder; with one, a blank placeholder shows until the image loads.
                Glide.with(mContext)
                        .load((currentUri == null) ? "" : currentUri)
                        .placeholder((currentUri == null) ? Utils.getAppImageDrawable(appEntity, mContext) : mContext.getResources().getDrawable(R.drawable.blank)).into(buttonImage);

            }catch( Exception e){
                // Any failure in the lookup or load falls back to the action image for the current
                // buttonText.
                buttonImage.setImageDrawable(Utils.getContextSquareActionImage(mContext, buttonText, 0));
            }

            buttonImage.setVisibility(VISIBLE);
        } else{
            buttonText=newString;

            buttonImage.setImageDrawable(Utils.getContextSquareActionImage(mContext, buttonText, 0));
        }
    }

    /**
     * shapeType 0 selects the up shape, and any other value selects the down shape. Every call
     * adds to bgShapeList, so later alpha changes reach each shape.
     */
    public void setBackground(View child, int shapeType){
        Drawable shape;
        if(shapeType == 0) {
            shape =mContext.getResources().getDrawable(R.drawable.hotspot_up);

        } else{
            shape =mContext.getResources().getDrawable(R.drawable.hotspot_down);
        }

        // SRC_IN tints the shape's drawn pixels with the accent colour while keeping its outline.
        shape.setColorFilter(mAccentColor, PorterDuff.Mode.SRC_IN);
        shape.setAlpha(backgroundAlpha);

        bgShapeList.add(shape);

        child.setPadding(0, 0, 0, 0);
        child.setBackground(shape);
    }

    /**
     * Example: window height 400 px, buttonHeight 100, density 2 gives a hotspot 400 - 100 - 2 =
     * 298 px high. With the long-press feature off, no button is built and the hotspot is given
     * the down shape on top, while both shapes stay in bgShapeList.
     */
    public void addHotspotView(boolean isLongPressFeatureOn){

        RelativeLayout hotspotSection= new RelativeLayout(mContext);
        hotspotSection.setId(R.id.hotspot_section);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mParams.width,
                mParams.height-buttonHeight- Utils.DPToPixels(mContext, 1));
        params.setMargins(0, 0, 0, 0);

        System.out.println(mParams.width+"--width");
        System.out.println(mParams.height+"--height");
        System.out.println(backgroundAlpha+"--alpha");
        System.out.println(buttonHeight+"--buttonHeight");

        // Top alignment here and bottom alignment for the button stack the two sections inside the
        // window.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        hotspotSection.setTag(HOTSPOT_TAG);

        setBackground(hotspotSection,0);
        addView(hotspotSection,params);
        childRelativeLayoutList.add(hotspotSection);

        if(isLongPressFeatureOn)
            addButton(mParams.width,buttonHeight);
        else
            setBackground(hotspotSection, -1);

    }
    /**
     * Both changeButtonParams calls run before the new image is laid out, so its width reads 0 and
     * the 16 dp estimate sets the left margin.
     */
    public void addButton(int width, int height){
        RelativeLayout buttonSection= new RelativeLayout(mContext);
        buttonSection.setId(R.id.button_section);
        buttonSection.setTag(BUTTON_TAG);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.setMargins(0, 0, 0, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(buttonSection,params);
        setBackground(buttonSection,1);

        buttonImage = new ImageView(mContext);
        buttonImage.setAlpha(backgroundAlpha / 255f);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(Utils.DPToPixels(mContext, 24),
                Utils.DPToPixels(mContext, 24));

        buttonParams=changeButtonParams(buttonParams);
        String lastApp = DataStoreUtil.getValue(mContext.getString(R.string.last_app_foreground), "");
        if(buttonText.equals(mContext.getString(R.string.mi_last_app))&&!lastApp.equals("")){
            try {

                AppEntity appEntity = DBUtil.getApp(lastApp);
                Uri currentUri = Utils.getAppImageURI(appEntity, mContext);
                Glide.with(mContext)
                        .load((currentUri == null) ? "" : currentUri)
                        .placeholder((currentUri == null) ? Utils.getAppImageDrawable(appEntity, mContext) : mContext.getResources().getDrawable(R.drawable.blank)).into(buttonImage);
            }catch( Exception e){
                buttonImage.setImageDrawable(Utils.getContextSquareActionImage(mContext, buttonText, 0));
            }
        } else
            buttonImage.setImageDrawable(Utils.getContextSquareActionImage(mContext, buttonText, 0));

        buttonSection.addView(buttonImage, buttonParams);


        buttonParams=changeButtonParams(buttonParams);
        buttonImage.setLayoutParams(buttonParams);
        childRelativeLayoutList.add(buttonSection);



    }

    /**
     * Updates every stored shape and the icon; needs buttonImage, so addButton must have run.
     */
    public void applyNewAlpha(int alpha) {
        this.backgroundAlpha = alpha;
        for(Drawable shape: bgShapeList) {
            shape.setAlpha(alpha);
        }
        buttonImage.setAlpha(alpha/255f);
    }

    /**
     * Only the sections change here; the window itself takes the new width on the next
     * hideViewChildren, and the icon margin is recomputed because it centres within savedWidth.
     */
    public void applyNewWidth(int newWidth){
        savedWidth=newWidth;
        for(RelativeLayout layout: childRelativeLayoutList) {
            layout.getLayoutParams().width = newWidth;
        }
        buttonImage.setLayoutParams(changeButtonParams((RelativeLayout.LayoutParams)buttonImage.getLayoutParams()));
    }

    /**
     * Also recomputes section heights from the current buttonHeight, which setButtonHeight alone
     * does not; the params are edited in place without a layout request.
     */
    public void setVerticalOffset(int verticalOffset){
        mVerticalOffset = verticalOffset;

        RelativeLayout hotspotSection = (RelativeLayout)findViewById(R.id.hotspot_section);
        RelativeLayout buttonSection = (RelativeLayout)findViewById(R.id.button_section);
        if(hotspotSection!=null) {
            System.out.println(buttonHeight+">>>>>>>>>>>>>:::");
            LayoutParams params = (LayoutParams) hotspotSection.getLayoutParams();
            params.height =mParams.height-buttonHeight- Utils.DPToPixels(mContext, 1);
        }
        if(buttonSection!=null) {
            System.out.println(buttonHeight+">>>>>>>>>>>>>:::");
            LayoutParams params = (LayoutParams) buttonSection.getLayoutParams();
            params.height = buttonHeight;
        }
    }

    public void setIsOnRight(boolean isOnRight){
        mIsOnRight = isOnRight;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Size changes alter the measured clip size that the limit rects depend on.
        updateViewLayout();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateViewLayout();
    }

    /**
     * Undoes showViewChildren: sections visible, other children invisible, window back to
     * savedWidth. Docked right and not stayPut, x moves by the width difference so the right edge
     * stays put, e.g. x 400, width 600 to 100 gives x 900. Only the first loop pass shifts, as
     * later passes see oldWidth already equal to savedWidth. Each child needs a non-null tag.
     */
    public void hideViewChildren(boolean stayPut) {
        Log.i("FloatingView", "All child hidden");
        for (int childID = 0; childID < getChildCount(); childID++) {
            View child = getChildAt(childID);
            if(!child.getTag().equals(HOTSPOT_TAG) && !child.getTag().equals(BUTTON_TAG)){
                child.setVisibility(INVISIBLE);
            } else
            child.setVisibility(VISIBLE);
            int oldWidth = mParams.width;
            mParams.width = savedWidth;
            if (!stayPut && mIsOnRight) {
                mParams.x = mParams.x + oldWidth - savedWidth;
            }
            mWindowManager.updateViewLayout(this, mParams);
        }

        for(Drawable shape: bgShapeList) {
            shape.setAlpha(backgroundAlpha);
        }
    }

    /**
     * Places the DRAG_VIEW_SIZE box centred on the finger, in window coordinates. Below 0 it
     * clamps to 0; past the bottom the subtraction lands on height minus size, e.g. height 500,
     * size 100, margin 450 gives 450 - (100 - 50) = 400.
     */
    public int getChildTopOffset(){
        int topMargin = (int)(mScreenTouchY-mParams.y-mStatusBarHeight-FloatingViewManager.DRAG_VIEW_SIZE/2);
        if (topMargin < 0) {
            topMargin = 0;
        } else if (topMargin > getMeasuredHeight() - FloatingViewManager.DRAG_VIEW_SIZE) {
            topMargin -= FloatingViewManager.DRAG_VIEW_SIZE - (getMeasuredHeight() - topMargin);
        }
        childStartY=topMargin;
        return topMargin;
    }

    /**
     * Expands the window: section backgrounds go transparent and sections hidden, every other
     * child shown at the finger's height. The window widens to the child's width and centres on
     * the touch, e.g. x 0, local touch 40, width 600 gives x = 0 - 300 + 40 = -260.
     */
    public void showViewChildren() {
        Log.i("FloatingView", "All child shown");

        for(Drawable shape: bgShapeList) {
                shape.setAlpha(0);
        }
        for (int childID = 0; childID < getChildCount(); childID++) {
            View child = getChildAt(childID);
            if(child.getTag().equals(BUTTON_TAG) || child.getTag().equals(HOTSPOT_TAG)) {
                child.setVisibility(INVISIBLE);
            } else {
                child.setVisibility(VISIBLE);
                LayoutParams params = (LayoutParams) child.getLayoutParams();

                params.topMargin = getChildTopOffset();
                mParams.x = (int)(mParams.x - (params.width / 2) + mLocalTouchX);
                mParams.width=params.width;
                mWindowManager.updateViewLayout(this, mParams);
                child.setLayoutParams(params);
            }

        }
    }


    public void removeAllChild(){
        // Iterate backwards so removals do not shift the children still to visit
        for(int i=getChildCount()-1;i>=0;i--){
            View child = getChildAt(i);
            removeViewInLayout(child);
        }

    }


    /**
     * mPositionLimitRect is filled by onSizeChanged during layout, which precedes pre-draw, so the
     * dock position below is valid; returning true lets this draw go ahead.
     */
    @Override
    public boolean onPreDraw() {
        getViewTreeObserver().removeOnPreDrawListener(this);

        mParams.x = 0;
        mParams.y = mMetrics.heightPixels-mStatusBarHeight-getMeasuredHeight();
        System.out.println("Param.Y: " + mParams.y);
        mWindowManager.updateViewLayout(this, mParams);

        mIsDraggable = true;
        // Overwrites the bottom-left placement above with the configured side and mVerticalOffset.
        moveToConfiguredEdge();

        return true;
    }

    /**
     * Also runs on every setVisibility call, so any visibility change redocks the window.
     */
    private void moveToConfiguredEdge() {
        mParams.x = mIsOnRight ? mPositionLimitRect.right : mPositionLimitRect.left;
        mParams.y = mVerticalOffset;
        System.out.println("width :"+mParams.width);
        mWindowManager.updateViewLayout(this, mParams);
    }

    /**
     * Cancels a running edge animation, refreshes display metrics and rebuilds both limit rects.
     * The snapshot taken before refreshing reveals a rotation: then x snaps to the nearer side and
     * y is scaled to the new limit height, e.g. y 600, height 1800 to 1000 gives (int)(333.3 +
     * 0.5) = 333, then clamped.
     */
    private void updateViewLayout() {
        cancelAnimation();

        final int currentWidth = mMetrics.widthPixels;
        final int currentHeight = mMetrics.heightPixels;
        final int oldLimitHeight = mPositionLimitRect.height();

        mWindowManager.getDefaultDisplay().getMetrics(mMetrics);

        final int clipWidth = getMeasuredWidth();
        final int clipHeight = getMeasuredHeight();
        System.out.println(clipHeight+"height");
        System.out.println(clipWidth+"width");

        final int rotatedWidth = mMetrics.widthPixels;
        final int rotatedHeight = mMetrics.heightPixels;

        mPositionLimitRect.set(-mOverMargin, 0, rotatedWidth - clipWidth + mOverMargin, mMetrics.heightPixels - mStatusBarHeight);
        mMoveLimitRect.set(-clipWidth, -clipHeight*2, rotatedWidth + clipWidth, clipHeight + rotatedHeight);
        System.out.println("mPositionLimitRect.bottom1: "+mPositionLimitRect.top);

        if (currentWidth != rotatedWidth || currentHeight != rotatedHeight) {
            if (mParams.x > (rotatedWidth - clipWidth) / 2) {
                mParams.x = mPositionLimitRect.right;
            } else {
                mParams.x = mPositionLimitRect.left;
            }

            final int layoutY = (int) ((float)(mParams.y * mPositionLimitRect.height()) / oldLimitHeight + 0.5f);
            mParams.y = Math.min(Math.max(mPositionLimitRect.top, layoutY), mPositionLimitRect.bottom);
            mWindowManager.updateViewLayout(this, mParams);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping listeners stops a still-running animator from pushing layout updates for a
        // detached view.
        if (mMoveEdgeAnimator != null) {
            mMoveEdgeAnimator.removeAllUpdateListeners();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Tag of the section under the finger at the last down; a down that hits no child keeps the
     * previous value, and HOTSPOT_TAG is used only when none was ever set.
     */
    String currentViewTag;
    /**
     * Gesture codes: 0 none yet, 1 horizontal swipe (latched), 2 fling up, 3 fling down, 4 double
     * tap. Any non-zero code blocks later fling detection and the single tap, and 4 also blocks
     * the long press.
     */
    private int mFlingAction = 0;
    private boolean viewExist = true;


    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        if (!mIsDraggable) {
            return true;
        }

        mScreenTouchX = event.getRawX();
        mScreenTouchY = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mFlingAction = 0;

                mIgnoreFlingMovement = Utils.DPToPixels(mContext, 30);

                final int[] xy = new int[2];

                // Strict hit test in screen coordinates; the long-press icon is skipped so it
                // never becomes currentViewTag.
                for (int childID = 0; childID < getChildCount(); childID++) {
                    final View child = getChildAt(childID);
                    if (child.getTag().equals(LONG_PRESS_ICON_TAG))
                        continue;
                    child.getLocationOnScreen(xy);
                    if (mScreenTouchX > xy[0] && mScreenTouchX < xy[0] + child.getWidth() &&
                            mScreenTouchY > xy[1] && mScreenTouchY < xy[1] + child.getHeight()) {
                        currentViewTag = (String) child.getTag();

                    }
                }

                if (currentViewTag == null) {
                    currentViewTag = HOTSPOT_TAG;
                }

                moveThreshold = MOVE_THRESHOLD_DP * mMetrics.density;
                cancelAnimation();

                mScreenTouchDownX = mScreenTouchX;
                mScreenTouchDownY = mScreenTouchY;
                mLocalTouchX = event.getX();
                mLocalTouchY = event.getY();
                mIsMoveAccept = false;
                setScale(SCALE_PRESSED);
                System.out.println("removeMessages0");
                mLongPressHandler.removeMessages(LongPressHandler.LONG_PRESSED);
                // new Message() leaves what at 0, which is LONG_PRESSED, so the removeMessages calls
                // match it. m.obj holds a copy of this event for redispatch, as the framework
                // recycles the event.
                Message m = new Message();
                m.arg1 = LongPressHandler.LONG_PRESSED;
                m.obj = MotionEvent.obtain(event);

                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                } else {
                    mVelocityTracker.clear();
                }
                mVelocityTracker.addMovement(event);

                // On a double tap no long press is scheduled and mTouchDownTime keeps the earlier
                // down, so moves and the release of this second gesture fail the downTime check
                // below.
                if (mTouchDownTime != 0 &&
                        (event.getDownTime() - mTouchDownTime) <= MILLIS_FOR_DOUBLE_TAP &&
                    !currentViewTag.equals(BUTTON_TAG)) {
                    gestureActionListener.onDoubleTap(currentViewTag);
                    if (singleTapTimer != null) {
                        singleTapTimer.cancel();
                    }
                    mFlingAction = 4;
                }else {
                    System.out.println("sendMessageDelayed");
                    mLongPressHandler.sendMessageDelayed(m, LONG_PRESS_TIMEOUT);
                    mTouchDownTime = event.getDownTime();
                }

                break;
            }
            case MotionEvent.ACTION_MOVE: {

                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                } else {
                    mVelocityTracker.addMovement(event);
                }
                // Units of 1000 give pixels per second.
                mVelocityTracker.computeCurrentVelocity(1000);
                if (mIsMoveAccept) {
                    System.out.println("removeMessages1");
                    mLongPressHandler.removeMessages(LongPressHandler.LONG_PRESSED);
                    mIsLongPressed = false;
                    mAnimationHandler.updateTouchPosition(getXByTouch(), getYByTouch());
                    float dx=event.getRawX() - mScreenTouchDownX;
                    float dy=event.getRawY() - mScreenTouchDownY;

                    // At density 2, more than 60 px sideways starts a swipe reported on every
                    // later move and hides the view; more than 120 px vertically with under 60 px
                    // sideways reports one fling, 3 when moving down and 2 when up.
                    if ((mFlingAction == 0 && Math.abs(dx) > mIgnoreFlingMovement)
                            || mFlingAction == 1) {
                        mFlingAction = 1;
                        setVisibility(INVISIBLE);
                        gestureActionListener.onSwipeActive(currentViewTag, event);
                    } else if (mFlingAction == 0 && Math.abs(dy) > mIgnoreFlingMovement*2
                            && Math.abs(dx) <mIgnoreFlingMovement) {
                        if(dy>0)
                            mFlingAction = 3;
                        else
                            mFlingAction = 2;
                        gestureActionListener.onFlingGesture(currentViewTag, mFlingAction);
                    }
                }

                // Skips moves from a gesture other than the recorded one, and small moves before a
                // long press or accepted move.
                if ((mTouchDownTime != event.getDownTime()) || (!mIsLongPressed && !mIsMoveAccept &&
                        Math.abs(mScreenTouchX - mScreenTouchDownX) < moveThreshold &&
                        Math.abs(mScreenTouchY - mScreenTouchDownY) < moveThreshold)) {
                    return true;
                }

                if (mIsLongPressed) {
                    System.out.println((mScreenTouchDownY - (float) mStatusBarHeight - mParams.y) + " stats");
                    System.out.println(FloatingViewManager.DRAG_VIEW_SIZE / 2 + " stats");
                    // The window follows the finger horizontally so the finger stays at the centre
                    // of the DRAG_VIEW_SIZE box.
                    mAnimationHandler.updateTouchPosition(
                            mScreenTouchX-FloatingViewManager.DRAG_VIEW_SIZE/2,
                            getYByTouch());
                    System.out.println("===long pressed the floating button");

                } else {
                    // The first move past the threshold only accepts movement; swipe and fling
                    // checks start with the next move.
                    mIsMoveAccept = true;
                    System.out.println("===move aceptable with long pressed");
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                Log.d("FloatingView", "[HOTSPOT] TOUCH_UP or TOUCH_CANCEL");
                // Snapshot of the long-press flag taken before it is cleared below.
                boolean isMoved =  mIsLongPressed;

                // A release with no move, long press or gesture code is a tap: the button reports
                // at once, other sections wait 500 ms so a following down can turn it into a
                // double tap.
                if(!mIsMoveAccept && !mIsLongPressed &&  mFlingAction == 0){

                    if(currentViewTag.equals(BUTTON_TAG)){
                        gestureActionListener.onSingleTap(currentViewTag);
                    } else{
                        singleTapTimer = new SingleTapTimer(this, 500,500);
                        singleTapTimer.start();
                    }


                }

                System.out.println("removeMessages2");
                mLongPressHandler.removeMessages(LongPressHandler.LONG_PRESSED);
                // The long-press message is already cancelled above, so a release from an ignored
                // gesture can stop here.
                if (mTouchDownTime != event.getDownTime()) {
                    return true;
                }

                mAnimationHandler.removeMessages(FloatingAnimationHandler.ANIMATION_IN_TOUCH);
                setScale(SCALE_NORMAL);
                // After a drag, the release velocity is recorded and moveToEdge(true) animates the
                // window to the nearer side.
                if (mIsLongPressed) {
                    mVelocityTracker.addMovement(event);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    moveToEdge(true);
                } else {
                    // Otherwise the window redocks and collapses; a swipe restores visibility and
                    // reports its end, and a plain release clicks every child.
                    moveToConfiguredEdge();
                    hideViewChildren(false);
                    if (mIsMoveAccept) {
                        setVisibility(VISIBLE);
                         mVelocityTracker.addMovement(event);
                         mVelocityTracker.computeCurrentVelocity(1000);
                         gestureActionListener.onSwipeEnd(currentViewTag, event);

                    } else  if (!isMoved) {
                        for (int childID = 0, childCount = getChildCount(); childID < childCount; childID++) {
                            getChildAt(childID).performClick();

                        }

                    }

                }

                mIsLongPressed = false;


                   mVelocityTracker.recycle();

                if (SystemInformationUtil.SDK >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mVelocityTracker = null;
                }

                break;
            }
        }

        // The outside listener sees every event after internal handling, once the view is
        // draggable.
        if (mOnTouchListener != null) {
            mOnTouchListener.onTouch(this, event);
        }

        return true;
    }

    /**
     * Runs from LongPressHandler when the long-press delay passes without cancellation.
     */
    private void onLongClick() {
        mIsLongPressed = true;
        showViewChildren();

        for (int childID = 0, childCount = getChildCount(); childID < childCount; childID++) {
            getChildAt(childID).performLongClick();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        moveToConfiguredEdge();
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        mOnTouchListener = l;
    }

    /**
     * Keeps the current side only if both the window x and the projected x are on it. Example:
     * docked right, centre 400, x 500, velocity -200 px/s projects 500 - 150 = 350, so the window
     * moves left. Tension is |v| / 3000 * 2 clamped to 1.25..4, so 4500 px/s gives 3.
     */
    private void moveToEdge(float velocityX, float velocityY) {
        final int currentX = getXByTouch();
        final int windowCenterX = (mMetrics.widthPixels - getWidth()) / 2;

        final int expectedmoveXDistance = (int) (velocityX * SIDE_CHANGE_THRESHOLD_MILLIS);
        boolean isOnRight = mIsOnRight;
        if (isOnRight) {
            if (currentX >= windowCenterX && (expectedmoveXDistance + currentX) >= windowCenterX) {
                isOnRight = true;
            } else {
                isOnRight = false;
            }
        } else {
            if (currentX <= windowCenterX && (expectedmoveXDistance + currentX) <= windowCenterX) {
                isOnRight = false;
            } else {
                isOnRight = true;
            }
        }

        final int goalPositionX = isOnRight ? mPositionLimitRect.right : mPositionLimitRect.left;

        mIsOnRight = isOnRight;

        mMoveEdgeAnimator = ValueAnimator.ofInt(currentX, goalPositionX);
        mMoveEdgeAnimator.addUpdateListener(new MoveEdgeUpdateListener(this));
        mMoveEdgeAnimator.setDuration(MOVE_TO_EDGE_DURATION);
        mMoveEdgeAnimator.setInterpolator(new OvershootInterpolator(Math.min(Math.max((Math.abs(velocityX) / 3000F) * 2, MOVE_TO_EDGE_OVERSHOOT_TENSION), 4)));
        mMoveEdgeAnimator.start();

        mLocalTouchX = 0f;
        mLocalTouchY = 0f;
        mScreenTouchDownX = 0f;
        mScreenTouchDownY = 0f;
        mIsMoveAccept = false;
    }


    /**
     * Centres the icon in the section minus a 22 dp strip, which sits on the right when docked
     * right and on the left otherwise. Example: savedWidth 100, density 2, icon 32 px: right gives
     * (100 - 44 - 32) / 2 = 12, left gives 44 + 12 = 56.
     */
    private RelativeLayout.LayoutParams changeButtonParams(RelativeLayout.LayoutParams buttonParams){
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        System.out.println("mIsOnRight"+mIsOnRight);
        int width=0;
        if(buttonImage.getWidth()==0){
            width=Utils.DPToPixels(mContext,16);
        } else{
            width=buttonImage.getWidth();
        }
        if(mIsOnRight) {
            buttonParams.leftMargin = ((savedWidth - Utils.DPToPixels(mContext, 22) - width)/ 2 );

        } else{
            buttonParams.leftMargin =(Utils.DPToPixels(mContext, 22) + (savedWidth - Utils.DPToPixels(mContext, 22) - width) /2);
        }
        buttonImage.setPadding(0,0,0,0);
        return buttonParams;
    }
    /**
     * y is clamped so the whole window stays inside the dock bounds, and the side is chosen by
     * comparing window x with the screen centre. Outside INTERSECTING the side and y become the
     * new dock configuration; while intersecting, y reverts to the saved offset and mIsOnRight
     * keeps its old value. The touch state is reset at the end.
     */
    private void moveToEdge(boolean accelerate) {
        final int rawX = getXByTouch();
        int rawY = getYByTouch();
        if (rawY < mPositionLimitRect.top) {
            rawY = mPositionLimitRect.top;
        } else if (rawY + getHeight() > mPositionLimitRect.bottom) {
            rawY = mPositionLimitRect.bottom - getHeight();
        }
        final boolean shouldBeOnRight = rawX > (mMetrics.widthPixels - getWidth()) / 2;
        final int goalX = shouldBeOnRight ? mPositionLimitRect.right : mPositionLimitRect.left;

        if (getState() != STATE_INTERSECTING) {
            mIsOnRight = shouldBeOnRight;
            mVerticalOffset = rawY;

        } else {
            rawY = mVerticalOffset;
        }

        // Without the long-press button there is no button image to move.
        if (buttonImage != null) {
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) buttonImage.getLayoutParams();
            buttonParams=changeButtonParams(buttonParams);


            buttonImage.setLayoutParams(buttonParams);
        }
        gestureActionListener.onUpdatePosition(currentViewTag, rawY, mIsOnRight);

        // Animated: y jumps now, x slides with overshoot, and MoveEdgeHideListener collapses the
        // children on arrival; otherwise the window moves only if its position changed.
        if (accelerate) {
            mParams.y = rawY;
            mMoveEdgeAnimator = ValueAnimator.ofInt(rawX, goalX);
            mMoveEdgeAnimator.addUpdateListener(new MoveEdgeHideListener(this, goalX));
            mMoveEdgeAnimator.setDuration(MOVE_TO_EDGE_DURATION);
            mMoveEdgeAnimator.setInterpolator(mMoveEdgeInterpolator);
            mMoveEdgeAnimator.start();

        } else if (mParams.x != goalX || mParams.y != rawY) {
            mParams.x = goalX;
            mParams.y = rawY;
            mWindowManager.updateViewLayout(this, mParams);

        }
        mLocalTouchX = 0f;
        mLocalTouchY = 0f;
        mScreenTouchDownX = 0f;
        mScreenTouchDownY = 0f;
        mIsMoveAccept = false;


    }

    /**
     * Only a started animator is cancelled and dropped; one that was created but not started is
     * kept.
     */
    private void cancelAnimation() {
        if (mMoveEdgeAnimator != null) {
            if (mMoveEdgeAnimator.isStarted()) {
                mMoveEdgeAnimator.cancel();
                mMoveEdgeAnimator = null;
            }
        }
    }

    private void setScale(float scale) {
        // On KitKat and older each child is scaled; on newer releases the whole view is scaled.
        if (SystemInformationUtil.SDK <= Build.VERSION_CODES.KITKAT) {
            for (int childID = 0, childCount = getChildCount(); childID < childCount; childID++) {
                View child = getChildAt(childID);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
        } else {
            setScaleX(scale);
            setScaleY(scale);
        }
    }

    void setDraggable(boolean draggable) {
        mIsDraggable = draggable;
    }

    float getShape() {
        return mShape;
    }

    void setShape(float shape) {
        mShape = shape;
    }

    void setOverMargin(int margin) {
        mOverMargin = margin;
    }

    /**
     * A DRAG_VIEW_SIZE square centred on the last raw touch, in screen coordinates with no
     * status-bar offset.
     */
    void getWindowDrawingRect(Rect rect) {
        final int halfViewSize = FloatingViewManager.DRAG_VIEW_SIZE/2;

        final int leftX = (int) (mScreenTouchX - halfViewSize);
        final int leftY = (int) (mScreenTouchY - halfViewSize);
        rect.set(leftX, leftY, leftX + FloatingViewManager.DRAG_VIEW_SIZE, leftY + FloatingViewManager.DRAG_VIEW_SIZE);
    }

    WindowManager.LayoutParams getWindowLayoutParams() {
        return mParams;
    }

    /**
     * @return use px
     */
    private int getXByTouch() {
        // Window left edge implied by the finger: raw x minus the local x at down.
        return (int) (mScreenTouchX - mLocalTouchX);
    }

    /**
     * @return use px
     */
    private int getYByTouch() {
        // Also subtracts the status bar, since window y is measured below it: raw 500, local 40,
        // bar 50 gives 410.
        return (int) (mScreenTouchY - mLocalTouchY - mStatusBarHeight);
    }

    /**
     * A real state change restarts the eased move from the current spot; with the flag set, the
     * target becomes the finger's window position.
     */
    void setNormal(boolean setPositionFromCurrentWindow) {
        mAnimationHandler.setState(STATE_NORMAL);
        if (setPositionFromCurrentWindow) {
            mAnimationHandler.updateTouchPosition(getXByTouch(), getYByTouch());

        }
    }

    /**
     * Stores the target centre; the handler offsets it by half the width and by childStartY.
     */
    void setIntersecting(int centerX, int centerY) {
        mAnimationHandler.setState(STATE_INTERSECTING);
        System.out.println("CENTERXY");
        System.out.println(centerX+":"+centerY);
        mAnimationHandler.updateTargetPosition(centerX, centerY);

    }

    /**
     * FINISHING has no branch in the animation handler, so the loop stops, and GONE also redocks
     * through setVisibility.
     */
    void setFinishing() {
        mAnimationHandler.setState(STATE_FINISHING);
        setVisibility(GONE);

    }

    int getState() {
        return mAnimationHandler.getState();
    }

    public boolean isLongPressed() {
        return mIsLongPressed;
    }


    public void setGestureActionListener(FloatingViewListener gestureActionListener) {
        this.gestureActionListener = gestureActionListener;

    }

    /**
     * Holds the view weakly so a pending message does not keep it alive. Its message has what 0,
     * which removeMessages(LONG_PRESSED) matches, and a copy of the down event in obj.
     */
    static class LongPressHandler extends Handler {
        private static final int LONG_PRESSED = 0;

        private WeakReference<FloatingView> mFloatingView;

        LongPressHandler(FloatingView floatingView) {
            mFloatingView = new WeakReference<>(floatingView);
        }

        @Override
        public void handleMessage(Message m) {
            FloatingView floatingView = mFloatingView.get();

            if (floatingView == null) {
                removeMessages(LONG_PRESSED);
                return;
            }

            switch (m.arg1) {
                case LONG_PRESSED:
                    // A double tap marked code 4, so no long press follows.
                    if(floatingView.mFlingAction==4){
                        System.out.println("DOUBLE_PRESSED");
                        break;
                    } else if(floatingView.mFlingAction==4 || m.arg1 != LONG_PRESSED){
                        System.out.println("SINGLE_PRESSED");
                        break;
                    }
                    MotionEvent event = (MotionEvent) m.obj;
                    System.out.println(event.getDownTime());

                    // Expands the window, seeds the animation target with the current window
                    // position and restarts the touch-follow loop.
                    floatingView.onLongClick();
                    floatingView.mAnimationHandler.updateTouchPosition(floatingView.getXByTouch(), floatingView.getYByTouch());
                    floatingView.mAnimationHandler.removeMessages(FloatingAnimationHandler.ANIMATION_IN_TOUCH);
                    floatingView.mAnimationHandler.sendAnimationMessage(FloatingAnimationHandler.ANIMATION_IN_TOUCH);
                    // Redispatching the stored down as a move runs the long-press branch at once;
                    // its downTime equals mTouchDownTime, so the gesture check passes.
                    event.setAction(MotionEvent.ACTION_MOVE);
                    floatingView.dispatchTouchEvent(event);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Moves the window in 17 ms steps and reschedules itself in NORMAL and INTERSECTING; removing
     * ANIMATION_IN_TOUCH or leaving those states ends the loop.
     */
    static class FloatingAnimationHandler extends Handler {
        private static final int TYPE_FIRST = 1;
        private static final int TYPE_UPDATE = 2;

        private static final long CAPTURE_DURATION_MILLIS = 300L;
        private static final long ANIMATION_REFRESH_TIME_MILLIS = 17L;

        private static final int ANIMATION_NONE = 0;
        private static final int ANIMATION_IN_TOUCH = 1;

        private final WeakReference<FloatingView> mFloatingView;
        private int mStartedCode;

        private long mStartTime;
        private float mStartX;
        private float mStartY;

        private float mTargetPositionX;
        private float mTargetPositionY;
        private float mTouchPositionX;
        private float mTouchPositionY;

        private int mState;
        private final DisplayMetrics mMetrics;

        private boolean mIsChangeState;

        FloatingAnimationHandler(FloatingView floatingView, DisplayMetrics metrics) {
            mFloatingView = new WeakReference<>(floatingView);
            mStartedCode = ANIMATION_NONE;
            mState = STATE_NORMAL;

            mMetrics = metrics;
        }

        /**
         * Easing curve: 0 at 0, rising to about 1.098 at 0.4, where the sine branch and the
         * quadratic branch meet, then settling back to exactly 1 at 1.
         */
        private static float calcAnimationPosition(float value) {
            if (value <= 0.4) {
                return (float) (Math.sin(8.0564 * value - Math.PI / 2) * 0.55 + 0.55);
            } else {
                return (float) (Math.pow(0.417 * value - 0.341, 2) * 4F - Math.pow(0.417 - 0.341, 2) * 4F + 1);
            }
        }

        private static Message newMessage(int code, int arg) {
            Message m = Message.obtain();
            m.what = code;
            m.arg1 = arg;
            return m;
        }

        @Override
        public void handleMessage(Message m) {
            FloatingView floatingView = mFloatingView.get();

            if (floatingView == null) {
                removeMessages(ANIMATION_IN_TOUCH);
                return;
             }
            float animatePosition;

            final int code = m.what;
            final int type = m.arg1;

            final WindowManager.LayoutParams params = floatingView.mParams;
            final WindowManager windowManager = floatingView.mWindowManager;

            // A state change starts a 300 ms ease from the current position. A TYPE_FIRST message
            // sets the start time to 0, so progress is uptime over 300 ms clamped to 1 and the
            // window jumps straight to its target.
            if (mIsChangeState || type == TYPE_FIRST) {
                mStartTime = mIsChangeState ? SystemClock.uptimeMillis() : 0;
                mStartX = params.x;
                mStartY = params.y;
                mStartedCode = code;
                mIsChangeState = false;
            }

            float value = ((float) (SystemClock.uptimeMillis() - mStartTime) / CAPTURE_DURATION_MILLIS);
            value = Math.min(value, 1);

            switch (mState) {
                case STATE_NORMAL: {
                    animatePosition = calcAnimationPosition(value);

                    final Rect moveLimitRect = floatingView.mMoveLimitRect;
                    // x is clamped to the move limits; y is not.
                    final float targetPositionX = Math.min(Math.max(moveLimitRect.left, (int) mTouchPositionX), moveLimitRect.right);
                    final float targetPositionY = (int) mTouchPositionY;

                    params.x = (int) ((mStartX + ((targetPositionX - mStartX) * animatePosition)));
                    params.y = (int) ((mStartY + ((targetPositionY - mStartY) * animatePosition)));

                    windowManager.updateViewLayout(floatingView, params);

                    sendMessageAtTime(newMessage(code, TYPE_UPDATE),SystemClock.uptimeMillis() + ANIMATION_REFRESH_TIME_MILLIS);
                    break;
                }
                case STATE_INTERSECTING: {
                    animatePosition = calcAnimationPosition(value);

                    // Centres the window on the target horizontally, and vertically so the
                    // expanded child's DRAG_VIEW_SIZE box centres on it.
                    final float targetPositionX = mTargetPositionX-floatingView.getWidth() / 2;
                    final float targetPositionY = mTargetPositionY-floatingView.childStartY-FloatingViewManager.DRAG_VIEW_SIZE /2;
                    System.out.println("targetPositionX:"+targetPositionX);
                    System.out.println("targetPositionY:"+targetPositionY);


                    params.x = (int) ((mStartX + ((targetPositionX - mStartX) * animatePosition)));
                    params.y = (int) ((mStartY + ((targetPositionY - mStartY) * animatePosition)));

                    windowManager.updateViewLayout(floatingView, params);

                    sendMessageAtTime(newMessage(code, TYPE_UPDATE),SystemClock.uptimeMillis() + ANIMATION_REFRESH_TIME_MILLIS);
                    break;
                }

                default:
                    break;
            }


        }

        void sendAnimationMessageDelayed(int code, long delayMillis) {
            sendMessageAtTime(newMessage(code, TYPE_FIRST), SystemClock.uptimeMillis() + delayMillis);
        }

        void sendAnimationMessage(int code) {
            sendMessage(newMessage(code, TYPE_FIRST));
        }

        void updateTouchPosition(float touchPositionX, float touchPositionY) {
            mTouchPositionX = touchPositionX;
            mTouchPositionY = touchPositionY;
        }

        void updateTargetPosition(float targetPositionX, float targetPositionY) {
            mTargetPositionX = targetPositionX;
            mTargetPositionY = targetPositionY;
        }

        int getState() {
            return mState;
        }

        /**
         * The restart flag is raised only on a real change, so setting the same state again does
         * not restart the ease.
         */
        void setState(int state) {
            if (mState != state) {
                mIsChangeState = true;
            }
            mState = state;
        }
    }
}
