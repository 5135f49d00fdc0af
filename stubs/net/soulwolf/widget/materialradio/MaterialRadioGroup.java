/*
 * Stand-in for the MaterialRadio library, which no registry serves here: only the members this
 * app calls (ThemeFragment).
 */
package net.soulwolf.widget.materialradio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.soulwolf.widget.materialradio.listener.OnCheckedChangeListener;

/**
 * A LinearLayout that keeps at most one of its MaterialRadioButtons checked: checking one
 * unchecks the one checked before, and the listener gets the id of the new one.
 */
public class MaterialRadioGroup extends LinearLayout {

    private int mCheckedId = View.NO_ID;
    private boolean mSwitching;
    private OnCheckedChangeListener mListener;

    public MaterialRadioGroup(Context context) {
        super(context);
    }

    public MaterialRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    /**
     * A button checked in XML is already checked when it is added, so it is taken as the
     * checked one here.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof MaterialRadioButton && ((MaterialRadioButton) child).isChecked()) {
            onButtonCheckedChanged((MaterialRadioButton) child, true);
        }
    }

    void onButtonCheckedChanged(MaterialRadioButton button, boolean checked) {
        if (mSwitching) {
            return;
        }
        if (button.getId() == View.NO_ID) {
            button.setId(View.generateViewId());
        }
        int id = button.getId();
        if (checked) {
            if (mCheckedId != View.NO_ID && mCheckedId != id) {
                View previous = findViewById(mCheckedId);
                if (previous instanceof MaterialRadioButton) {
                    mSwitching = true;
                    try {
                        ((MaterialRadioButton) previous).setChecked(false);
                    } finally {
                        mSwitching = false;
                    }
                }
            }
            setCheckedId(id);
        } else if (id == mCheckedId) {
            setCheckedId(View.NO_ID);
        }
    }

    private void setCheckedId(int id) {
        if (id == mCheckedId) {
            return;
        }
        mCheckedId = id;
        if (mListener != null) {
            mListener.onCheckedChanged(this, id);
        }
    }
}
