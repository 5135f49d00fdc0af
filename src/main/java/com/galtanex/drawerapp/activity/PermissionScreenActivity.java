/*
 * Leads the user through the runtime permissions the app still lacks, one ViewPager page per
 * permission, with swiping blocked. Each time the adapter is set, PermissionController supplies
 * the page fragments and a permission list that is indexed page for page. A grant tap in a
 * fragment calls onFragmentInteraction, which requests the permission for the visible page.
 * onRequestPermissionsResult then moves to the next page or shows an alert. The activity hands off
 * to TutorialActivity when every page is granted, or at once on devices below Android M or when
 * nothing is missing. HelperService.permissionActivity is true while this screen is active and
 * false once it hands off.
 */
package com.galtanex.drawerapp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtanex.drawerapp.DrawerApplication;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.adapter.TutorialPagerAdapter;
import com.galtanex.drawerapp.controller.PermissionController;
import com.galtanex.drawerapp.controller.PermissionStringAndFragments;
import com.galtanex.drawerapp.exception.NoPermissionException;
import com.galtanex.drawerapp.fragment.PermissionFragment;
import com.galtanex.drawerapp.services.HelperService;
import com.galtanex.drawerapp.utility.AlertDialogUtil;
import com.galtanex.drawerapp.utility.SystemInformationUtil;
import com.galtanex.drawerapp.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class PermissionScreenActivity extends AppCompatActivity implements PermissionFragment.OnFragmentInteractionListener {

    private Context mContext;
    private ViewPager mPager;
    private int mCurrentIndex;
    private ArrayList<String> mPermissions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Resets the shared icon typefaces before the layout and the permission pages are built.
        DrawerApplication.FONT_AWESOME = Typeface.createFromAsset(this.getAssets(), "font/FontAwesome.otf");
        DrawerApplication.MATERIAL_ICONS = Typeface.createFromAsset(this.getAssets(), "font/MaterialIcons-Regular.ttf");
        setContentView(R.layout.activity_permission_screen);
        mPager = (ViewPager) findViewById(R.id.permissionPager);
        mPager.setPageTransformer(true, new CustomPageTransformer());
        // The listener returns true for every touch, so the pager never scrolls by gesture; pages
        // change only through setCurrentItem.
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mPager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager(), mContext, getPermissions()));


    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("onResume");
        HelperService.permissionActivity = true;
        Utils.restartHotSpotService(mContext, true);
        // Rebuilding the adapter on each resume drops permissions granted elsewhere, for example
        // in the system settings, from the list. onResume also follows onCreate, so the list is
        // built twice on first launch.
        mPager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager(), mContext, getPermissions()));

    }

    /**
     * Replaces mPermissions with the current list as a side effect. When the device is below
     * Android M or the list is empty, it starts the tutorial, which finishes this activity, yet it
     * still returns the fragment list for the adapter.
     */
    private List<Fragment> getPermissions() {
        PermissionStringAndFragments allRequiredPermission = PermissionController.getAllRequiredPermission(mContext);
        List<Fragment> tutorialLists = allRequiredPermission.getTutorialLists();
        mPermissions = allRequiredPermission.getmPermissions();
        System.out.println(mPermissions.size());
        if (SystemInformationUtil.SDK < Build.VERSION_CODES.M || mPermissions.size() == 0) {
            startMainActivity();
        }
        mPager.addOnPageChangeListener(new CustomViewPagerListener());
        return tutorialLists;
    }


    public void startMainActivity() {
        HelperService.permissionActivity = false;
        startActivity(new Intent(mContext, TutorialActivity.class));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PermissionController.REQUEST_CODE_ASK_PERMISSIONS: {
                // If request is cancelled, the result arrays are empty, and nothing was granted.
                boolean allGranted = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                    }
                }

                if (allGranted) {
                    // permission was granted
                    mCurrentIndex++;
                    if (mCurrentIndex == mPermissions.size()) startMainActivity();
                    else mPager.setCurrentItem(mCurrentIndex, true);
                } else {
                    try {
                        // The "XXXX" placeholder in the message is replaced by the app name, and
                        // the button listener does nothing, so the user stays on the same page to
                        // try again.
                        AlertDialogUtil.showSimpleMessageAlert(mContext, getString(R.string.app_name), getString(R.string.message_neccessary_permissions).replace("XXXX", mContext.getString(R.string.app_name)), true, false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    } catch (NoPermissionException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onFragmentInteraction() {
        // The index comes from the pager rather than from the stored counter, so the request
        // always matches the page on screen.
        mCurrentIndex = mPager.getCurrentItem();
        PermissionController.getPermission(mPermissions.get(mCurrentIndex), mContext);
    }

    /**
     * Animates the pages during a transition. Pages fully off screen (position below -1 or above
     * 1) hide their title, description and button panel. Within [-1,1], translationX of
     * pageWidth*-position cancels the pager's slide, so the page stays in place while its parts
     * move. At position -0.5, for example, the image turns -90 degrees at alpha 0.5, the title
     * scales to 0.5 and the description shifts left by half the width.
     */
    class CustomPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            int pageWidth = page.getWidth();
            ImageView image = (ImageView) page.findViewById(R.id.screen_demo);
            TextView title = (TextView) page.findViewById(R.id.screen_demo_title);
            TextView description = (TextView) page.findViewById(R.id.screen_demo_description);
            LinearLayout grantButtonPanel = (LinearLayout) page.findViewById(R.id.grantButtonPanel);
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                grantButtonPanel.setAlpha(0);
                description.setAlpha(0);
                title.setAlpha(0);
            } else if (position <= 0) { // [-1,0]
                page.setTranslationX(pageWidth * -position);
                image.setRotationY(180 * position);
                image.setAlpha(1 + position);
                title.setScaleX(1 + position);
                title.setScaleY(1 + position);
                description.setTranslationX(pageWidth * position);
            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                page.setTranslationX(pageWidth * -position);
                image.setRotationY(180 * position);
                title.setScaleX(1 - position);
                title.setScaleY(1 - position);
                description.setTranslationX(pageWidth * position);
                image.setAlpha(1 - position);
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                grantButtonPanel.setAlpha(0);
                description.setAlpha(0);
                title.setAlpha(0);
            }

        }
    }

    /**
     * All three callbacks are empty, so this listener has no effect on paging.
     */
    class CustomViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {


        }
    }
}
