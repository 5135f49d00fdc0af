package com.galtanex.drawerapp;

import com.galtanex.drawerapp.activity.SettingActivity;

/**
 * The settings screen under a second name; the overlay's ".SHOW_PAGER" intents (settings gear,
 * "check pro feature", "rate now") start SettingActivity itself.
 */
public class DrawerActivity extends SettingActivity {
}
