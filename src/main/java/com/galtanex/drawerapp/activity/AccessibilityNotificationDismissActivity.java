package com.galtanex.drawerapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.Utils;

/**
 * Target of the accessibility re-enable notice (SwipeWindowService). Opening the notice
 * (FROM_RE_ENABLE) goes to the accessibility settings; dismissing it records that the notice was
 * seen, so it is not posted again (Utils.isTutorialSeen). Shows nothing itself.
 */
public class AccessibilityNotificationDismissActivity extends Activity {

    public static final String FROM_RE_ENABLE = "com.galtanex.drawerapp.FROM_RE_ENABLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataStoreUtil.getInstance(this);
        if (FROM_RE_ENABLE.equals(getIntent().getAction())) {
            Log.d("AccessibilityNotice", "[NOTIFICATION] opened: accessibility settings");
            Intent settings = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(settings);
        } else {
            Log.d("AccessibilityNotice", "[NOTIFICATION] dismissed: not shown again");
            DataStoreUtil.putValue(Utils.TUTORIAL_SEEN, true);
        }
        finish();
    }
}
