package com.galtanex.drawerapp.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtanex.drawerapp.utility.Utils;

/**
 * Puts the hotspot (FloatingView) and its trash target into the window, forwards setting changes
 * to the hotspot, and turns a long-press drag released over the trash into onTrashComplete.
 */
public class FloatingViewManager implements View.OnTouchListener {

    /**
     * Size in px of the long-press child, set from dp in the constructor.
     */
    public static int DRAG_VIEW_SIZE;

    private final Context mContext;
    private final WindowManager mWindowManager;
    private final FloatingViewListener mFloatingViewListener;
    private final ImageView mTrashView;
    private final WindowManager.LayoutParams mTrashParams;
    private final Rect mFloatingViewRect = new Rect();
    private final Rect mTrashViewRect = new Rect();
    private int mFixedTrashIconId;
    private int mActionTrashIconId;
    private FloatingView mFloatingView;
    private boolean mIsAttached;

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mFloatingViewListener = listener;
        DRAG_VIEW_SIZE = Utils.DPToPixels(context, 60);

        mTrashView = new ImageView(context);
        mTrashView.setVisibility(View.GONE);
        mTrashParams = new WindowManager.LayoutParams(DRAG_VIEW_SIZE, DRAG_VIEW_SIZE,
                WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        mTrashParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mTrashParams.y = Utils.DPToPixels(context, 40);
    }

    public void setFixedTrashIconImage(int resId) {
        mFixedTrashIconId = resId;
        mTrashView.setImageResource(resId);
    }

    public void setActionTrashIconImage(int resId) {
        mActionTrashIconId = resId;
    }

    public void addViewToWindow(View content, float shape, int alpha, int verticalOffset, boolean isOnRight, int height, int width, int buttonHeight, int color, String buttonText) {
        Log.d("FloatingViewManager", "[HOTSPOT] addViewToWindow");
        mFloatingView = new FloatingView(mContext, alpha, width, height, color, buttonHeight, buttonText);
        mFloatingView.setShape(shape);
        mFloatingView.setIsOnRight(isOnRight);
        mFloatingView.setVerticalOffset(verticalOffset);
        mFloatingView.setGestureActionListener(mFloatingViewListener);
        mFloatingView.setOnTouchListener(this);
        mFloatingView.setOverMargin(0);
        mFloatingView.addHotspotView(true);

        // hideViewChildren reads every child's tag, so the long-press child carries one too.
        content.setTag(FloatingView.LONG_PRESS_ICON_TAG);
        content.setVisibility(View.INVISIBLE);
        mFloatingView.addView(content, new RelativeLayout.LayoutParams(DRAG_VIEW_SIZE, DRAG_VIEW_SIZE));

        mWindowManager.addView(mFloatingView, mFloatingView.getWindowLayoutParams());
        mWindowManager.addView(mTrashView, mTrashParams);
        mIsAttached = true;
    }

    public void updateText(String buttonText) {
        if (mFloatingView != null) {
            mFloatingView.setButtonText(buttonText);
        }
    }

    public void updateHotspotAlpha(int alpha) {
        if (mFloatingView != null) {
            mFloatingView.applyNewAlpha(alpha);
        }
    }

    public void updateFloatingViewWidth(int width, boolean isOnRight) {
        if (mFloatingView != null) {
            mFloatingView.applyNewWidth(width);
            mFloatingView.setIsOnRight(isOnRight);
            // The only call that pushes the saved width to the window.
            mFloatingView.hideViewChildren(false);
        }
    }

    public void updateFloatingViewHeight(int height, int verticalOffset) {
        if (mFloatingView != null && mIsAttached) {
            WindowManager.LayoutParams params = mFloatingView.getWindowLayoutParams();
            params.height = height;
            params.y = verticalOffset;
            mFloatingView.setVerticalOffset(verticalOffset);
            mWindowManager.updateViewLayout(mFloatingView, params);
        }
    }

    public void setHotspotVisibility(int visibility) {
        if (mFloatingView != null && mIsAttached) {
            mFloatingView.setVisibility(visibility);
        }
    }

    public void removeAllViewToWindow() {
        if (mIsAttached) {
            mWindowManager.removeViewImmediate(mFloatingView);
            mWindowManager.removeViewImmediate(mTrashView);
            mIsAttached = false;
        }
    }

    /**
     * Called by the FloatingView after its own handling of each event. While a long-press drag is
     * on, the trash shows and the hotspot is pulled onto it when their rects meet; a release there
     * finishes the hotspot and reports onTrashComplete.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_MOVE && mFloatingView.isLongPressed()) {
            mTrashView.setVisibility(View.VISIBLE);
            mFloatingView.getWindowDrawingRect(mFloatingViewRect);
            getTrashRect(mTrashViewRect);
            if (Rect.intersects(mFloatingViewRect, mTrashViewRect)) {
                mTrashView.setImageResource(mActionTrashIconId);
                mFloatingView.setIntersecting(mTrashViewRect.centerX(), mTrashViewRect.centerY());
            } else {
                mTrashView.setImageResource(mFixedTrashIconId);
                mFloatingView.setNormal(false);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTrashView.setVisibility(View.GONE);
            // FloatingView clears its long-press flag before this call, so the state tells
            // whether the release happened over the trash.
            if (mFloatingView.getState() == FloatingView.STATE_INTERSECTING) {
                Log.d("FloatingViewManager", "[HOTSPOT] dropped on trash");
                mFloatingView.setFinishing();
                mFloatingViewListener.onTrashComplete();
            }
        }
        return false;
    }

    /**
     * Screen rect of the trash window, from its gravity (bottom, centred) and offset.
     */
    private void getTrashRect(Rect rect) {
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        final int left = (metrics.widthPixels - mTrashParams.width) / 2;
        final int top = metrics.heightPixels - mTrashParams.y - mTrashParams.height;
        rect.set(left, top, left + mTrashParams.width, top + mTrashParams.height);
    }
}
