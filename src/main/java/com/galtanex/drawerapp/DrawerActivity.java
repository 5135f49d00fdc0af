package com.galtanex.drawerapp;

import com.galtanex.drawerapp.activity.SettingActivity;

/**
 * The settings screen under the name the overlay opens with ".SHOW_PAGER" (settings gear, "check
 * pro feature", "rate now").
 */
public class DrawerActivity extends SettingActivity {
}
