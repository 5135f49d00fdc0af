/*
 * Decides whether the app holds Android runtime permissions and special settings (overlay, usage
 * access, write settings, accessibility), and asks for any that are missing. The single-permission
 * checks only act on Android M and later, and return true below it. With an Activity context they
 * prompt through an explanatory dialog or a direct system request, always with request code 123. A
 * non-Activity context is sent to PermissionScreenActivity instead. getAllRequiredPermission lists
 * what is still missing and builds one PermissionFragment page per entry, which getEachPermission
 * files under a notice key. State is shared through DataStoreUtil keys: one flag per requested
 * permission and one per notice marked done.
 */
package com.galtanex.drawerapp.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.activity.PermissionScreenActivity;
import com.galtanex.drawerapp.exception.NoPermissionException;
import com.galtanex.drawerapp.fragment.PermissionFragment;
import com.galtanex.drawerapp.services.HelperService;
import com.galtanex.drawerapp.services.SwipeWindowService;
import com.galtanex.drawerapp.utility.AlertDialogUtil;
import com.galtanex.drawerapp.utility.ConstantUtils;
import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.SystemInformationUtil;
import com.galtanex.drawerapp.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PermissionController {


    /**
     * Returns true when WRITE_CONTACTS is granted or the SDK is below M. When it is missing and
     * isAlertRequired is set, a dialog explains why: OK requests the permission and Cancel
     * finishes the activity. In that case false returns at once, without waiting for the user. If
     * the dialog throws NoPermissionException, or no alert is wanted, the system request is made
     * directly. A context that is not an Activity fails the cast and just yields false, with no
     * request.
     */
    public static boolean checkContactGroupPermission(Context context, boolean isAlertRequired) {
        boolean hasContactGroupPermission = true;
        if (SystemInformationUtil.SDK >= Build.VERSION_CODES.M) {
            try {
                final Activity mActivity = (Activity) context;
                if (!hasPermission(context, Manifest.permission.WRITE_CONTACTS)) {
                    if (isAlertRequired) {
                        try {
                            AlertDialogUtil.showOkCancelAlert(context, context.getString(R.string.app_name), context.getString(R.string.desc_permission_contact), true, false, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_CONTACTS}, PermissionController.REQUEST_CODE_ASK_PERMISSIONS);

                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mActivity.finish();
                                }
                            });
                            return false;

                        } catch (NoPermissionException e) {
                            e.printStackTrace();
                        }

                    }
                    // Reached when no alert was wanted or the dialog failed, so the user still
                    // gets the system prompt.
                    mActivity.requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, PermissionController.REQUEST_CODE_ASK_PERMISSIONS);
                    hasContactGroupPermission = false;
                }

            } catch (ClassCastException ex) {
                hasContactGroupPermission = false;
            }
        }
        return hasContactGroupPermission;
    }

    /**
     * Same flow as checkContactGroupPermission, for CALL_PHONE. The dialog text has its "XXXX"
     * placeholder replaced with the app name.
     */
    public static boolean checkPhonePermission(Context context, boolean isAlertRequired) {
        boolean hasAddPhonePermission = true;
        if (SystemInformationUtil.SDK >= Build.VERSION_CODES.M) {
            try {
                final Activity mActivity = (Activity) context;
                if (!hasPermission(context, Manifest.permission.CALL_PHONE)) {
                    if (isAlertRequired) {
                        try {
                            AlertDialogUtil.showOkCancelAlert(context, context.getString(R.string.app_name), context.getString(R.string.description_call_phone).replace("XXXX", context.getString(R.string.app_name)), true, false, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CALL_PHONE}, PermissionController.REQUEST_CODE_ASK_PERMISSIONS);

                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mActivity.finish();
                                }
                            });
                            return false;

                        } catch (NoPermissionException e) {
                            e.printStackTrace();
                        }

                    }
                    mActivity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PermissionController.REQUEST_CODE_ASK_PERMISSIONS);
                    hasAddPhonePermission = false;
                }

            } catch (ClassCastException ex) {

                hasAddPhonePermission = false;
            }
        }
        return hasAddPhonePermission;
    }

    /**
     * General check for one runtime permission. It records the permission as requested before
     * prompting, and its dialog has only an OK button, which makes the system request. Returns
     * false whenever a prompt was started. Without an AppCompatActivity context the cast fails
     * before anything is recorded, and the permission screen is launched instead.
     */
    public static boolean checkPermission(final Context context, final String permission, boolean isAlertRequired) {
        boolean isPermissionEnabled = true;
        if (SystemInformationUtil.SDK >= Build.VERSION_CODES.M) {
            try {
                final AppCompatActivity mActivity = (AppCompatActivity) context;
                if (!hasPermission(context, permission)) {
                    setRequestedPermission(permission);
                    if (isAlertRequired) {
                        try {
                            // "YYYY" in the message is replaced by the raw permission string, for
                            // example android.permission.CAMERA.
                            AlertDialogUtil.showOkCancelAlert(context, context.getString(R.string.app_name), context.getString(R.string.desc_permission_require).replace("YYYY", permission), true, false, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(mActivity, new String[]{permission}, PermissionController.REQUEST_CODE_ASK_PERMISSIONS);

                                }
                            });
                            return false;

                        } catch (NoPermissionException e) {
                            e.printStackTrace();
                        }

                    }
                    mActivity.requestPermissions(new String[]{permission}, PermissionController.REQUEST_CODE_ASK_PERMISSIONS);
                    isPermissionEnabled = false;
                }
                // The normal path returns here, so the assignment after the catch blocks is
                // reached only from one of them.
                return isPermissionEnabled;

            } catch (ClassCastException e) {
                e.printStackTrace();
                // not called from an activity: fall back to the permission screen
                if (!hasPermission(context, permission)) {
                    // Any running SwipeWindowService drops its empty view before the permission
                    // screen opens.
                    SwipeWindowService instance = SwipeWindowService.getInstance();
                    if (instance != null)
                        instance.removeEmptyView();
                    Intent intent = new Intent(context, PermissionScreenActivity.class);
                    // NEW_TASK is needed to start an activity from a non-Activity context; with
                    // CLEAR_TASK the screen starts in a fresh task, and existing activities of
                    // that task are removed.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }

            } catch (WindowManager.BadTokenException b) {
                // Same fallback when a BadTokenException escapes the try block, but launched with
                // NEW_TASK only, so existing activities of the task are kept.
                b.printStackTrace();
                if (!hasPermission(context, permission)) {
                    SwipeWindowService instance = SwipeWindowService.getInstance();
                    if (instance != null)
                        instance.removeEmptyView();
                    Intent intent = new Intent(context, PermissionScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }

            // Reports the grant state as read right after the fallback, not the user's later
            // answer.
            isPermissionEnabled = hasPermission(context, permission);
        }
        return isPermissionEnabled;
    }


    /**
     * CAMERA variant of checkPermission. Unlike checkPermission, it does not record the request in
     * DataStoreUtil. In the non-Activity fallback it sets Utils.disable_service_restart and passes
     * REQUEST_PERMISSION=true and PERMISSION_NAME=CAMERA to PermissionScreenActivity. It then
     * returns the current grant state.
     */
    public static boolean checkTorchPermission(final Context context, boolean isAlertRequired) {
        boolean res = true;
        if (SystemInformationUtil.SDK < Build.VERSION_CODES.M) return true;

        try {
            final AppCompatActivity mActivity = (AppCompatActivity) context;
            if (!hasPermission(context, Manifest.permission.CAMERA)) {
                if (isAlertRequired) {
                    try {
                        AlertDialogUtil.showOkCancelAlert(context, context.getString(R.string.app_name), context.getString(R.string.desc_permission_camera), true, false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, PermissionController.REQUEST_CODE_ASK_PERMISSIONS);

                            }
                        });
                        return false;

                    } catch (NoPermissionException e) {
                        e.printStackTrace();
                    }

                }
                mActivity.requestPermissions(new String[]{Manifest.permission.CAMERA}, PermissionController.REQUEST_CODE_ASK_PERMISSIONS);
                res = false;
            } else {
                res = true;
            }

        } catch (ClassCastException e) {
            e.printStackTrace();

            if (!hasPermission(context, Manifest.permission.CAMERA)) {
                SwipeWindowService instance = SwipeWindowService.getInstance();

                if (instance != null)
                    instance.removeEmptyView();

                Intent intent = new Intent(context, PermissionScreenActivity.class);
                Utils.disable_service_restart = true;
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("REQUEST_PERMISSION", true);
                intent.putExtra("PERMISSION_NAME", Manifest.permission.CAMERA);
                context.startActivity(intent);
            }
            res = hasPermission(context, Manifest.permission.CAMERA);

        }
        return res;

    }


    /**
     * Records every permission in the list as requested, then asks for all of them in one system
     * prompt, either behind an OK-only message dialog or directly. Without an AppCompatActivity
     * context the cast fails before the loop, so nothing is recorded or requested and the
     * exception is swallowed.
     */
    public static void requestMultiplePermission(Context mContext, final List<String> mPermissions, boolean isAlertRequired, String description) {
        try {
            final AppCompatActivity mActivity = (AppCompatActivity) mContext;
            for (String permission : mPermissions) {
                setRequestedPermission(permission);
            }
            if (isAlertRequired) {
                try {
                    AlertDialogUtil.showSimpleMessageAlert(mContext, mContext.getString(R.string.app_name), description, true, false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Arrays.copyOf with String[].class turns the Object[] from toArray()
                            // into the String[] that requestPermissions needs.
                            ActivityCompat.requestPermissions(mActivity, Arrays.copyOf(mPermissions.toArray(), mPermissions.size(), String[].class), PermissionController.REQUEST_CODE_ASK_PERMISSIONS);

                        }
                    });
                    // Returning here skips the direct request, which runs only when the dialog
                    // threw NoPermissionException or no alert was asked for.
                    return;

                } catch (NoPermissionException e) {
                    e.printStackTrace();
                }

            }
            ActivityCompat.requestPermissions(mActivity, mPermissions.toArray(new String[mPermissions.size()]), PermissionController.REQUEST_CODE_ASK_PERMISSIONS);
        } catch (ClassCastException ignored) {

        }


    }

    /**
     * True below M without any check; otherwise whatever Settings.canDrawOverlays reports.
     */
    public static boolean checkSystemAlertPermission(Context mContext) {
        boolean res = true;
        if (SystemInformationUtil.SDK < Build.VERSION_CODES.M) {
            res = true;
        } else {
            if (Settings.canDrawOverlays(mContext)) {
                return true;
            } else {
                return false;

            }
        }

        return res;
    }


    /**
     * Passed with every permission request in this class, so the activity's result callback can
     * match the reply.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;


    /**
     * HTML bold label placed before each entry in checkForMultiplePermission's dialog. Permissions
     * other than the three listed, such as CAMERA, give an empty string.
     */
    public static String getPermissionLabel(String permission) {
        String permissionDesc = "";

        switch (permission) {
            case Manifest.permission.WRITE_CONTACTS:
                permissionDesc = "<b>WRITE CONTACTS</b>";
                break;
            case Manifest.permission.CALL_PHONE:
                permissionDesc = "<b>CALL PHONE</b>";
                break;

            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                permissionDesc = "<b>ACCESS EXTERNAL STORAGE</b>";
                break;
        }

        return permissionDesc;

    }


    /**
     * Text for the same three permissions, with the app name in place of "XXXX". Any other
     * permission gives "".
     */
    public static String getPermissionDescription(String permission, Context mContext) {
        String permissionDesc = "";

        switch (permission) {
            case Manifest.permission.WRITE_CONTACTS:
                permissionDesc = mContext.getString(R.string.description_write_contacts).replace("XXXX", mContext.getString(R.string.app_name));
                break;
            case Manifest.permission.CALL_PHONE:
                permissionDesc = mContext.getString(R.string.description_call_phone).replace("XXXX", mContext.getString(R.string.app_name));
                break;

            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                permissionDesc = mContext.getString(R.string.description_external_storage).replace("XXXX", mContext.getString(R.string.app_name));
                break;
        }

        return permissionDesc;

    }

    /**
     * Acts on one entry from getAllRequiredPermission. Runtime permissions go to checkPermission
     * without a dialog, settings action strings open that settings screen, and the overlay
     * constant opens Utils.getDrawOverSettings. Unknown strings do nothing. The return value is
     * always an empty string.
     */
    public static String getPermission(String permission, Context mContext) {

        switch (permission) {
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.CAMERA:
                checkPermission(mContext, permission, false);
                break;

            case Settings.ACTION_ACCESSIBILITY_SETTINGS: {
                // The entry itself is the intent action; NEW_TASK lets the screen start from a
                // service or application context.
                Intent intenthelp = new Intent(permission);
                intenthelp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intenthelp);
                break;
            }

            case Settings.ACTION_USAGE_ACCESS_SETTINGS: {
                Intent intenthelp = new Intent(permission);
                intenthelp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intenthelp);
                break;
            }

            case Settings.ACTION_MANAGE_WRITE_SETTINGS: {
                Intent intenthelp = new Intent(permission);
                intenthelp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intenthelp);
                break;
            }
            case ConstantUtils.DRAW_OVER_PERMISSION: {
                mContext.startActivity(Utils.getDrawOverSettings(mContext));
                break;
            }
        }


        return "";

    }

    /**
     * Collects the denied permissions from the list and, if there are any, shows one dialog naming
     * them, then requests them together through requestMultiplePermission. Returns true only when
     * nothing was missing, including for an empty list. Example: with [WRITE_CONTACTS, CALL_PHONE]
     * and only CALL_PHONE denied, the request list is [CALL_PHONE]. The text becomes the
     * essential-permission heading, then "<br><br><b>CALL PHONE</b> - " and the call description,
     * and false is returned.
     */
    public static boolean checkForMultiplePermission(Context mContext, List<String> permissions) {
        boolean isPermissionAllowed = true;
        List<String> needToRequestPermissions = new ArrayList<>();
        String description = mContext.getString(R.string.desc_permission_essential) + "<br>";

        for (String permissionName : permissions) {

            if (!hasPermission(mContext, permissionName)) {
                needToRequestPermissions.add(permissionName);
                description += "<br>" + getPermissionLabel(permissionName) + " - " + PermissionController.getPermissionDescription(permissionName, mContext);

            }
        }


        if (needToRequestPermissions.size() == 0) {
            isPermissionAllowed = true;
        } else {
            isPermissionAllowed = false;
            // Fills any "XXXX" still left in the combined text, such as in the heading; the
            // per-permission descriptions were already filled.
            description = description.replaceAll("XXXX", mContext.getString(R.string.app_name));
            requestMultiplePermission(mContext, needToRequestPermissions, true, description);
        }

        return isPermissionAllowed;
    }

    /**
     * Key prefixes for DataStoreUtil. CHECK_DONE plus a notice name marks that notice done (see
     * setMap); REQUESTED plus a permission string marks it as asked for.
     */
    private static final String CHECK_DONE = "PERMISSION_CHECK_DONE_";
    private static final String REQUESTED = "PERMISSION_REQUESTED_";
    /**
     * Holds the list last passed to setTutorialList.
     */
    private static List<Fragment> pendingTutorialList = new ArrayList<>();

    /**
     * The pending permission pages under the notice they belong to: "LAUNCHED_FIRST_TIME" until
     * that notice has been marked done with setMap (and while pages are pending), "NOTHING" after.
     */
    public static Map<String, PermissionStringAndFragments> getEachPermission(Context context) {
        Map<String, PermissionStringAndFragments> map = new HashMap<>();
        PermissionStringAndFragments all = getAllRequiredPermission(context);
        boolean firstLaunchDone = DataStoreUtil.getValue(CHECK_DONE + "LAUNCHED_FIRST_TIME", false);
        // The map always has exactly one entry, holding the full result of
        // getAllRequiredPermission. For example, with the done flag unset and two pages pending
        // the key is "LAUNCHED_FIRST_TIME"; with no pages it is "NOTHING" whatever the flag says.
        map.put(firstLaunchDone || all.getTutorialLists().isEmpty() ? "NOTHING" : "LAUNCHED_FIRST_TIME", all);
        return map;
    }

    /**
     * Keeps the pages still pending when the update notice is posted. PermissionScreenActivity,
     * which the notice opens, builds its pages again from getAllRequiredPermission.
     */
    public static void setTutorialList(Context context, List<Fragment> tutorialList) {
        pendingTutorialList = tutorialList;
    }

    /**
     * Stores which notices are done, so each one is posted once.
     */
    public void setMap(Context context, Map<String, Boolean> checks) {
        // This is an instance method, unlike the rest, so callers need a PermissionController
        // object. Each entry is stored under CHECK_DONE plus its key, and storing false clears a
        // done mark. A null value throws NullPointerException when it is unboxed.
        for (Map.Entry<String, Boolean> check : checks.entrySet()) {
            DataStoreUtil.putValue(CHECK_DONE + check.getKey(), (boolean) check.getValue());
        }
    }

    /**
     * Whether the app has asked for this permission before (set where a request is made).
     */
    public static boolean hasRequestedPermission(Context context, String permission) {
        // Defaults to false for a permission never recorded. Only checkPermission and
        // requestMultiplePermission record one.
        return DataStoreUtil.getValue(REQUESTED + permission, false);
    }

    private static void setRequestedPermission(String permission) {
        DataStoreUtil.putValue(REQUESTED + permission, true);
    }

    public static boolean hasPermission(Context mContext, String permissionName) {
        return ContextCompat.checkSelfPermission(mContext,
                permissionName) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Builds the still-missing entries and their pages. Runtime permissions come first
     * (WRITE_CONTACTS, CALL_PHONE, WRITE_EXTERNAL_STORAGE, CAMERA, minus any already granted),
     * then each settings entry that fails its own check. mPermissions and tutorialLists end in the
     * same order, with one page per entry. For example, if only CAMERA and the overlay are
     * missing, the result is [CAMERA, DRAW_OVER_PERMISSION] with two pages.
     */
    public static PermissionStringAndFragments getAllRequiredPermission(Context context) {

        List<Fragment> tutorialLists = new ArrayList<>();
        final ArrayList<String> mPermissions = new ArrayList<>();
        mPermissions.add(Manifest.permission.WRITE_CONTACTS);
        mPermissions.add(Manifest.permission.CALL_PHONE);
        mPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mPermissions.add(Manifest.permission.CAMERA);

        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        System.out.println(Utils.isAccessibilityEnabled(context));
        final List<String> miscellaneousPermissions = new ArrayList<>();

        // Above LOLLIPOP_MR1 means M or later, where Settings.System.canWrite is available.
        if (SystemInformationUtil.SDK > Build.VERSION_CODES.LOLLIPOP_MR1 && !Settings.System.canWrite(context)) {
            miscellaneousPermissions.add(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        }

        if (!Utils.isUsageStatsPermissionGranted(context)) {
            miscellaneousPermissions.add(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        }


        android.util.Log.d("PermissionScreenAct", "getPermissions(): 1- miscellaneousPermissions.size - " + miscellaneousPermissions.size());
        // checkSystemAlertPermission is true below M, so the overlay page is added only on M and
        // later.
        if (!PermissionController.checkSystemAlertPermission(context)) {
            miscellaneousPermissions.add(ConstantUtils.DRAW_OVER_PERMISSION);
        }

        if (!Utils.isAccessibilityEnabled(context)) {
            miscellaneousPermissions.add(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        }

        android.util.Log.d("PermissionScreenAct", "getPermissions(): 2- miscellaneousPermissions.size - " + miscellaneousPermissions.size());

        final String pkgName = context.getPackageName();


        Iterator<String> iterator = mPermissions.iterator();

        // title, description and icon strings are looked up by "<permission>_title", "_desc" and "_icon"
        while (iterator.hasNext()) {
            String permissionName = iterator.next();
            // iterator.remove drops granted permissions during the loop without a
            // ConcurrentModificationException, so only denied ones reach the merge at the end.
            if (PermissionController.hasPermission(context, permissionName)) {
                iterator.remove();
            } else {


                // getIdentifier returns 0 when no resource has that name, and getString(0) then
                // throws Resources.NotFoundException. Each listed entry therefore needs matching
                // _title, _desc and _icon string resources.
                int titleResId = context.getResources().getIdentifier(permissionName + "_title", "string", pkgName);
                int descResId = context.getResources().getIdentifier(permissionName + "_desc", "string", pkgName);
                String iconResId = permissionName + "_icon";
                // The icon's resource id is turned into text here and parsed back with
                // Integer.parseInt below. The page receives the text of that string resource as
                // its icon.
                iconResId = context.getResources().getIdentifier(iconResId, "string", pkgName) + "";

                String title = context.getResources().getString(titleResId).replace("XXXX", context.getString(R.string.app_name));
                String desc = context.getResources().getString(descResId).replace("XXXX", context.getString(R.string.app_name));

                tutorialLists.add(PermissionFragment.newInstance(context.getResources().getString(Integer.parseInt(iconResId)), title, desc));
            }
        }


        for (String s : miscellaneousPermissions) {
            int titleResId = context.getResources().getIdentifier(s + "_title", "string", pkgName);
            int descResId = context.getResources().getIdentifier(s + "_desc", "string", pkgName);
            String iconResId = s + "_icon";
            iconResId = context.getResources().getIdentifier(iconResId, "string", pkgName) + "";
            // Unlike runtime-permission titles, settings titles keep any "XXXX" as written; only
            // the description gets the app name.
            String title = context.getResources().getString(titleResId);
            String desc = context.getResources().getString(descResId).replace("XXXX", context.getString(R.string.app_name));
            tutorialLists.add(PermissionFragment.newInstance(context.getResources().getString(Integer.parseInt(iconResId)), title, desc));
        }

        // Appended after both loops, so hasPermission never tests the settings action strings.
        mPermissions.addAll(miscellaneousPermissions);

        PermissionStringAndFragments temp = new PermissionStringAndFragments();

        temp.setmPermissions(mPermissions);
        temp.setTutorialLists(tutorialLists);

        return temp;
    }

    /**
     * Asks the user to allow drawing over other apps; only the Allow button gets a listener here.
     * Allow opens the overlay settings, finishes the context as an Activity (so it must be one),
     * and stops HelperService when its static context is set. If the dialog throws
     * NoPermissionException, a short toast is shown instead.
     */
    public static void drawOverPermissionAlert(final Context context) {
        try {

            String msg = context.getString(R.string.message_draw_over_permission).replace("XXXX", context.getString(R.string.app_name));
            AlertDialogUtil.showOkCancelAlert(context, context.getString(R.string.app_name), msg, context.getString(R.string.label_allow), context.getString(R.string.later_label), true, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    context.startActivity(Utils.getDrawOverSettings(context));
                    ((Activity) context).finish();
                    if (HelperService.mContext != null) {
                        ((HelperService) HelperService.mContext).stopSelf();
                    }
                }
            });

        } catch (NoPermissionException ex) {
            ex.printStackTrace();
            Toast.makeText(context, R.string.desc_alert_dialog_disabled, Toast.LENGTH_SHORT).show();
        }

    }
}
