/*
 * Stand-in for the MaterialRadio library, which no registry serves here: only the members this
 * app calls (ThemeFragment).
 */
package net.soulwolf.widget.materialradio.listener;

import net.soulwolf.widget.materialradio.MaterialRadioGroup;

/**
 * Told when the checked button of a MaterialRadioGroup changes; checkedId is the id of the newly
 * checked button, or View.NO_ID when the checked one was unchecked and none took its place.
 */
public interface OnCheckedChangeListener {

    void onCheckedChanged(MaterialRadioGroup group, int checkedId);
}
