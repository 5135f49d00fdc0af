/*
 * Stand-in for the MaterialRadio library, which no registry serves here: only the members this
 * app calls (ThemeFragment).
 */
package net.soulwolf.widget.materialradio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.RadioButton;

/**
 * A radio button that reports its changes to the nearest MaterialRadioGroup above it, which keeps
 * one button checked.
 */
public class MaterialRadioButton extends RadioButton {

    public MaterialRadioButton(Context context) {
        super(context);
    }

    public MaterialRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed) {
            // While inflating there is no parent yet; the group reads the state when it is added.
            MaterialRadioGroup group = findGroup();
            if (group != null) {
                group.onButtonCheckedChanged(this, checked);
            }
        }
    }

    private MaterialRadioGroup findGroup() {
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof MaterialRadioGroup) {
                return (MaterialRadioGroup) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }
}
