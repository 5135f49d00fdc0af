/*
 * Stand-in for the FlipCheckBox library, which no registry serves here: only the members this
 * app calls (AddToLabelAdapter, ContactContextAdapter). ContactContextAdapter reads the private
 * ImageView field mIVAccept by reflection to swap the checked icon, so that field keeps its name.
 */
package com.franlopez.flipcheckbox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;

/**
 * A checkable view with two faces: an empty ring while unchecked and the accept image while
 * checked. Changing state turns the box over; a click switches it.
 */
public class FlipCheckBox extends FrameLayout {

    private static final int FLIP_DURATION = 150;
    private static final int DEFAULT_ACCENT = 0xFF009688;

    private ImageView mIVFront;
    private ImageView mIVAccept;
    private boolean mChecked;
    private OnFlipCheckedChangeListener mListener;

    public FlipCheckBox(Context context) {
        super(context);
        init(context);
    }

    public FlipCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        int accent = resolveAccent(context);

        ShapeDrawable ring = new ShapeDrawable(new OvalShape());
        ring.getPaint().setColor(Color.GRAY);
        ring.getPaint().setStyle(Paint.Style.STROKE);
        ring.getPaint().setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                context.getResources().getDisplayMetrics()));
        ring.getPaint().setAntiAlias(true);

        mIVFront = new ImageView(context);
        mIVFront.setImageDrawable(ring);
        mIVAccept = new ImageView(context);
        mIVAccept.setImageDrawable(TextDrawable.builder().buildRound("\u2713", accent));

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mIVFront, params);
        addView(mIVAccept, new LayoutParams(params));

        setClickable(true);
        showFace();
    }

    private static int resolveAccent(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return DEFAULT_ACCENT;
    }

    private void showFace() {
        mIVFront.setVisibility(mChecked ? View.INVISIBLE : View.VISIBLE);
        mIVAccept.setVisibility(mChecked ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * Turns the box over to the new state and tells the listener; nothing happens when the state
     * is already that one.
     */
    public void setChecked(boolean checked) {
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        showFace();
        // The new face is already in place; the box swings in from edge-on.
        animate().cancel();
        setRotationY(90f);
        animate().rotationY(0f).setDuration(FLIP_DURATION).start();
        if (mListener != null) {
            mListener.onCheckedChanged(this, checked);
        }
    }

    /**
     * Shows the state at once, without turning over and without telling the listener, as when a
     * recycled row is bound again.
     */
    public void setCheckedInmediate(boolean checked) {
        mChecked = checked;
        animate().cancel();
        setRotationY(0f);
        showFace();
    }

    public void switchChecked() {
        setChecked(!mChecked);
    }

    /**
     * A null listener removes the current one.
     */
    public void setOnFlipCheckedChangeListener(OnFlipCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        switchChecked();
        super.performClick();
        return true;
    }
}
