/*
 * Runs the app's entry screen in one of two modes, chosen by the launching intent's action. A
 * package-specific HOW_TO_USE action shows only the tutorial pager with a continue button. Any
 * other action first restores purchases, records the trial start and checks for a version
 * migration. It then forwards returning users who have agreed straight to startMainActivity, or
 * shows the tutorial and an agreement step. On a first run, CacheAppList fills the database once
 * permissions are granted, and its completion calls continueButtonAction. startMainActivity checks
 * permissions, starts overlay mode or quick search, and finishes; the listener and transformer
 * classes recolor and animate the pager.
 */
package com.galtanex.drawerapp.activity;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.dd.processbutton.iml.ActionProcessButton;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.adapter.TutorialPagerAdapter;
import com.galtanex.drawerapp.controller.PermissionController;
import com.galtanex.drawerapp.entity.GridLabelList;
import com.galtanex.drawerapp.exception.NoPermissionException;
import com.galtanex.drawerapp.floatingview.FloatingViewManager;
import com.galtanex.drawerapp.fragment.TutorialScreenOne;
import com.galtanex.drawerapp.services.HelperService;
import com.galtanex.drawerapp.utility.AlertDialogUtil;
import com.galtanex.drawerapp.utility.AppUtil;
import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.ProFeatureUtils;
import com.galtanex.drawerapp.utility.UpdateTracker;
import com.galtanex.drawerapp.utility.Utils;

import github.chenupt.springindicator.SpringIndicator;

import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends AppCompatActivity implements TutorialScreenOne.OnFragmentInteractionListener {

    /**
     * Created only when purchase_restore is still set and the network is connected, so it can be
     * null; onDestroy releases it only when set.
     */
    BillingProcessor bp;
    /**
     * Read from storage with a default of true, forced true when no version is stored, and cleared
     * by continueButtonAction; it also decides what onBackPressed does and is passed to
     * getAppList.
     */
    private boolean firstRun;
    private boolean noAgreement;
    /**
     * This field and startPurchaseScreen are saved by startMainActivity so
     * onRequestPermissionsResult can retry it with the same arguments after a grant.
     */
    private boolean tutorialFlag;
    private boolean startPurchaseScreen;
    /**
     * Background colors from tutorial_background; the listener indexes them by page modulo their
     * count, so the array must not be empty.
     */
    private int[] mColors;
    private ActionProcessButton btnSignIn;
    private AsyncTask<Void, Void, Void> cacheTask;
    private NotificationManager mNotificationManager;
    private WindowManager windowManager;
    /**
     * A single evaluator reused by every onPageScrolled call, so no new object is created per
     * scroll frame.
     */
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    /**
     * Id of the notification that startMainActivity cancels when hotspot_enable is stored as true
     * (its default).
     */
    private int HOTSPOT_DISABLED_NOTIFICATION_TAG = 100;
    private int HOTSPOT_FOREGROUND_NOTIFICATION_TAG = 110;
    /**
     * Id of the notification that startMainActivity cancels each time it passes its permission
     * check outside the assist path.
     */
    private int PERMISSION_REQUIRED_NOTIFICATION_TAG = 120;
    Context mContext;
    private int currentPage;
    private ViewPager mPager;
    private FloatingViewManager mFloatingViewManager;

    /**
     * Builds one TutorialScreenOne per entry of tutorial_images, pairing image i with titles[i]
     * and description[i]. The title and description arrays must be at least as long as the image
     * array, or indexing throws.
     */
    private List<Fragment> getTutorials() {
        List<Fragment> fList = new ArrayList<>();
        getResources().getStringArray(R.array.tutorial_images);
        TypedArray typedArray = getResources().obtainTypedArray(R.array.tutorial_images);
        String[] titles = getResources().getStringArray(R.array.tutorial_title);
        String[] description = getResources().getStringArray(R.array.tutorial_description);
        for (int i = 0; i < typedArray.length(); i++) {
            System.out.println(typedArray.getResourceId(i, -1) + "::::");
            // getResourceId returns -1 for an entry that is not a resource reference, and that -1
            // is passed on to the fragment unchanged.
            fList.add(TutorialScreenOne.newInstance(typedArray.getResourceId(i, -1), titles[i], description[i]));
        }
        // The TypedArray is recycled only after the loop, because getResourceId cannot be called
        // on it once it is recycled.
        typedArray.recycle();
        return fList;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext must be set before runActivity, since runActivity and every callback created in
        // it use this field.
        mContext = this;
        runActivity(savedInstanceState);
    }

    private void runActivity(Bundle savedInstanceState) {
        // Loaded before either branch runs, because the page listener and the initial gradient
        // index into mColors.
        mColors = getResources().getIntArray(R.array.tutorial_background);

        String action = getIntent().getAction();
        // An intent with no action is treated as MAIN, so the equals calls below and in later
        // checks never see null.
        if (action == null)
            action = Intent.ACTION_MAIN;

        // The how-to-use path skips all purchase, expiry and first-run work and only lays out the
        // tutorial.
        if (action.equals(Utils.getPackageName(mContext) + ".HOW_TO_USE")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_tutorial);
            btnSignIn = (ActionProcessButton) findViewById(R.id.btnSignIn);
            btnSignIn.setMode(ActionProcessButton.Mode.ENDLESS);
            // Progress 100 shows the button in its finished state at once, so the user can
            // continue straight to startMainActivity(true, false).
            btnSignIn.setProgress(100);
            btnSignIn.setText(getString(R.string.continue_using_app_label));
            btnSignIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startMainActivity(true, false);
                }
            });

            mPager = (ViewPager) findViewById(R.id.tutorialPager);

            mPager.setPageTransformer(true, new CustomPageTransformer());
            mPager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager(), mContext, getTutorials()));

            SpringIndicator springIndicator = (SpringIndicator) findViewById(R.id.indicator);
            springIndicator.setViewPager(mPager);

            currentPage = mPager.getCurrentItem();

            mPager.addOnPageChangeListener(new CustomViewPagerListener());


        } else {
            // Both flags default to true when missing, so a fresh install counts as a first run
            // without a confirmed agreement.
            firstRun = DataStoreUtil.getValue(getResources().getString(R.string.first_run), true);
            noAgreement = DataStoreUtil.getValue(getString(R.string.no_agreement_confirmed), true);

            // The database is opened here, before CacheAppList can clear it and insert into it.
            DBUtil.openDB(mContext);
            List<String> purchaseProducts = new ArrayList<>();
            purchaseProducts.add(mContext.getString(R.string.package_1));
            purchaseProducts.add(mContext.getString(R.string.package_2));
            purchaseProducts.add(mContext.getString(R.string.package_3));
            purchaseProducts.add(mContext.getString(R.string.upgrade_1_to_2));
            purchaseProducts.add(mContext.getString(R.string.upgrade_1_to_3));
            purchaseProducts.add(mContext.getString(R.string.upgrade_2_to_3));

            // The alert callback only marks trial_expired in storage; the same callback is
            // supplied on each later getInstance call.
            ProFeatureUtils.getInstance(mContext, new ProFeatureUtils.InfoAlert() {
                @Override
                public void showExpiryMessage() {
                    DataStoreUtil.putValue(mContext.getString(R.string.trial_expired), true);
                }
            }).setProducts(purchaseProducts);

            // purchase_restore defaults to true and is cleared only after billing initializes, so
            // the restore is retried on each launch until it succeeds once.
            if (DataStoreUtil.getValue(getResources().getString(R.string.purchase_restore), true)) {

                // When offline, no BillingProcessor is created and the flag stays set, so a later
                // launch tries again.
                if (Utils.isNetworkConnected(mContext)) {
                    bp = new BillingProcessor(mContext, Utils.getLicenseKey(), Utils.getMerchantId(), new BillingProcessor.IBillingHandler() {
                        @Override
                        public void onProductPurchased(String productId, TransactionDetails details) {

                        }

                        @Override
                        public void onPurchaseHistoryRestored() {

                        }

                        @Override
                        public void onBillingError(int errorCode, Throwable error) {

                        }

                        @Override
                        public void onBillingInitialized() {
                            // Owned purchases are loaded first, then every registered product is
                            // checked and buyPackage is called for each one reported as purchased.
                            bp.loadOwnedPurchasesFromGoogle();
                            for (String sku : ProFeatureUtils.getInstance(mContext, new ProFeatureUtils.InfoAlert() {
                                @Override
                                public void showExpiryMessage() {
                                    DataStoreUtil.putValue(mContext.getString(R.string.trial_expired), true);
                                }
                            }).getProducts()) {
                                if (bp.isPurchased(sku)) {
                                    Log.d("Purchased", sku);
                                    ProFeatureUtils.getInstance(mContext, new ProFeatureUtils.InfoAlert() {
                                        @Override
                                        public void showExpiryMessage() {
                                            DataStoreUtil.putValue(mContext.getString(R.string.trial_expired), true);
                                        }
                                    }).buyPackage(sku);
                                }
                            }
                            // Cleared only inside this callback, so a billing setup that never
                            // initializes leaves the restore pending.
                            DataStoreUtil.putValue(getResources().getString(R.string.purchase_restore), false);
                        }
                    });
                }
            }
            try {
                String versionName = getPackageManager()
                        .getPackageInfo(getPackageName(), 0).versionName;

                // The trial start time is written only once, when the key is absent and
                // readExpiryScenario returns false; the usage count is reset to 0 at the same
                // time.
                if (!DataStoreUtil.hasKey(getString(R.string.expiry_time_start))) {
                    System.out.println("This will call the alert");
                    if (!Utils.readExpiryScenario(mContext)) {
                        System.out.println("Expiry start date stored: " + System.currentTimeMillis());
                        DataStoreUtil.putValue(getString(R.string.expiry_time_start), System.currentTimeMillis());
                        DataStoreUtil.putValue(getString(R.string.usage_count), 0);
                    }
                }

                String currentVersion = DataStoreUtil.getValue("CURRENT_VERSION", "0");
                // Only dots are removed before parsing, so "2.3.0" becomes 230 and the stored
                // string must otherwise be digits for parseInt to succeed.
                Integer current_version = Integer.parseInt(currentVersion.replace(".", ""));
                // With no stored version (the default "0"), the current version is stored and the
                // launch is treated as a first run.
                if (current_version == 0) {
                    DataStoreUtil.putValue("CURRENT_VERSION", versionName);
                    firstRun = true;
                } else if ((Integer.parseInt(versionName.replace(".", "")) > 222) && (Integer.parseInt(currentVersion.replace(".", "")) < 222)) {
                    DataStoreUtil.putValue("CURRENT_VERSION", versionName);
                    Utils.showBetaToReleaseAlert(mContext, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // On confirmation, app data is cleared and the service restarted. A
                            // relaunch of this activity with MAIN is scheduled 100 ms ahead, then
                            // the process exits so the relaunch starts from a clean process.
                            Utils.clearApplicationData(mContext);
                            Utils.restartHotSpotService(mContext, true);

                            Intent mStartActivity = new Intent(mContext, TutorialActivity.class);
                            mStartActivity.setAction(Intent.ACTION_MAIN);
                            setResult(RESULT_OK, null);
                            int mPendingIntentId = 123456;
                            PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, mPendingIntentId, mStartActivity,
                                    PendingIntent.FLAG_CANCEL_CURRENT);
                            AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                            System.exit(0);
                        }
                    });
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // A returning user who has already agreed skips the tutorial and goes straight to
            // startMainActivity without the tutorial or purchase flags.
            if (!firstRun && !noAgreement) {
                startMainActivity(false, false);
            } else {
                UpdateTracker tracker = new UpdateTracker(mContext);
                tracker.execute();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.activity_tutorial);
                btnSignIn = (ActionProcessButton) findViewById(R.id.btnSignIn);
                btnSignIn.setMode(ActionProcessButton.Mode.ENDLESS);
                // Progress 1 keeps the endless progress mode visible while the app list is cached;
                // continueButtonAction later sets it to 100.
                btnSignIn.setProgress(1);
                List<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.WRITE_CONTACTS);
                permissions.add(Manifest.permission.CALL_PHONE);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // The app list is cached at once on a first run when these three permissions are
                // granted. Otherwise caching is started from onRequestPermissionsResult once every
                // result there is granted.
                if (PermissionController.checkForMultiplePermission(mContext, permissions) && firstRun) {
                    cacheTask = new CacheAppList().execute();
                } else if (noAgreement && !firstRun) {
                    continueButtonAction();
                }
                mPager = (ViewPager) findViewById(R.id.tutorialPager);

                mPager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager(), mContext, getTutorials()));
                mPager.setPageTransformer(true, new CustomPageTransformer());

                SpringIndicator springIndicator = (SpringIndicator) findViewById(R.id.indicator);
                springIndicator.setViewPager(mPager);

                currentPage = mPager.getCurrentItem();
                // The initial background holds four stops of the current page's color and then the
                // end color, matching what onPageScrolled draws.
                GradientDrawable gradientDrawable = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{
                                mColors[currentPage],
                                mColors[currentPage],
                                mColors[currentPage],
                                mColors[currentPage],
                                getResources().getColor(R.color.tuts_gradient_end)
                        });
                mPager.setBackground(gradientDrawable);
                mPager.addOnPageChangeListener(new CustomViewPagerListener());
            }
        }
    }

    /**
     * Checks a wider set of five permissions than runActivity and proceeds only when all are
     * granted. Otherwise the activity stays open, and a granted result in
     * onRequestPermissionsResult calls this again with the saved flags.
     */
    public void startMainActivity(boolean tutorialFlag, boolean startPurchaseScreen) {
        System.out.println("TutorialActivity-->startMainActivity()");
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.WRITE_CONTACTS);
        permissions.add(Manifest.permission.READ_CONTACTS);
        permissions.add(Manifest.permission.CALL_PHONE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.CAMERA);
        // Both flags are saved before the permission check so the retry after a grant can reuse
        // them.
        this.tutorialFlag = tutorialFlag;
        this.startPurchaseScreen = startPurchaseScreen;
        if (PermissionController.checkForMultiplePermission(mContext, permissions)) {
            // An ASSIST launch opens SwipeOpenActivity with the QUICK_SEARCH action instead of the
            // overlay setup. The overlay service is started with both flags false, only when
            // Utils.SWIPE_SERVICE_CONTEXT is null.
            if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_ASSIST)) {
                Intent popupSwipeActivity = new Intent(mContext, SwipeOpenActivity.class);
                popupSwipeActivity.setAction(getIntent().getAction());
                popupSwipeActivity.setAction(Utils.getPackageName(mContext) + ".QUICK_SEARCH");
                startActivity(popupSwipeActivity);
                if (Utils.SWIPE_SERVICE_CONTEXT == null)
                    Utils.startOverlayModeService(mContext, false, false);
            } else {
                mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (DataStoreUtil.getValue(mContext.getString(R.string.hotspot_enable), true))
                    mNotificationManager.cancel(HOTSPOT_DISABLED_NOTIFICATION_TAG);
                mNotificationManager.cancel(PERMISSION_REQUIRED_NOTIFICATION_TAG);
                // Exactly one of the two battery bar broadcasts is sent, depending on whether the
                // system alert window permission is granted.
                if (PermissionController.checkSystemAlertPermission(mContext)) {
                    sendBroadcast(new Intent(Utils.getPackageName(mContext) + ".BATTERY_BAR_CONFIG_CHANGED"));
                } else if (!PermissionController.checkSystemAlertPermission(mContext)) {
                    sendBroadcast(new Intent(Utils.getPackageName(mContext) + ".BATTERY_BAR_CONFIG_HIDDEN"));
                }
                Utils.startOverlayModeService(mContext, tutorialFlag, startPurchaseScreen);
            }
            // The helper's overlays run only when HelperService.mContext is set; the activity
            // finishes on both the assist and the normal path.
            if (HelperService.mContext != null) ((HelperService) HelperService.mContext).runOverlays();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Boolean allGranted = true;
        String tempPermissionLabel, permissionLabel = "";
        // An empty permissions array, as from a cancelled request, skips the logging and the
        // READ_EXTERNAL_STORAGE check.
        if (permissions.length != 0) {
            System.out.println("strings" + permissions[0]);
            // A request whose first permission is READ_EXTERNAL_STORAGE is passed to super and not
            // handled here.
            if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
            System.out.println("strings" + grantResults[0]);
        }
        String pattern = mContext.getString(R.string.message_required_permission_denied);

        switch (requestCode) {
            case PermissionController.REQUEST_CODE_ASK_PERMISSIONS:
                // Builds an HTML list of the denied permissions; one denied entry adds "<b> -</b>"
                // plus its label plus "<br>".
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        tempPermissionLabel = "<b> -</b>" + PermissionController.getPermissionLabel(permissions[i]) + "<br>";
                        permissionLabel += tempPermissionLabel;
                    }
                }
                // Once everything is granted, a first run starts caching the app list; any other
                // run retries startMainActivity.
                if (allGranted) {
                    if (firstRun) {
                        System.out.println("===> " + permissions.length);
                        cacheTask = new CacheAppList().execute();
                    } else {
                        // Retries with the flags saved by the last startMainActivity call, which
                        // default to false.
                        startMainActivity(tutorialFlag, startPurchaseScreen);
                    }
                } else {
                    try {
                        // XXXX in the message pattern becomes the app name and YYYY becomes a line
                        // break followed by the denied list; closing the dialog finishes the
                        // activity.
                        String updatedPermissionLabel = pattern.replace("XXXX", getString(R.string.app_name)).replace("YYYY", "<br>" + permissionLabel);
                        AlertDialogUtil.showSimpleMessageAlert(mContext,
                                getString(R.string.app_name),
                                updatedPermissionLabel,
                                true,
                                false,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }
                        );

                    } catch (NoPermissionException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Any other request code goes to the default handling.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tutorial, menu);
        return true;
    }

    /**
     * Both dialog listeners store no_agreement_confirmed as false, so later launches skip the
     * tutorial at the startup check. The first listener starts without the purchase screen and the
     * second with it.
     */
    final void displayProFeatureAlert(String title, String msg) {
        try {
            AlertDialogUtil.showOkCancelAlert(mContext,
                    title,
                    msg,
                    mContext.getString(R.string.label_got_it),
                    mContext.getString(R.string.check_pro_feature),
                    false,
                    false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DataStoreUtil.putValue(getString(R.string.no_agreement_confirmed), false);
                            startMainActivity(true, false);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DataStoreUtil.putValue(getString(R.string.no_agreement_confirmed), false);
                            startMainActivity(true, true);
                        }
                    }
            );
        } catch (NoPermissionException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Needs the activity_tutorial layout to be set and btnSignIn assigned, since it uses both
     * without checks.
     */
    public void continueButtonAction() {
        TextView tnc;
        btnSignIn.setProgress(100);
        tnc = (TextView) findViewById(R.id.tandc);
        // XXXX in the agreement message is replaced by the underlined terms label, and the result
        // is rendered as HTML.
        tnc.setText(Html.fromHtml(getString(R.string.message_agreement).replace("XXXX", " <u><a>" + getString(R.string.label_tnc) + "</a></u>")));
        tnc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Show the terms and conditions text
                    AlertDialogUtil.showSimpleMessageAlert(
                            mContext,
                            String.format(getString(R.string.tnc_default), "<br /><br />"),
                            false,
                            mContext.getString(R.string.label_got_it),
                            false,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Do Nothing
                                }
                            }
                    );
                } catch (NoPermissionException e) {
                    e.printStackTrace();
                }
            }
        });
        tnc.setMovementMethod(LinkMovementMethod.getInstance());
        tnc.setVisibility(View.VISIBLE);
        // first_run is cleared both in storage and in the field, so back presses now finish the
        // activity and later launches skip caching.
        DataStoreUtil.putValue(getResources().getString(R.string.first_run), false);
        firstRun = false;
        btnSignIn.setText(getString(R.string.continue_using_app_label));
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pro users confirm the agreement and continue at once; everyone else sees the
                // trial notice, with XXXX replaced by the pro title.
                if (ProFeatureUtils.getInstance(mContext).isProUser()) {
                    Log.d("Purchased", "pro User");
                    DataStoreUtil.putValue(getString(R.string.no_agreement_confirmed), false);
                    startMainActivity(true, false);
                } else
                    displayProFeatureAlert(getString(R.string.title_trial_period), getString(R.string.trial_period_notice).replace("XXXX", getString(R.string.title_pro)));

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (bp != null)
            bp.release();
    }

    @Override
    public void onBackPressed() {
        // During a first run a back press sends the task to the background instead of finishing,
        // so the setup is not lost.
        if (this.firstRun) {
            moveTaskToBack(true);
        } else {
            finish();
        }
    }

    /**
     * onPreExecute runs on the main thread and clears the database and prepares the grids before
     * doInBackground inserts the app list. onPostExecute then shows the agreement step on the main
     * thread.
     */
    public class CacheAppList extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DBUtil.clearDB();
            GridLabelList.prepareGrids(mContext);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            continueButtonAction();
        }

        @Override
        protected Void doInBackground(Void... sUrl) {
            // firstRun is read at this point; it is still true here because only
            // continueButtonAction clears it, and that runs in onPostExecute.
            DBUtil.insertUpdateAllApps(AppUtil.getInstance(mContext).getAppList(firstRun));
            return null;
        }
    }

    class CustomViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Positions beyond the color count wrap around. nextPosition goes back to 0 after the last
            // color, so the last page blends toward the first. With 3 colors, position 2 and
            // offset 0.5, the top is halfway between mColors[2] and mColors[0].
            if (position >= mColors.length) {
                position %= mColors.length;
            }
            int nextPosition;
            if (position == mColors.length - 1) {
                nextPosition = 0;
            } else {
                nextPosition = position + 1;
            }
            // The five colors are spaced evenly, so the top three quarters show the blended page
            // color and the last quarter fades to the end color.
            final GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{
                            (int) argbEvaluator.evaluate(
                                    positionOffset,
                                    mColors[position],
                                    mColors[nextPosition]
                            ),
                            (int) argbEvaluator.evaluate(
                                    positionOffset,
                                    mColors[position],
                                    mColors[nextPosition]
                            ),
                            (int) argbEvaluator.evaluate(
                                    positionOffset,
                                    mColors[position],
                                    mColors[nextPosition]
                            ),
                            (int) argbEvaluator.evaluate(
                                    positionOffset,
                                    mColors[position],
                                    mColors[nextPosition]
                            ),
                            getResources().getColor(R.color.tuts_gradient_end)
                    }
            );
            mPager.setBackground(gradientDrawable);
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;

            // Three page-color stops and the end color place the fade over the last third, a
            // larger share than the last quarter used while scrolling.
            GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{
                            mColors[currentPage % mColors.length],
                            mColors[currentPage % mColors.length],
                            mColors[currentPage % mColors.length],
                            getResources().getColor(R.color.tuts_gradient_end)
                    });
            mPager.setBackground(gradientDrawable);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * position is the page's offset from the center in page widths, with 0 meaning fully shown and
     * 1 or -1 meaning one page away. Each page layout must contain textContent, because animView
     * is used without a null check.
     */
    class CustomPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            int viewWidth = page.getWidth();
            View navBarMirror = page.findViewById(R.id.screen_demo);
            View animView = page.findViewById(R.id.textContent);
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
            } else if (position <= 0) { // [-1,0]
                // The page is shifted back by as much as the pager moves it, so it stays in place
                // while only its text slides. At position -0.5 the page is moved right by half a
                // width and the text left by half a width.
                animView.setTranslationX(position * viewWidth);
                page.setTranslationX(-position * viewWidth);

                if (navBarMirror != null) {
                    // Only pages containing screen_demo fade; at position -0.25 the alpha is 0.75.
                    page.setAlpha(1 + position);
                }
            } else if (position <= 1) { // (0,1]
                // Pages to the right mirror the left case; at 0.5 the page is held in place, the
                // text is offset by half a width, and a screen_demo page has alpha 0.5.
                animView.setTranslationX(position * viewWidth);
                page.setTranslationX(-position * viewWidth);

                if (navBarMirror != null) {
                    page.setAlpha(1 - position);
                }
            }
        }
    }
}
