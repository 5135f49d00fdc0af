/*
 * Stand-in for the FlipCheckBox library, which no registry serves here: only the members this
 * app calls (AddToLabelAdapter, ContactContextAdapter).
 */
package com.franlopez.flipcheckbox;

/**
 * Told when a FlipCheckBox changes state through setChecked, switchChecked or a click.
 */
public interface OnFlipCheckedChangeListener {

    void onCheckedChanged(FlipCheckBox flipCheckBox, boolean isChecked);
}
