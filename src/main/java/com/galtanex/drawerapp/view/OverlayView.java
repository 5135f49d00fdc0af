/*
 * Builds and drives a full-screen overlay that shows either a group grid (main mode) or a quick
 * switcher made of a toggle grid, a quick action grid and a settings row. The constructor adds a
 * status bar spacer, a title bar, a loading wheel, the grid container and a floating drag handle,
 * in that order. The hotspot gesture's touch events are passed to hotspotMovement. It moves the
 * handle under the finger and uses getViewAtXY to find the button below it. It clicks that button
 * after a hover countdown or on a slow release. In main mode, prepareLayout fills the grid with
 * placeholders, and LoadGridTask then reads the stored labels off the UI thread and publishes each
 * position so the placeholder there is replaced. switchView swaps modes by removing the container
 * and building it again.
 */
package com.galtanex.drawerapp.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.analytics.HitBuilders;
import com.galtanex.drawerapp.DrawerApplication;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.activity.GetResultActivity;
import com.galtanex.drawerapp.activity.SettingActivity;
import com.galtanex.drawerapp.adapter.DropZoneAdapter;
import com.galtanex.drawerapp.adapter.QuickActionAdapter;
import com.galtanex.drawerapp.adapter.SettingAdapter;
import com.galtanex.drawerapp.adapter.ToggleAdapter;
import com.galtanex.drawerapp.controller.PermissionController;
import com.galtanex.drawerapp.entity.BaseEntity;
import com.galtanex.drawerapp.entity.DropZoneItem;
import com.galtanex.drawerapp.entity.GridLabel;
import com.galtanex.drawerapp.entity.GridLabelList;
import com.galtanex.drawerapp.entity.QuickActionList;
import com.galtanex.drawerapp.entity.TagElementEntity;
import com.galtanex.drawerapp.entity.ToggleList;
import com.galtanex.drawerapp.entity.TypeEnum;
import com.galtanex.drawerapp.exception.NoPermissionException;
import com.galtanex.drawerapp.services.HelperService;
import com.galtanex.drawerapp.services.SwipeWindowService;
import com.galtanex.drawerapp.utility.ActionUtil;
import com.galtanex.drawerapp.utility.AlertDialogUtil;
import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.EntityProviderUtil;
import com.galtanex.drawerapp.utility.ProFeatureUtils;
import com.galtanex.drawerapp.utility.SystemInformationUtil;
import com.galtanex.drawerapp.utility.UpdateTracker;
import com.galtanex.drawerapp.utility.Utils;
import com.galtanex.drawerapp.viewManager.CustomGridLayoutManager;
import com.galtanex.drawerapp.viewManager.CustomTwoLineGridLayoutManager;
import com.galtanex.drawerapp.viewManager.GroupGridLayoutManager;
import com.galtanex.drawerapp.viewManager.SpacesItemDecoration;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * View of the overlay which is the visual part of button grid class.
 * It creates and updates UI components of the button grid. Like adding new buttons
 * to the grid, enabling button movement when swiping over the grid items etc.
 */

public class OverlayView extends RelativeLayout implements DropZoneAdapter.GridContainerListener, ToggleAdapter.ToggleContainerListener {

    /**
     * While false, hotspotMovement follows the finger. It becomes true on release, in
     * closeDragEvent, after a hover click, and when the constructor finds the app disabled. From
     * then on, hotspot events are ignored until setSwipeCompleted(false) is called.
     */
    boolean swipeCompleted;
    Button closeView;
    /**
     * Assigned in addContainer for the toggle grid in quick switcher mode, or in prepareLayout for
     * the group grid in main mode. Both startOnDragListener overloads forward to whichever helper
     * was assigned last.
     */
    ItemTouchHelper mItemTouchHelper;
    Context mContext;


    OverlayController mOverlayController;
    /**
     * Set to true whenever one of the touch helper callbacks is asked for movement flags, and back
     * to false when that callback's selection returns to idle.
     */
    boolean gridMoveMode;
    /**
     * Shortest time, in milliseconds, from the gesture's down event to its release for the release
     * to click the button under the finger. For example, a swipe lifted after 300 ms ends without
     * a click.
     */
    long MILLIS_FOR_STICKY_MODE = 500;
    private ProFeatureUtils mProFeatureUtil;
    private ToggleAdapter toggleAdapter;
    private QuickActionAdapter quickActionAdapter;
    private SettingAdapter settingAdapter;

    private RecyclerView quickActionToggleRecyclerView;
    private RecyclerView multiRowRecycler, singleRowRecycler, settingRecyclerView;
    /**
     * The button found under the finger on the previous move event. Finding the same non-null
     * button on two moves in a row is what starts the hover countdown.
     */
    private View previousSelectedButton;
    /**
     * Computed once in the constructor, while containerMargin still holds its initial 80. Later
     * margin changes in addContainer, including those made through switchView, do not change this
     * value.
     */
    private final int spanCount;
    private RelativeLayout container;
    /**
     * The running hover countdown, or null when none runs. It is set back to null when the
     * countdown fires a click, when it finishes, or in resetLongPressCountdown, so a new hover can
     * start a fresh timer.
     */
    private CountDownTimer countDownTimer;
    ProgressWheel wheel;
    /**
     * The floating handle drawn under the finger during the hotspot gesture. It holds the progress
     * wheel that fills during a hover. It is positioned through the margins in dragObjectLP.
     */
    private RelativeLayout dragObject;
    /**
     * Holds the handle's bounds in parent coordinates, refreshed after every layout pass by the
     * listener added in addDragHandle.
     */
    private Rect dragObjectRect;
    /**
     * Keeps dragObjAnimation from starting the pulse animation again while it is already running.
     * It is cleared only by dragObjAnimation(false).
     */
    private boolean animating;
    private RelativeLayout.LayoutParams dragObjectLP;
    /**
     * Pixels taken by the grid's horizontal margins. The initial 80 feeds the spanCount
     * calculation. addContainer replaces it with the sum of the left and right margins of the
     * container's first child.
     */
    private int containerMargin = 80;
    private RelativeLayout titleLayout;
    /**
     * True shows the group grid; false shows the quick switcher's three grids. switchView changes
     * it and then rebuilds the container.
     */
    private boolean mMainGrid;
    private DropZoneAdapter mMainAdapter;
    /**
     * Items backing the group grid, indexed by grid position. changeGridSetup fills it with
     * placeholders, and LoadGridTask replaces them one position at a time.
     */
    private List<DropZoneItem> zoneMainItems;
    /**
     * Copy of the label list stored under "GRID_LABEL_LIST". LoadGridTask and
     * GridTouchHelper.onMove reload it from storage. onProgressUpdate reads the label for each
     * published position from it.
     */
    private GridLabelList gridLabelList;
    /**
     * Column count of the group grid: the floor of the square root of the group count, with 3
     * changed to 4.
     */
    private int mainGridColumnCount;
    private ProgressWheel loadingWheel;

    /*  builds the button grid overlay */
    public OverlayView(Context context, OverlayController controller, boolean mainGrid) {
        // mContext, the controller and the mode are stored first, because every helper called
        // below reads them.
        super(context);
        mContext = context;
        mOverlayController = controller;
        mMainGrid = mainGrid;

        // The status bar spacer must exist before the title, since the title is laid out below the
        // spacer's id. In portrait the container is later placed below the title, so both come
        // before addContainer.
        addPadding();
        addTitleView();
        // Creates the pro feature helper and registers its purchase listener now, before
        // addContainer uses the helper for ads and prepareLayout uses it for the group count.
        getProFeatureUtils();

        // A null static context on HelperService is read as the service not running, and the
        // service is started.
        if (HelperService.mContext==null) {
            Log.d("UTILS", "[HelperService] not running");
            mContext.startService(new Intent(mContext, HelperService.class));
        } else Log.d("UTILS", "[HelperService] already running");


        // The stored disable threshold is a version string with its dots removed and parsed as a
        // number. For example, "1.2.3" becomes 123. The default "0" gives 0, so with nothing
        // stored no positive versionCode is disabled.
        String disabledUpToVersionText = DataStoreUtil.getValue("DISABLE_UPTO_VERSION", "0");
        disabledUpToVersionText = disabledUpToVersionText.replace(".", "");
        int disabledUpToVersion = Integer.parseInt(disabledUpToVersionText);
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            System.out.println(versionCode + "disabled version: " + disabledUpToVersion);

            // When the installed versionCode is at or below the threshold, a dialog offers an
            // update. Both of its buttons close the overlay. swipeCompleted is set so the hotspot
            // gesture cannot pick grid items behind the dialog.
            if (versionCode <= disabledUpToVersion) {
                AlertDialog alertDialog = AlertDialogUtil.createOkCancelAlert(mContext, getString(R.string.app_disabled_title), DataStoreUtil.getValue("DISABLE_MESSAGE", getString(R.string.app_disabled_message)), getString(R.string.update_now_label), getString(R.string.label_close), false, true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.issueUpdateRequest(mContext);
                        mOverlayController.closeOverlay();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mOverlayController.closeOverlay();
                    }
                });
                alertDialog.show();
                swipeCompleted = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

            /*calculating cell width of the grids depending on current orientation*/
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = (SystemInformationUtil.SCREEN_HEIGHT - containerMargin) / Utils.DPToPixels(mContext, 70);
        } else {
            spanCount = (SystemInformationUtil.SCREEN_WIDTH - containerMargin) / Utils.DPToPixels(mContext, 70);
        }

        // The wheel is shown before the container is built, and addContainer stops it once the
        // grids exist. The handle is added after the container and brought to the front so it
        // draws above the grids.
        setBackgroundColor(mContext.getResources().getColor(R.color.overlayBackground));
        showWheel();
        addContainer();
        addDragHandle();

        dragObject.bringToFront();
    }

    /* Icon shown when drawing hotspot. Drawing the hotspot
             * is moving finger from where hotspot gesture is started in one of the edges.
             * */
    private void addDragHandle() {
        // Inflated with this as parent but not attached, so the inflater builds RelativeLayout
        // params from the layout. Those params are kept in dragObjectLP and reused to move the
        // handle.
        dragObject = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.drag_object, this, false);
        dragObjectLP = (RelativeLayout.LayoutParams) dragObject.getLayoutParams();
        dragObject.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                dragObjectRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            }
        });
        wheel = (ProgressWheel) dragObject.findViewById(R.id.progress_wheel);
        addView(dragObject);
    }


    /**
     * Adds an empty view as tall as the status bar, with the id that the title layout is placed
     * below. The height is set after addView because the view only has layout params once it has
     * been added.
     */
    public void addPadding() {
    /*spacer with the height of the status bar*/
        LinearLayout holder = new LinearLayout(mContext);
        holder.setId(R.id.dummy_status_bar);

        addView(holder);
        holder.getLayoutParams().height = Utils.getStatusBarHeight(mContext);

    }


    /**
     * Shows an upgrade prompt whose positive button opens the settings pager in a new task and
     * closes the overlay. If the alert helper throws NoPermissionException, the trace is printed
     * and no dialog appears.
     */
    final void displayProFeatureAlert(String title, String message) {
        try {
            AlertDialogUtil.showOkCancelAlert(mContext, title, message, getString(R.string.check_pro_feature), getString(R.string.later_label), false, true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent launchPreferencesIntent = new Intent(mContext, SettingActivity.class).setAction(Utils.getPackageName(mContext) + ".SHOW_PAGER").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(launchPreferencesIntent);
                    mOverlayController.closeOverlay();
                }
            });
        } catch (NoPermissionException e) {
            e.printStackTrace();
        }
    }

    final void showSnackBar(String message, String actionLabel, final OnClickListener clickListener) {
        /*
        * show a snackbar with a message and an action; it hides itself after 10 seconds.
        * */
        final RelativeLayout snackbarContainer = (RelativeLayout) container.findViewById(R.id.snackbar_container);
        // The snackbar views live inside container, so this works only after addContainer has
        // inflated it. A timer whose tick interval equals its 10 s length fires only onFinish,
        // which hides the bar. Pressing the action cancels that timer before hiding the bar and
        // calling the caller's listener.
        snackbarContainer.setVisibility(VISIBLE);
        ((TextView) container.findViewById(R.id.snackbar_text)).setText(message);
        Button snackbarButton = (Button) container.findViewById(R.id.snackbar_action);
        snackbarButton.setText(actionLabel);
        final CountDownTimer snackbarTimer = new CountDownTimer(10000, 10000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                snackbarContainer.setVisibility(GONE);
            }
        }.start();
        snackbarButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbarTimer.cancel();
                snackbarContainer.setVisibility(GONE);
                clickListener.onClick(v);
            }
        });

    }

    /* Listener of the grid and toggle adapters */
    @Override
    public void showToast(String title, String message, OnClickListener listener) {
        // The title becomes the snackbar text and the message becomes the action button's label.
        showSnackBar(title, message, listener);
    }

    @Override
    public void startOnDragListener(DropZoneAdapter.DropMainViewHolder dropZoneOpenHolder) {
        // Drags start only through these calls: the toggle and group touch helpers turn off long
        // press dragging, so the adapters ask for a drag here.
        mItemTouchHelper.startDrag(dropZoneOpenHolder);
    }

    @Override
    public void startOnDragListener(ToggleAdapter.ToggleViewHolder lastTouchedHolder) {
        mItemTouchHelper.startDrag(lastTouchedHolder);
    }

    /**
     * GetResultActivity runs the app's shortcut activity and stores the shortcut in the group.
     */
    @Override
    public void startShortcutActivityForResult(String packageName, String className, int tagId) {
        // The package, class and group id travel as extras for GetResultActivity to read. The
        // overlay is closed before the activity starts.
        Intent intent = new Intent(mContext, GetResultActivity.class);
        intent.putExtra("SHORTCUT_RESULT", true);
        intent.putExtra("PACKAGE_NAME", packageName);
        intent.putExtra("CLASS_NAME", className);
        intent.putExtra("TAG_ID", tagId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mOverlayController.closeOverlay();
        mContext.startActivity(intent);
    }

    /**
     * GetResultActivity runs the widget picker and stores the widget in the group.
     */
    @Override
    public void startWidgetActivityForResult(int tagId) {
        // Same handoff as the shortcut case, with only the widget flag and the group id.
        Intent intent = new Intent(mContext, GetResultActivity.class);
        intent.putExtra("WIDGET_RESULT", true);
        intent.putExtra("TAG_ID", tagId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mOverlayController.closeOverlay();
        mContext.startActivity(intent);
    }

    /**
     * Ends the hotspot drag: later moves and the release no longer pick a cell.
     */
    @Override
    public void closeDragEvent() {
        // The countdown is reset before the handle is hidden, because the reset restarts the pulse
        // and makes the handle visible. The hide that follows leaves it gone.
        swipeCompleted = true;
        resetLongPressCountdown();
        hideDragObject();
    }

    @Override
    public void closeOverlay() {
        mOverlayController.closeOverlay();
    }

    @Override
    public void displayFeatureLimitation(String title, String description) {
        displayProFeatureAlert(title, description);
    }

    /**
     * The rate prompt appears only if the user has not chosen "never" and the usage count is at
     * least 20 above the count stored when the prompt was last shown. For example, with 40 stored,
     * a count of 60 shows it and stores 60, and a count of 61 does not.
     */
    private void showTip() {
        final boolean defaultRateState = false;
        int usageCount = DataStoreUtil.getValue(getString(R.string.usage_count), 0);

        if (!DataStoreUtil.getValue(getString(R.string.rate_me_never), defaultRateState) &&
                usageCount != DataStoreUtil.getValue(getString(R.string.rate_me_last_shown_count), 0) &&
                ((usageCount - DataStoreUtil.getValue(getString(R.string.rate_me_last_shown_count), 0)) >= 20)
                ) {

            // The current count is stored before the dialog is built, so the next prompt needs
            // another 20 uses whichever button is pressed, including "later".
            DataStoreUtil.putValue(getString(R.string.rate_me_last_shown_count), usageCount);

            final AlertDialog alert = new AlertDialog.Builder(mContext)
                    .setTitle(getString(R.string.rate_us_label))
                    .setMessage(getString(R.string.rate_us_text))
                    .setPositiveButton(getString(R.string.rate_now_label), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Utils.redirectToPlayStorePage(mContext);
                            Intent launchPreferencesIntent = new Intent(mContext, SettingActivity.class).setAction(Utils.getPackageName(mContext) + ".SHOW_PAGER").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mContext.startActivity(launchPreferencesIntent);
                            mOverlayController.closeOverlay();
                            DataStoreUtil.putValue(getString(R.string.rate_me_never), true);

                        }
                    })
                    .setNegativeButton(getString(R.string.label_already_rated), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            DataStoreUtil.putValue(getString(R.string.rate_me_never), true);

                        }
                    })
                    .setNeutralButton(getString(R.string.later_label), null)
                    .create();

            // The window type is set before show() so the dialog opens as a system alert window
            // from this overlay.
            alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            alert.show();
        }

        int displayTip = 0;
        String[] tips;

        if (mMainGrid) {
            tips = mContext.getResources().getStringArray(R.array.tips_arr);
        } else {
            tips = mContext.getResources().getStringArray(R.array.desc_quick_switcher_arr);
        }

        String[] commonTips = getResources().getStringArray(R.array.common_tips_arr);
        // The tip list puts the common tips first and the mode's own tips after them, so one
        // stored index walks through both.
        String[] arr = new String[tips.length + commonTips.length];


        for (int j = 0; j < commonTips.length; j++) {
            arr[j] = commonTips[j];
        }

        for (int j = 0; j < tips.length; j++) {
            arr[j + commonTips.length] = tips[j];
        }

        // Setting value 2 turns tips off and hides the tip bar. Value 0 keeps a tip until it is
        // tapped. Any other value, including the default 1, also hides the tip 10 seconds later.
        displayTip = DataStoreUtil.getValue(getString(R.string.show_tip), 1);

        if (displayTip != 2) {
            final boolean hideOnTap = (displayTip == 0) ? true : false;

            // Each mode keeps its own index. The next index wraps to 0 after the last tip. For
            // example, with 8 tips, index 7 stores 0 for the next opening.
            int presentIndex = DataStoreUtil.getValue((mMainGrid ? getString(R.string.GROUP_TIP) : getString(R.string.QUICK_SWITCH_TIP)), 0);

            int nextTip = (presentIndex + 1 == arr.length) ? 0 : presentIndex + 1;

            DataStoreUtil.putValue((mMainGrid ? getString(R.string.GROUP_TIP) : getString(R.string.QUICK_SWITCH_TIP)), nextTip);
            final RelativeLayout tipLayout = (RelativeLayout) container.findViewById(R.id.tip_container);
            String forwardTip = "N/A";
            TextView textView = (TextView) container.findViewById(R.id.tip);
            forwardTip = arr[presentIndex];

            // Tips containing XXXX placeholders get the user's configured hotspot swipe actions.
            // The stored preference is used when present, otherwise a default label.
            if (forwardTip.contains("XXXX")) {

                String hotspotUpperSwipeUp = DataStoreUtil.getValue(mContext.getString(R.string.hotspot_upper_swipe_up), "Settings");
                String hotspotUpperSwipeDown = DataStoreUtil.getValue(mContext.getString(R.string.hotspot_upper_swipe_down), "Search");

                String hotspotLowerUp = DataStoreUtil.getValue(mContext.getString(R.string.hotspot_lower_swipe_up), Utils.getGlobalAccessibilityActionLabel(mContext, 3));
                String hotspotLowerDown = DataStoreUtil.getValue(mContext.getString(R.string.hotspot_lower_swipe_down), Utils.getGlobalAccessibilityActionLabel(mContext, 4));


                forwardTip = forwardTip.replace("XXXXTOP_UP", hotspotUpperSwipeUp);
                forwardTip = forwardTip.replace("XXXXTOP_DOWN", hotspotUpperSwipeDown);

                forwardTip = forwardTip.replace("XXXXBOTTOM_UP", hotspotLowerUp);
                forwardTip = forwardTip.replace("XXXXBOTTOM_DOWN", hotspotLowerDown);

            }

            // The pre-increment makes the shown number 1-based. Stored index 0 is shown as
            // "TIP#1".
            textView.setText("TIP#" + ++presentIndex + ": " + forwardTip);

            // The close icon and the whole tip bar share one listener that hides the bar.
            TextView btn = (TextView) container.findViewById(R.id.close_tip);
            btn.setTypeface(DrawerApplication.MATERIAL_ICONS);
            final OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipLayout.setVisibility(View.GONE);
                }
            };
            btn.setOnClickListener(clickListener);
            tipLayout.setOnClickListener(clickListener);

            if (!hideOnTap) {
                new CountDownTimer(10000, 10000) {

                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        tipLayout.setVisibility(View.GONE);
                    }

                }.start();
            }

        } else {
            RelativeLayout tipLayout = (RelativeLayout) container.findViewById(R.id.tip_container);
            tipLayout.setVisibility(View.GONE);

        }
    }

    /**
     * In the quick switcher the two separators grow into view. In landscape they scale vertically
     * from 0; in portrait they scale horizontally from 0. The pivot is 10 dp left of the screen's
     * centre, and the second separator starts 100 ms later. In main mode they are hidden.
     */
    private void showSeparator() {

        LinearLayout separator1 = (LinearLayout) container.findViewById(R.id.separator);
        LinearLayout separator2 = (LinearLayout) container.findViewById(R.id.separator2);

        if (!mMainGrid) {
            Animation left, right;

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                left = new ScaleAnimation(1, 1, 0, 1, SystemInformationUtil.SCREEN_WIDTH / 2 - Utils.DPToPixels(mContext, 10), 0);
                right = new ScaleAnimation(1, 1, 0, 1, SystemInformationUtil.SCREEN_WIDTH / 2 - Utils.DPToPixels(mContext, 10), 0);

            } else {
                left = new ScaleAnimation(0, 1, 1, 1, SystemInformationUtil.SCREEN_WIDTH / 2 - Utils.DPToPixels(mContext, 10), 0);
                right = new ScaleAnimation(0, 1, 1, 1, SystemInformationUtil.SCREEN_WIDTH / 2 - Utils.DPToPixels(mContext, 10), 0);
            }

            left.setStartOffset(200);
            left.setDuration(400);
            separator1.startAnimation(left);

            right.setStartOffset(300);
            right.setDuration(300);

            separator2.startAnimation(right);
        } else{
            separator1.setVisibility(View.GONE);
            separator2.setVisibility(View.GONE);
        }
    }

    /**
     * Initialize the ui components inside the button grid.
     * In quick switcher mode it renders the toggle grid, the quick action grid and the settings grid;
     * in main grid mode it renders the group grid.
     * Method called on initializing or when switching between the two modes.
     */
    public void addContainer() {
        // The container is inflated without attaching so it can be added with addView after the
        // ads are loaded into it.
        container = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.button_grid_container, this, false);
        // An empty click listener makes the container clickable, so taps on it are consumed there
        // and are not passed on to the overlay behind it.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });

        multiRowRecycler = (RecyclerView) container.findViewById(R.id.drop_list_main);

        quickActionToggleRecyclerView = (RecyclerView) container.findViewById(R.id.drop_list_quick_action);
        settingRecyclerView = (RecyclerView) container.findViewById(R.id.drop_list_settings);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            /* ads are only loaded in portrait mode */
            getProFeatureUtils().loadAds(container);
        }

        addView(container);

        // The hotspot side defaults to the right. In compact mode the grid's margin on the other
        // side is widened so the grid moves toward the hotspot.
        boolean hotspotRightSide = DataStoreUtil.getValue(mContext.getString(R.string.pref_hotspot_right_side), true);

        /* Compact mode: widen the grid margin on the side opposite to the hotspot in use */
        if (DataStoreUtil.getValue(getString(R.string.compact_mode),false)) {

            if (hotspotRightSide) {
                /*right side hotspot: widen the left margin of the grid*/
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getChildAt(0).getLayoutParams();
                // The margin is scaled by 2.5. For example, a 16 px margin becomes 40 px. In
                // landscape the bottom margin is used as the base instead of the side margin.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    params.leftMargin = (int) (params.bottomMargin * 2.5f);
                } else params.leftMargin = (int) (params.leftMargin * 2.5f);
                System.out.println(params.leftMargin + "leftMargin");
                System.out.println(params.rightMargin + "leftMargin");
                container.updateViewLayout(container.getChildAt(0), params);

            } else {
                /*left side hotspot: widen the right margin of the grid*/
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getChildAt(0).getLayoutParams();

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    params.rightMargin = (int) (params.bottomMargin * 2.5f);
                } else {
                    params.rightMargin = (int) (params.rightMargin * 2.5f);
                }
                container.updateViewLayout(container.getChildAt(0), params);
                System.out.println(params.leftMargin + "leftMargin");
                System.out.println(params.rightMargin + "leftMargin");

            }


        } else {
            /*when compact mode is not enabled, place the grid in the center of the screen in landscape mode*/
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getChildAt(0).getLayoutParams();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
        }

        // containerMargin is recomputed after the compact changes and is then used by the item
        // spacing below and by prepareLayout. spanCount keeps the value computed earlier.
        int space = ((RelativeLayout.LayoutParams) container.getChildAt(0).getLayoutParams()).leftMargin;
        containerMargin = space + ((RelativeLayout.LayoutParams) container.getChildAt(0).getLayoutParams()).rightMargin;
        System.out.println("+++++++++++++" + containerMargin);

        showSeparator();

        if (!mMainGrid) {



            // The toggle grid reuses multiRowRecycler, the same recycler that holds the group grid
            // in main mode.
            ToggleList list = new ToggleList(mContext);
            List<String> availableToggles = list.getToggles(getContext());

            toggleAdapter = new ToggleAdapter(mContext, availableToggles, this);

            setSpan(multiRowRecycler);
            toggleAdapter.setSpanCount(spanCount);

            // The space left after spanCount 70 dp cells is split into spanCount + 1 gaps. For
            // example, (1080 − 80 − 4 × 210) / 5 = 32 px. Landscape uses no gap.
            int mainItemSpace = (SystemInformationUtil.SCREEN_WIDTH - containerMargin - spanCount * Utils.DPToPixels(mContext, 70)) / (spanCount + 1);

            int itemSpace = mainItemSpace;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                itemSpace = 0;

            multiRowRecycler.addItemDecoration(new SpacesItemDecoration(itemSpace));
            multiRowRecycler.setAdapter(toggleAdapter);

            // This helper is stored in mItemTouchHelper so ToggleAdapter can start drags through
            // startOnDragListener. Its callback has long press dragging turned off.
            mItemTouchHelper = new ItemTouchHelper(new ToggleTouchHelper());
            mItemTouchHelper.attachToRecyclerView(multiRowRecycler);


            /***************
             * QUICK ACTION TOGGLE
             */
            QuickActionList quickActionList = new QuickActionList(mContext);
            List<String> quickActions;
            quickActions = quickActionList.getQuickActions(getContext());

            quickActionAdapter = new QuickActionAdapter(mContext, quickActions);

            setSpan(quickActionToggleRecyclerView);
            quickActionAdapter.setSpanCount(spanCount);

            quickActionToggleRecyclerView.addItemDecoration(new SpacesItemDecoration(itemSpace));

            // The quick action helper is not stored because its callback starts drags itself on
            // long press.
            new ItemTouchHelper(new QuickActionTouchHelper()).attachToRecyclerView(quickActionToggleRecyclerView);
            quickActionToggleRecyclerView.setAdapter(quickActionAdapter);

            /*Hides the hotspot as soon as the user presses the toggles
            * */
            View.OnTouchListener superTouchListener = new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (SwipeWindowService.getInstance() != null) {
                            SwipeWindowService.getInstance().setHotspotVisibility(View.GONE);
                        }

                    }
                    return false;
                }
            };
            quickActionToggleRecyclerView.setOnTouchListener(superTouchListener);
            multiRowRecycler.setOnTouchListener(superTouchListener);

            /**
             * Initializing the setting grid navigation to different part of the app like settings option, about etc.
             */
            List<DropZoneItem> settingLabels = getSettingItems();
            settingAdapter = new SettingAdapter(mContext, settingLabels);
            settingAdapter.setSpanCount(settingLabels.size());

            GridLayoutManager manager = new GridLayoutManager(mContext, settingLabels.size());
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            }
            settingRecyclerView.setLayoutManager(manager);
            settingRecyclerView.addItemDecoration(new SpacesItemDecoration(itemSpace));

            settingRecyclerView.setAdapter(settingAdapter);

            // A stored value of "-1" runs the update tracker. The callback ignores a result with
            // an empty version, hides the update badge when the versions match, and shows it
            // otherwise. Any other stored value, including the default "0", uses the stored flag
            // instead.
            if (DataStoreUtil.getValue("LAST_FOUND_UPDATE", "0").equals("-1")) {
                /*no update check result stored yet: run the update tracker*/
                new UpdateTracker(mContext, new UpdateTracker.UpdateAvailabilityListener() {
                    @Override
                    public void onUpdateFinished(Map<String, String> detailsMap) {
                        String newVersion = detailsMap.get(UpdateTracker.UpdateConstants.PREF_VERSION_KEY_EXTERNAL);
                        String appversion = detailsMap.get(UpdateTracker.UpdateConstants.PREF_APP_VERSION_KEY_EXTERNAL);

                        if (newVersion.isEmpty() || appversion.isEmpty()) {
                            /*network error or error*/
                            return;
                        } else if (newVersion.equals(appversion)) {
                            hideUpdateView();
                            return;
                        }
                        showUpdateView();
                    }
                }).execute();
            } else {

                /*
                * Displaying update flag over About button(if available) when the app version is old
                * */
                try {
                    // The stored found version, with dots removed, is compared to the installed
                    // versionCode. The default for a missing value is the installed code, so that
                    // case counts as installed. A match clears the flag and restores the About
                    // item; a mismatch shows the update badge.
                    boolean updateWasAvailable = DataStoreUtil.getValue("UPDATE_WAS_AVAILABLE", false);
                    if (updateWasAvailable) {
                        int version = Integer.parseInt(DataStoreUtil.getValue("LAST_FOUND_UPDATE", String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode)).replace(".", ""));
                        int appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                        if (version == appVersion) {
                            Log.d("OverlayView", "[UpdateTracker] onPostExecute-->Update was available and is also installed");
                            DataStoreUtil.putValue("UPDATE_WAS_AVAILABLE", false);
                            hideUpdateView();

                        } else {
                            Log.d("OverlayView", "[UpdateTracker] onPostExecute-->Update was available and is not yet installed");
                            showUpdateView();
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            /*
            * Main grid: only the group grid is shown
            * */
            quickActionToggleRecyclerView.setVisibility(View.GONE);
            settingRecyclerView.setVisibility(View.GONE);

            prepareLayout();

        }

        // This rule is added after addView, so it takes effect on the next layout pass.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
            containerParams.addRule(RelativeLayout.BELOW, R.id.overlay_title_container);

        }

        // The wheel started in the constructor stops here. showTip comes last because the tip
        // views are inside the container inflated above.
        stopWheel();
        showTip();

    }

    /**
     * Created on first use and reused afterward. After a purchase, a thank-you snackbar appears
     * one second later. That snackbar needs the container to exist.
     */
    public ProFeatureUtils getProFeatureUtils() {
        if (mProFeatureUtil == null) {
            mProFeatureUtil = ProFeatureUtils.getInstance(mContext, new ProFeatureUtils.PurchaseListner() {

                @Override
                public void onProductPurchased(String productId, TransactionDetails details) {


                    new CountDownTimer(1000, 1000) {
                        public void onTick(long millisUntilFinished) {

                        }

                        public void onFinish() {
                            showSnackBar("Thanks for your support \\(@.@)/", "DISSMISS", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });


                        }

                    }.start();

                }
            });
        }
        return mProFeatureUtil;
    }
    private PackageManager getPackageManager() {
        return mContext.getPackageManager();
    }

    final String getPackageName() {
        return mContext.getPackageName();
    }

    /**
     * Five fixed items. About must stay last, because showUpdateView and hideUpdateView replace
     * the item at index count − 1.
     */
    private List<DropZoneItem> getSettingItems() {
        List<DropZoneItem> settingLabels = new ArrayList<>();
        settingLabels.add(new DropZoneItem(getString(R.string.title_settings), getString(R.string.mi_settings), "SETTING_BUTTON", 1));
        settingLabels.add(new DropZoneItem(getString(R.string.title_activity_configure_hotspot), getString(R.string.mi_h_settings), "HOTSPOT_CONFIG_BUTTON", 1));
        settingLabels.add(new DropZoneItem(getString(R.string.title_theme), getString(R.string.mi_theme), "THEME_BUTTON", 1));
        settingLabels.add(new DropZoneItem(getString(R.string.title_how_to_use), getString(R.string.mi_how_to_outline), "HOW_TO_BUTTON", 1));
        settingLabels.add(new DropZoneItem(getString(R.string.title_about), getString(R.string.mi_info_outline), "ABOUT_BUTTON", 1));
        return settingLabels;

    }

    /**
     * settingAdapter exists only after a quick switcher container is built. The About slot becomes
     * an update item of type 2.
     */
    public void showUpdateView() {
        Log.d("OverlayView", "[UPDATE] showUpdateView");

        DropZoneItem item = new DropZoneItem(getString(R.string.title_about), getString(R.string.mi_update), "UPDATE_BUTTON", 2);
        settingAdapter.replaceItem(item, settingAdapter.getItemCount() - 1);
    }

    /**
     * Puts back the same About item that getSettingItems creates.
     */
    public void hideUpdateView() {
        Log.d("OverlayView", "[UPDATE] hideUpdateView");

        DropZoneItem item = new DropZoneItem(getString(R.string.title_about), getString(R.string.mi_info_outline), "ABOUT_BUTTON", 1);
        settingAdapter.replaceItem(item, settingAdapter.getItemCount() - 1);
    }

    /*Function related to the functionality of grid layout manager*/
    public void setSpan(RecyclerView recyclerView) {
        // Only the quick switcher grids use this. In landscape a two-line horizontal grid with
        // scrolling off is used; in portrait a grid with spanCount columns.
        if (!mMainGrid) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                CustomTwoLineGridLayoutManager manager = new CustomTwoLineGridLayoutManager(mContext, spanCount);
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                manager.setScrollEnabled(false);
                recyclerView.setLayoutManager(manager);


            } else {
                CustomGridLayoutManager manager = new CustomGridLayoutManager(mContext, spanCount);
                System.out.println(spanCount + "spanCountspanCountspanCount");
                recyclerView.setLayoutManager(manager);
            }
        }
    }

    public void showWheel() {
        // A new wheel is added on each call. Its layout params can be centred only after addView
        // has created them.
        loadingWheel = new ProgressWheel(mContext);

        addView(loadingWheel);
        loadingWheel.setBarColor(getResources().getColor(R.color.fav_star));
        loadingWheel.setCircleRadius(Utils.DPToPixels(mContext, 20));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loadingWheel.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingWheel.spin();
    }

    public void stopWheel() {
        if (loadingWheel != null)
            loadingWheel.stopSpinning();
    }

    public void addTitleView() {

        titleLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.overlay_title, this, false);
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        // Placed below the status bar spacer, which addPadding must already have added.
        titleParams.addRule(RelativeLayout.BELOW, R.id.dummy_status_bar);

        closeView = (Button) titleLayout.findViewById(R.id.close_overlay);

        TextView title = (TextView) titleLayout.findViewById(R.id.overlay_title);

        if (mMainGrid)
            title.setText(getString(R.string.app_name));
        else {
            // The quick switcher title puts the app name in place of XXXX in its label.
            String actionLabel = getString(R.string.label_quick_switcher).replace("XXXX", getString(R.string.app_name));
            title.setText(actionLabel);
        }

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOverlayController.closeOverlay();
            }
        });
        closeView.setTypeface(DrawerApplication.MATERIAL_ICONS);
        addView(titleLayout);

        Button settingButton = (Button) titleLayout.findViewById(R.id.open_settings);
        settingButton.setTypeface(DrawerApplication.MATERIAL_ICONS);
        settingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is closed before the settings pager is started in a new task.
                mOverlayController.closeOverlay();
                Intent launchPreferencesIntent = new Intent(mContext, SettingActivity.class).setAction(Utils.getPackageName(mContext) + ".SHOW_PAGER").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(launchPreferencesIntent);
            }
        });


    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        /* this functionality is to close the button grid on listening for the "back key" event*/
        System.out.println("KEY_EVENT3" + event);
        // Back closes the overlay. The event still goes on to super in both branches.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mOverlayController.closeOverlay();
            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);

    }

    public void notifyItemChanged(String actionItem) {
        // Only the quick switcher has a toggle adapter, so in main mode the call does nothing.
        if (!mMainGrid) {
            toggleAdapter.notifyToggleChanged(actionItem);
        }
    }

    public void setSwipeCompleted(boolean swipeCompleted) {
        this.swipeCompleted = swipeCompleted;
    }


    /*
    * Listen for continuous hotspot*/
    public void hotspotMovement(MotionEvent event) {
        /*Tracking / listening hotspot movement in the screen to enable grid selection when
        * user enters hotspot mode*/
        if (!swipeCompleted) {
            // Raw screen coordinates are used, because getViewAtXY compares them with each
            // button's on-screen location.
            int x_pos = (int) event.getRawX();
            int y_pos = (int) event.getRawY();


            long downTime = event.getDownTime();
            long eventTime = event.getEventTime();
            switch (event.getAction()) {
                // Down events reach the default case. Moves show and pulse the handle the first
                // time it is gone, then place it under the finger.
                case MotionEvent.ACTION_MOVE: {
                    swipeCompleted = false;
                    if (dragObject.getVisibility() == View.GONE) {
                        dragObject.setVisibility(View.VISIBLE);
                        dragObjAnimation(true);
                    }
                    // Half the height is taken off both axes to centre the handle. For example,
                    // with a 120 px handle at x = 500, the left margin is 440.
                    dragObjectLP.setMargins(x_pos - (dragObjectLP.height / 2), y_pos - (dragObjectLP.height / 2), 0, 0);
                    dragObject.setLayoutParams(dragObjectLP);

                    /*Find the grid object under the hotspot; hovering on the same one starts the long press countdown*/
                    final View selectedButton = getViewAtXY(x_pos, y_pos);

                    // On the first move over a button only the else branch runs, recording it. The
                    // next move over the same button starts the countdown. While the countdown
                    // runs, further moves over that button do not restart it.
                    if (selectedButton != null && selectedButton == previousSelectedButton) {
                        if (countDownTimer == null)
                            countDownTimer = new CountDownTimer(2000, 10) {
                                public void onTick(long millisUntilFinished) {
                                    // Elapsed time is 2000 minus millisUntilFinished, so progress
                                    // is (elapsed - 700) / 600 * 1800. It is below zero for the
                                    // first 700 ms, 900 at 1000 ms and 1800 at 1300 ms. The 1790
                                    // threshold is crossed after about 1297 ms of hovering, well
                                    // before the 2000 ms timer would finish.
                                    // The wheel takes its progress as a fraction of a turn (0 to 1),
                                    // so the hover progress is compared here, not read back.
                                    float progress = (-700.0f + 2000.0f - millisUntilFinished) / (2000.0f - 1400.0f) * 1800.0f;
                                    wheel.setProgress(progress / 1800.0f);
                                    if (progress >= 1790.0f) {
                                        // One click per hover: the countdown stops here.
                                        cancel();
                                        countDownTimer = null;
                                        hideDragObject();
                                        // The handle is hidden, which shows the hotspot again,
                                        // before the click. Setting swipeCompleted makes the rest
                                        // of this gesture be ignored.
                                        selectedButton.performClick();

                                        swipeCompleted = true;
                                        dragObject.setVisibility(View.GONE);
                                        return;
                                    }

                                }

                                // Reached only if the countdown runs its full 2000 ms without
                                // clicking. It resets the wheel and the pulse.
                                public void onFinish() {
                                    wheel.setProgress(0f);
                                    countDownTimer = null;
                                    dragObjAnimation(true);

                                }

                            }.start();
                    } else {
                        System.out.println("NO HOVER_BUTTON");
                        // Moving to another button or to empty space cancels the countdown. The
                        // new target, possibly null, becomes the one to compare against next.
                        resetLongPressCountdown();
                        previousSelectedButton = selectedButton;
                    }


                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // Release always ends the gesture, whether or not a click follows.
                    swipeCompleted = true;
                    resetLongPressCountdown();
                    if (dragObject.getVisibility() == View.VISIBLE) {
                        hideDragObject();
                    }

                    dragObject.setLayoutParams(dragObjectLP);
                    View selectedButton = getViewAtXY(x_pos, y_pos);

                    /*If the time between down and up event is greater than given milliseconds, treat it as sticky mode*/
                    if (eventTime - downTime >= MILLIS_FOR_STICKY_MODE) {
                        /*user may let go it on the top of the any of the grid item*/
                        if (selectedButton != null) {
                            Log.d("OverlayView", "[DRAG] dragObjAnimation-->move ended/ dropped over some grid item");
                            Utils.doHapticFeedback(mOverlayController.getVibrator(), DataStoreUtil.getValue(getString(R.string.haptic_feedback), true));

                            DrawerApplication.tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Grid Usage")
                                    .setAction("Dropped on grid")
                                    .setLabel("Grid item clicked while swiping")
                                    .setValue(1)
                                    .build());

                            // The button's drop_action tag picks the behaviour. DIRECT_ACTION
                            // clicks only while Utils.isExpired is false. STICKY_ACTION hides the
                            // handle and clicks.
                            if (selectedButton.getTag(R.string.drop_action).equals("DIRECT_ACTION")) {
                                if (!Utils.isExpired(mContext))
                                    selectedButton.performClick();
                            } else if (selectedButton.getTag(R.string.drop_action).equals("STICKY_ACTION")) {
                                hideDragObject();
                                selectedButton.performClick();
                            }

                        } else {
                            Log.d("OverlayView", "[DRAG] dragObjAnimation-->move ended/ dropped over nothing, switchToSticky");
                        }
                    }
                    break;
                }
                default:
                    break;

            }
        }
    }

    /**
     * Restarting the pulse here also makes the handle visible. Callers that want it gone call
     * hideDragObject afterward.
     */
    private void resetLongPressCountdown() {
        /*Stop the long press countdown of the last selected button*/
        if (countDownTimer != null) {
            countDownTimer.cancel();
            wheel.setProgress(0f);
            countDownTimer = null;
            dragObjAnimation(true);

        }
    }

    final String getString(int resId) {
        return mContext.getString(resId);
    }

    /**
     * true starts the pulse only when it is not already running and shows the handle. false stops
     * it and allows a later start.
     */
    final void dragObjAnimation(boolean animate) {
        if (animate && !animating) {
            dragObject.setVisibility(View.VISIBLE);
            animating = true;
            Animation a = AnimationUtils.loadAnimation(mContext, R.anim.pulse);
            dragObject.startAnimation(a);
        } else if (!animate) {
            animating = false;
            dragObject.clearAnimation();
        }
    }

    /**
     * The hotspot is hidden when a grid is touched; this shows it again. Without a running
     * SwipeWindowService instance, a refresh broadcast is sent instead.
     */
    final void hideDragObject() {
        dragObjAnimation(false);
        dragObject.setVisibility(View.GONE);
        if (SwipeWindowService.getInstance() == null)
            mContext.sendBroadcast(new Intent(Utils.getPackageName(mContext) + ".REFRESH_SERVICE"));
        else SwipeWindowService.getInstance().setHotspotVisibility(View.VISIBLE);
    }


    /**
     * Must run after the container exists. changeGridSetup sets the column count and the
     * placeholder list before the adapter is built on that list.
     */
    private void prepareLayout() {
        Log.d("OverlayView", "[ACTIVITY] prepareLayout");

        changeGridSetup(getResources().getConfiguration().orientation);

        if (!PermissionController.checkSystemAlertPermission(mContext)) {
            PermissionController.drawOverPermissionAlert(mContext);
        }

        multiRowRecycler.setHasFixedSize(true);

        Log.i("Span count", "Main grid span count: " + mainGridColumnCount);

        GroupGridLayoutManager groupGridLayoutManager = new GroupGridLayoutManager(mContext, mainGridColumnCount);

        multiRowRecycler.setLayoutManager(groupGridLayoutManager);

        // A small gap derived from the available size. For example, (1080 − 80) / (4 × 40) = 6 px
        // in portrait. Landscape divides the height by columns × 80 and widens items to 0.8.
        int space = (SystemInformationUtil.SCREEN_WIDTH - containerMargin) / (mainGridColumnCount * 40);
        float itemWidth = 0.6f;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            space = (SystemInformationUtil.SCREEN_HEIGHT - containerMargin) / (mainGridColumnCount * 80);
            itemWidth = 0.8f;
        }

        System.out.println("tmpSpace: " + space);

        multiRowRecycler.addItemDecoration(new SpacesItemDecoration(space, true));

        GridTouchHelper gridTouchHelper = new GridTouchHelper();
        mItemTouchHelper = new ItemTouchHelper(gridTouchHelper);

        mMainAdapter = new DropZoneAdapter(zoneMainItems, mContext, this);

        mMainAdapter.setSpanCount(mainGridColumnCount);
        mMainAdapter.setSpaceSeparation(itemWidth);
        // The adapter gets an anchor view: the close button in landscape, the title bar in
        // portrait.
        if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
            mMainAdapter.setActiveAnchor(closeView);
        else mMainAdapter.setActiveAnchor(titleLayout);

        multiRowRecycler.setAdapter(mMainAdapter);
        multiRowRecycler.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    if (SwipeWindowService.getInstance() != null)
                        SwipeWindowService.getInstance().setHotspotVisibility(View.GONE);
                return false;
            }
        });

        // The task starts after the adapter is set, so the positions it publishes replace the
        // placeholders already shown.
        LoadGridTask loadGridTask = new LoadGridTask();
        loadGridTask.execute();

        mItemTouchHelper.attachToRecyclerView(multiRowRecycler);
        /*Enabling LayoutManager scrollable along the horizontal axis if user is holding
        * his/her smartphone in horizontal/landscape mode*/
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            groupGridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);


    }

    private void changeGridSetup(int newOrientation) {
        Log.d("OverlayView", "[ACTIVITY] changeGridSetup");

        // For example, 9 groups give √9 = 3, which becomes 4; 16 give 4; 6 give 2. A fresh
        // placeholder list follows each time.
        mainGridColumnCount = (int) Math.floor(Math.sqrt(getProFeatureUtils().getTotalGroup()));
        //Avoid a 3x3 grid layout
        mainGridColumnCount = (mainGridColumnCount == 3) ? 4 : mainGridColumnCount;
        zoneMainItems = getEmptyItems();
    }

    public void resetDropZoneView() {
        Log.d("OverlayView", "[GRID] resetDropZoneView");
        if (zoneMainItems != null) {
            changeGridSetup(getResources().getConfiguration().orientation);
            for (int i = 0; i < zoneMainItems.size(); i++) {
                DropZoneItem item = zoneMainItems.get(i);
                if (item.getTag().contains("GROUP_TAG")) {
                    // The group id is the tag's text after "GROUP_TAG". For example, "GROUP_TAG7"
                    // gives 7, matching the tags getGridItem builds.
                    int groupId = Integer.parseInt(item.getTag().substring("GROUP_TAG".length()));
                    List<TagElementEntity> associatedElementIds = DBUtil.getTagElements(groupId);
                    List<BaseEntity> baseEntityList = Utils.getTagEntities(mContext, associatedElementIds, associatedElementIds.size());
                    if (baseEntityList.size() == 0){
                        Utils.deleteTags(zoneMainItems, mContext, groupId, "", "EMPTY_TAG", mMainAdapter);
                    }
                }
            }
            try {
                if (mMainAdapter != null)
                    mMainAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }        }

    }

    /**
     * Forwards to the group adapter, which exists only once prepareLayout has run.
     */
    public void notifyAdapterDataChanged() {
        Log.d("OverlayView", "[GRIDS] notifyAdapterDataChanged");

        // mMainAdapter is created in prepareLayout; a view built as the quick switcher has none.
        if (mMainAdapter != null)
            mMainAdapter.notifyAllAdapter();
    }

    /* creates list of placeholder items, one per group.
 * Later on each item from the list is replaced with an UI component.
* */
    private List<DropZoneItem> getEmptyItems() {
        Log.d("OverlayView", "[ACTIVITY] getEmptyItems");
        // One placeholder of type 3 per group. onPostExecute checks for type 3 to tell that the
        // last position was never filled.
        List<DropZoneItem> list = new ArrayList<>();
        for (int i = 0; i < getProFeatureUtils().getTotalGroup(); i++) {
            list.add(new DropZoneItem("", getString(R.string.mi_overflow_hori), "", 3));
        }
        return list;
    }


    /*
* Find the view which is on the x,y coordinate passed in.
* X and Y are relative to the whole screen
* Iterate over the button views of the grid adapters and check which one contains the coordinates.
* */
    private View getViewAtXY(int x, int y) {
        // The strict comparisons leave out a button's edge pixels. The first button in list order
        // that contains the point wins.
        List<View> imageViews;
        if (mMainGrid) {
            imageViews = mMainAdapter.getImageViews();
        } else {
            // In quick switcher mode the buttons of the three grids are searched, in a new list so
            // that the toggle adapter's own list does not grow on every move.
            imageViews = new ArrayList<>(toggleAdapter.getButtonViews());
            imageViews.addAll(quickActionAdapter.getButtonViews());
            imageViews.addAll(settingAdapter.getButtonViews());
        }
        for (View imageView : imageViews) {


            int coordinates[] = new int[2];
            imageView.getLocationOnScreen(coordinates);

            if ((x > coordinates[0] && x < coordinates[0] + imageView.getWidth()) &&
                    (y > coordinates[1] && y < coordinates[1] + imageView.getHeight())) {
                return imageView;
            }
        }
        return null;
    }

    public void switchView(boolean mainGrid) {
        // Any open group popup is closed even if the mode stays the same. The container is rebuilt
        // only when the mode changes.
        if (mMainAdapter != null)
            mMainAdapter.closeGroupPopupWindow();
        if (mainGrid && !mMainGrid || (!mainGrid && mMainGrid)) {
            mMainGrid = mainGrid;
            TextView title = (TextView) titleLayout.findViewById(R.id.overlay_title);
            if (mMainGrid) {
                title.setText(getString(R.string.app_name));
            } else {
                String actionLabel = getString(R.string.label_quick_switcher).replace("XXXX", getString(R.string.app_name));
                title.setText(actionLabel);

            }
            // addContainer builds new adapters and touch helpers. The handle is brought to the
            // front again because the new container is added above it.
            removeView(container);
            addContainer();
            dragObject.bringToFront();

        }
    }

    /*
* Implementation of touch helper callback to fire interactions with grid items
* This will be only used when grid is open in main grid mode
* */
    public class GridTouchHelper extends ItemTouchHelper.Callback {


        /**
         * Drags in the group grid start only through startOnDragListener, and swipes are off.
         */
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            Log.d("OverlayView", "[GridTouchHelper] onMove");

            // The stored label list is reloaded and the same move is applied to it and to the
            // adapter's list, so index i means the same group in both. For example, moving 0 to 2
            // turns [A, B, C] into [B, C, A]. The result is saved after each step.
            List<DropZoneItem> mViewItems = mMainAdapter.getItems();
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            gridLabelList = DataStoreUtil.getValue("GRID_LABEL_LIST", GridLabelList.class);
            GridLabel label = gridLabelList.getLabels().get(fromPosition);

            gridLabelList.getLabels().remove(fromPosition);
            gridLabelList.getLabels().add(toPosition, label);

            DropZoneItem viewItem = mViewItems.get(fromPosition);
            mViewItems.remove(fromPosition);
            mViewItems.add(toPosition, viewItem);

            mMainAdapter.notifyItemMoved(fromPosition, toPosition);
            DataStoreUtil.putValue("GRID_LABEL_LIST", gridLabelList);

            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            /*Swiping is not enabled*/
        }


        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            Log.d("OverlayView", "[GridTouchHelper] onSelectedChanged" + actionState);
            super.onSelectedChanged(viewHolder, actionState);

            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                gridMoveMode = false;
            }
        }

        /**
         * Allows dragging in all four directions and no swiping.
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            Log.d("OverlayView", "[GridTouchHelper] getMovementFlags");

            gridMoveMode = true;
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
        }
    }

    public class QuickActionTouchHelper extends ItemTouchHelper.Callback {

        /**
         * Quick actions start dragging on a plain long press, unlike the toggle and group grids.
         */
        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            Log.d("OverlayView", "[GridTouchHelper] onMove");

            // QuickActionList.updateList records the move, and the same remove-and-insert is
            // applied to the adapter's list to keep them aligned.
            List<String> mViewItems = quickActionAdapter.getmActionItems();
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            QuickActionList quickActionList = new QuickActionList(mContext);

            quickActionList.updateList(fromPosition, toPosition);

            String viewItem = mViewItems.remove(fromPosition);
            mViewItems.add(toPosition, viewItem);

            quickActionAdapter.notifyItemMoved(fromPosition, toPosition);

            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            /*Swiping is not enabled*/
        }


        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            Log.d("OverlayView", "[GridTouchHelper] onSelectedChanged");
            super.onSelectedChanged(viewHolder, actionState);

            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                gridMoveMode = false;
            }
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            Log.d("OverlayView", "[GridTouchHelper] getMovementFlags");

            gridMoveMode = true;
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
        }
    }

    public class ToggleTouchHelper extends ItemTouchHelper.Callback {

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            Log.d("OverlayView", "[GridTouchHelper] onMove");

            // ToggleList.updateList records the move, and the adapter's list is changed in step so
            // the grid and the stored order match.
            List<String> mViewItems = toggleAdapter.getToggles();
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            ToggleList toggleList = new ToggleList(mContext);

            toggleList.updateList(fromPosition, toPosition);

            String viewItem = mViewItems.remove(fromPosition);
            mViewItems.add(toPosition, viewItem);

            toggleAdapter.notifyItemMoved(fromPosition, toPosition);

            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            /*Swiping is not enabled*/
        }


        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            Log.d("OverlayView", "[GridTouchHelper] onSelectedChanged");
            super.onSelectedChanged(viewHolder, actionState);

            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                gridMoveMode = false;
            }
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            Log.d("OverlayView", "[GridTouchHelper] getMovementFlags");

            gridMoveMode = true;
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
        }
    }

    /**
     * interface declared for interacting between views and overlaycontroller
     */
    public interface OverlayController {


        /**
         * Called to close the overlay from the buttons, dialogs, back key and activity launches in
         * this class.
         */
        void closeOverlay();

        /**
         * Supplies the vibrator used for haptic feedback when a slow release lands on a button.
         */
        Vibrator getVibrator();

    }


    /**
     * doInBackground reads and repairs the stored labels. It publishes each position, and
     * onProgressUpdate builds that position's item on the UI thread. onPostExecute hands the list
     * back to the adapter if the last position is still a placeholder.
     */
    public class LoadGridTask extends AsyncTask<Void, Integer, Void> {


        @Override
        protected void onProgressUpdate(Integer... values) {

            /*
            * Render the grid item at the published position from its stored label
            * */

            Log.d("OverlayView", "[LoadGridTask] onProgressUpdate");

            super.onProgressUpdate(values);

            int position = values[0];
            // The label at the published position becomes a grid item. It replaces the placeholder
            // both in zoneMainItems and in the adapter.
            zoneMainItems.set(position, getGridItem(gridLabelList.getLabels().get(position)));
            mMainAdapter.replaceItem(zoneMainItems.get(position), position);

            if (position == 0) {
                Log.d("OverlayView", "[LoadGridTask] onProgressUpdate--->index 0");

            }
        }

        private DropZoneItem getGridItem(GridLabel label) {
            Log.d("OverlayView", "[LoadGridTask] getGridItem");
            DropZoneItem item;
            try {


                // Special buttons get fixed titles and icons. Groups get a tag of type plus id,
                // such as "GROUP_TAG5". Unknown types stay placeholders of type 3. The update
                // button uses type 2.
                switch (label.getType()) {
                    case "SEARCH_BUTTON":
                        item = new DropZoneItem(getString(R.string.title_search), getString(R.string.mi_search), "SEARCH_BUTTON", label.getTagId(), 0);

                        break;
                    case "FREQUENT_APP_BUTTON":
                        item = new DropZoneItem(getString(R.string.title_frequent_app), getString(R.string.mi_recent_apps), "FREQUENT_APP_BUTTON", label.getTagId(), 0);

                        break;
                    case "FREQUENT_CONTACT_BUTTON":
                        item = new DropZoneItem(getString(R.string.title_frequent_contact), getString(R.string.mi_recent_contacts), "FREQUENT_CONTACT_BUTTON", label.getTagId(), 0);

                        break;
                    case "GROUP_TAG":
                        item = new DropZoneItem(label.getLabel(), "", label.getType() + label.getTagId(), label.getTagId(), 0);

                        break;
                    case "EMPTY_TAG":
                        item = new DropZoneItem("", getString(R.string.mi_add), label.getType() + label.getTagId(), label.getTagId(), 0);
                        break;
                    case "UPDATE_BUTTON":
                        item = new DropZoneItem(getString(R.string.update_available), getString(R.string.mi_update), "UPDATE_BUTTON", label.getTagId(), 2);
                        break;

                    default:
                        item = new DropZoneItem("", getString(R.string.mi_overflow_hori), "", label.getTagId(), 3);

                        break;
                }
            } catch (NullPointerException e) {
                DBUtil.openDB(mContext);
                return getGridItem(label);
            }


            return item;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d("OverlayView", "[LoadGridTask] onPostExecute");

            super.onPostExecute(aVoid);

            // If the last position is still a placeholder, for example when no labels were stored,
            // the items are set again and the adapter is reattached.
            if (zoneMainItems.get(zoneMainItems.size() - 1).getType() == 3) {
                /*The last item is still a placeholder: hand the current items to the adapter again*/
                mMainAdapter.setItems(zoneMainItems);
                multiRowRecycler.setAdapter(mMainAdapter);
            }
        }


        @Override
        protected Void doInBackground(Void... params) {

            Log.d("OverlayView", "[LoadGridTask] doInBackground");

            gridLabelList = DataStoreUtil.getValue("GRID_LABEL_LIST", GridLabelList.class);

            if (gridLabelList != null) {
                Log.d("OverlayView", "[LoadGridTask] doInBackground----->CHECKPOINT 2");

                List<GridLabel> labels = gridLabelList.getLabels();
                int storedCount = labels.size();
                // When fewer labels are stored than there are groups, new labels are appended from
                // the stored count upward. The static tag counter is set to that count first. For
                // example, 9 stored with 12 groups adds labels 9, 10 and 11.
                if (storedCount < mProFeatureUtil.getTotalGroup()) {
                    /*Fewer labels stored than groups available: append new labels*/
                    GridLabel.tagCounter = labels.size();
                    for (int i = labels.size(); i < mProFeatureUtil.getTotalGroup(); i++) {
                        labels.add(new GridLabel(i));
                    }
                    gridLabelList.setLabels(labels);
                    DataStoreUtil.putValue("GRID_LABEL_LIST", gridLabelList);
                } else if (storedCount == 12) {
                List<GridLabel> finalLabels = new ArrayList<>();

                boolean recentApp = true;
                boolean recentContact = true;
                boolean search = true;
                    List<GridLabel> duplicateLabels = new ArrayList<>();
                    int index = 0;

                    for (GridLabel label : labels) {
                        index = Math.max(label.getTagId(), index);
                        if (label.getType().equals("SEARCH_BUTTON")) {
                            search = false;
                        } else if (label.getType().equals("FREQUENT_APP_BUTTON")) {
                            recentApp = false;

                        } else if (label.getType().equals("FREQUENT_CONTACT_BUTTON")) {
                            recentContact = false;
                        }

                        int previous = labels.indexOf(label);

                        /*a label whose tag id already appeared earlier is a duplicate*/
                        boolean duplicate = false;
                        for (GridLabel previousLabel : labels)
                        {

                            int prePosition = labels.indexOf(previousLabel);
                            if (previousLabel.getTagId() == label.getTagId() && prePosition<previous)
                            {
                                duplicate = true;
                                break;
                            }

                        }

                        if (duplicate)
                           duplicateLabels.add(label);
                        else finalLabels.add(label);


                    }
                    if (duplicateLabels.size()>0){
                        for (GridLabel duplicateLabel : duplicateLabels) {
                            if (search) {
                                search = false;
                                duplicateLabel.setType("SEARCH_BUTTON");
                                duplicateLabel.setLabel(mContext.getString(R.string.title_search));
                            } else if (recentApp) {
                                recentApp = false;
                                duplicateLabel.setType("FREQUENT_APP_BUTTON");
                                duplicateLabel.setLabel(mContext.getString(R.string.title_frequent_app));

                            } else if (recentContact) {
                                recentContact = false;
                                duplicateLabel.setType("FREQUENT_CONTACT_BUTTON");
                                duplicateLabel.setLabel(mContext.getString(R.string.title_frequent_contact));

                            }
                            duplicateLabel.setTagId(++index);

                            finalLabels.add(duplicateLabel);

                        }
                        gridLabelList.setLabels(finalLabels);
                        DataStoreUtil.putValue("GRID_LABEL_LIST", gridLabelList);

                    }

               }

                labels = gridLabelList.getLabels();

                for (GridLabel label :
                        labels) {

                    int position = labels.indexOf(label);

                    // Old search buttons become groups holding one search action.
                    if (label.getType().equals("SEARCH_BUTTON")) {
                        label.setLabel(mContext.getString(R.string.title_search));
                        label.setType("GROUP_TAG");
                        label.setPosition(label.getPosition());

                        DBUtil.insertUpdateTagElement(new TagElementEntity(0L, 0, TypeEnum.ACTION, label.getTagId(), 0, "{\"action\": \"action_search\", \"action_item\": \"SEARCH_BUTTON\"}"));
                        // Each conversion is saved right away, so on the next load the label is
                        // already a group and is not converted again.
                        gridLabelList.setLabels(labels);

                        DataStoreUtil.putValue("GRID_LABEL_LIST", gridLabelList);

                    } else if (label.getType().equals("FREQUENT_APP_BUTTON")) {
                        // Old recent app buttons become an action group with contact and app
                        // actions at slots 1 and 2.
                        label.setLabel(mContext.getString(R.string.title_action_group));
                        label.setType("GROUP_TAG");

                        label.setPosition(label.getPosition());
                        gridLabelList.setLabels(labels);
                        DataStoreUtil.putValue("GRID_LABEL_LIST", gridLabelList);

                        DBUtil.insertUpdateTagElement(new TagElementEntity(0L, 0, TypeEnum.ACTION, label.getTagId(), 1, "{\"action\": \"action_contact\", \"action_item\": \"FREQUENT_CONTACT_BUTTON\"}"));

                        DBUtil.insertUpdateTagElement(new TagElementEntity(0L, 0, TypeEnum.ACTION, label.getTagId(), 2, "{\"action\": \"action_app\", \"action_item\": \"FREQUENT_APP_BUTTON\"}"));

                    } else if (label.getType().equals("FREQUENT_CONTACT_BUTTON")) {
                        // Old recent contact buttons become a toggle group filled with the
                        // available toggles in alphabetical order.
                        label.setLabel(mContext.getString(R.string.title_toggle_group));
                        label.setType("GROUP_TAG");

                        label.setPosition(label.getPosition());
                        gridLabelList.setLabels(labels);
                        DataStoreUtil.putValue("GRID_LABEL_LIST", gridLabelList);

                        ActionUtil actionUtil = ActionUtil.getInstance(mContext);
                        List<BaseEntity> baseEntityList = actionUtil.getAvailableToggleActionEntities();

                        Collections.sort(baseEntityList, new EntityProviderUtil.AlphabeticComparator());
                        for (BaseEntity entity : baseEntityList) {
                            DBUtil.insertUpdateTagElement(entity, label.getTagId());
                        }


                    }
                    // Each position is published for rendering. The loop stops at the last group
                    // index, so stored labels beyond the group count are not shown.
                    publishProgress(position);

                    if (position == mProFeatureUtil.getTotalGroup()-1){
                        break;
                    }


                }

            } else {
                Log.d("OverlayView", "[LoadGridTask] doInBackground----->CHECKPOINT 1");


                // With nothing stored, a default grid is prepared and no positions are published.
                // The placeholders stay, and onPostExecute handles them.
                gridLabelList = GridLabelList.prepareGrids(mContext);

            }
            return null;
        }


    }

}
