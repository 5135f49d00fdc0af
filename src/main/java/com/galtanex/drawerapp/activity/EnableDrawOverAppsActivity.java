/*
 * Shows a screen explaining the draw-over-other-apps permission and sends the user to the system
 * settings page for it. onResume runs again when the user comes back from that page, so the check
 * there ends the flow. Once the permission is held, the overlay service is started and this screen
 * closes; otherwise it stays up so the user can try again.
 */
package com.galtanex.drawerapp.activity;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.controller.PermissionController;
import com.galtanex.drawerapp.utility.Utils;

public class EnableDrawOverAppsActivity extends AppCompatActivity {

    private Context mContext;
    private View rootView;
    private Typeface robotoCondensedLight;
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private int position;
    private int[] mColors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enable_draw_over_apps);
        robotoCondensedLight = Typeface.createFromAsset(getAssets(), "font/RobotoCondensed-Light.ttf");

        ((TextView) findViewById(R.id.permission_info)).setTypeface(robotoCondensedLight);

        mContext = this;
        mColors = getResources().getIntArray(R.array.tutorial_background);
        rootView = findViewById(R.id.rootView);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PermissionController.checkSystemAlertPermission(mContext)) {
            Utils.startOverlayModeService(mContext, false, true);
            finish();
        }
    }

    /**
     * Opens the settings screen that Utils builds and waits for no result, because onResume
     * rechecks the permission when the user returns.
     */
    public void enableDrawOverAppsPermission(View view) {
        Intent drawOverSettings = Utils.getDrawOverSettings(mContext);
        mContext.startActivity(drawOverSettings);
    }

}
