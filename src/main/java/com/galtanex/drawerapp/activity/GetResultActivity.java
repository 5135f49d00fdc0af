/*
 * Acts as a short-lived go-between that fills one grid tag with either a shortcut or an app
 * widget. The launching intent picks the mode. A SHORTCUT_RESULT extra asks a named app to create
 * a shortcut, and a WIDGET_RESULT extra opens the system widget picker, sometimes followed by the
 * widget's own configure screen. Whatever comes back is stored as an ActionEntity under the tag
 * id: the result bundle is marshalled to parcel bytes and Base64-encoded inside a small JSON
 * string. The matching grid label is then marked GROUP_TAG. Every finished or cancelled path
 * restarts the overlay service and closes the activity.
 */
package com.galtanex.drawerapp.activity;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.galtanex.drawerapp.DrawerApplication;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.controller.LaunchIntentController;
import com.galtanex.drawerapp.entity.ActionEntity;
import com.galtanex.drawerapp.entity.GridLabel;
import com.galtanex.drawerapp.entity.GridLabelList;
import com.galtanex.drawerapp.entity.TypeEnum;
import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.Utils;

import java.util.ArrayList;

public class GetResultActivity extends AppCompatActivity {


    private AppWidgetManager mAppWidgetManager;
    private AppWidgetHost mAppWidgetHost;
    private Context mContext;
    /**
     * Tag id read from the TAG_ID extra, 0 when absent; it must survive the activity-result round
     * trip because the store step runs only in onActivityResult.
     */
    private int tagIdForCurrentShortcut;
    /**
     * Widget id reserved before the picker opens; it is freed again if the user cancels a widget
     * request.
     */
    private int allocatedWidgetId;
    /**
     * Set true while a shortcut or widget request is outstanding and cleared as soon as any result
     * arrives.
     */
    private boolean resultTaskExecuted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println(getClass().getName());
        mContext = GetResultActivity.this;
        setContentView(R.layout.activity_get_result);
        mAppWidgetManager = AppWidgetManager.getInstance(mContext);
        // Uses the same host id as WidgetActivity, so the widget ids allocated here belong to the
        // host that later displays them.
        mAppWidgetHost = new AppWidgetHost(mContext, R.id.APPWIDGET_HOST_ID);

        // The shortcut mode needs PACKAGE_NAME and CLASS_NAME extras naming the activity that
        // creates the shortcut.
        if (getIntent().getBooleanExtra("SHORTCUT_RESULT", false)) {
            resultTaskExecuted = true;
            tagIdForCurrentShortcut = getIntent().getIntExtra("TAG_ID", 0);
            Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
            shortcutIntent.setComponent(new ComponentName(getIntent().getStringExtra("PACKAGE_NAME"), getIntent().getStringExtra("CLASS_NAME")));
            shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);

            startActivityForResult(shortcutIntent, LaunchIntentController.REQUEST_FOR_SHORTCUT);
        } else if (getIntent().getBooleanExtra("WIDGET_RESULT", false)) {
            resultTaskExecuted = true;
            tagIdForCurrentShortcut = getIntent().getIntExtra("TAG_ID", 0);
            // ACTION_APPWIDGET_PICK needs an id already allocated; the picker binds the chosen
            // provider to it and returns it in the result extras.
            allocatedWidgetId = mAppWidgetHost.allocateAppWidgetId();
            Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
            pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, allocatedWidgetId);
            addEmptyData(pickIntent);
            startActivityForResult(pickIntent, LaunchIntentController.REQUEST_FOR_WIDGET_CONFIGURE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        Log.d("OverlayActivity", "[ACTIVITY] onActivityResult");
        // Cleared for every result, success or cancel, before the request code is examined.
        resultTaskExecuted = false;
        // Only RESULT_OK stores an item; a cancel frees the allocated widget id and closes. Codes:
        // 153 shortcut created, 155 widget picked, 154 widget set up by its own configure activity.
        if (resultCode == RESULT_OK) {
            if (requestCode == LaunchIntentController.REQUEST_FOR_SHORTCUT) {//added shortcut
                Log.d("OverlayActivity", "[ACTIVITY] onActivityResult-->shortcut added");
                try {

                    // The whole result bundle, including the shortcut's intent, name and icon, is
                    // flattened with Parcel.marshall and Base64-encoded, so it can be kept as text
                    // in the action_item field.
                    Bundle extra = data.getExtras();
                    ActionEntity actionEntity = new ActionEntity();
                    actionEntity.setType(TypeEnum.SHORTCUT);

                    //get raw bytes array of the entire object, get a JSON string, insert these data and you are good to go
                    Parcel parcel = Parcel.obtain();
                    extra.writeToParcel(parcel, 0);
                    byte bytes[] = parcel.marshall();

                    String actionString = "{\"action\": \"shortcut\", \"action_item\": \"" + Base64.encodeToString(bytes, 0, bytes.length, 0) + "\"}";

                    actionEntity.setAction(actionString);
                    DBUtil.insertUpdateTagElement(actionEntity, tagIdForCurrentShortcut);
                    // The label is looked up by tag id. A label that is not yet GROUP_TAG is
                    // converted: an empty label gets the default new_label_title and a label such
                    // as "Work" keeps its text. The list is written back only when it changed.
                    GridLabelList gridLabelList = DataStoreUtil.getValue("GRID_LABEL_LIST", GridLabelList.class);
                    int labelIndex = gridLabelList.findByTagId(tagIdForCurrentShortcut);
                    GridLabel gridlabel = gridLabelList.getLabels().get(labelIndex);
                    if (!gridlabel.getType().equals("GROUP_TAG")) {
                        gridLabelList.getLabels().get(labelIndex).setLabel(gridLabelList.getLabels().get(labelIndex).getLabel().equals("") ? getString(R.string.new_label_title) : gridLabelList.getLabels().get(labelIndex).getLabel());
                        gridLabelList.getLabels().get(labelIndex).setType("GROUP_TAG");
                        DataStoreUtil.putValue("GRID_LABEL_LIST", gridLabelList);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Utils.startOverlayModeService(mContext, false, false);
                finish();
            } else if (requestCode == LaunchIntentController.REQUEST_FOR_WIDGET) {//widget configured
                Log.d("Widget Intent", "REQUEST_FOR_WIDGET" + data.toString());
                Log.d("Widget Intent", "REQUEST_FOR_WIDGET" + data.getAction());
                saveWidget(data);

            } else if (requestCode == LaunchIntentController.REQUEST_FOR_WIDGET_CONFIGURE) {//widget picked

                Log.d("Widget Intent", "REQUEST_FOR_WIDGET_CONFIGURE");
                configureWidget(data);
            }
        } else {
            // Shortcut requests never allocate a widget id, so only widget requests release one;
            // this keeps the host from holding an unused id after a cancel.
            if (requestCode != LaunchIntentController.REQUEST_FOR_SHORTCUT) mAppWidgetHost.deleteAppWidgetId(allocatedWidgetId);
            Utils.startOverlayModeService(mContext, false, false);
            finish();
        }
    }

    /**
     * Attaches empty custom-info and custom-extras lists, so the picker offers only installed
     * providers and no extra entries.
     */
    void addEmptyData(Intent pickIntent) {
        ArrayList<AppWidgetProviderInfo> customInfo = new ArrayList<AppWidgetProviderInfo>();
        pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO, customInfo);
        ArrayList<Bundle> customExtras = new ArrayList<Bundle>();
        pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS, customExtras);
    }

    /**
     * Reads the bound id from the picker's result, with -1 when it is missing. A provider that
     * declares a configure activity gets that activity launched first, and saving waits for
     * REQUEST_FOR_WIDGET. Otherwise the widget is saved at once, and the tag id is reset to 0 only
     * after saveWidget has used it.
     */
    private void configureWidget(Intent data) {
        Bundle extras = data.getExtras();
        int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
        if (appWidgetInfo.configure != null) {
            Log.d("Widget Intent", "Configure");
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            intent.setComponent(appWidgetInfo.configure);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            startActivityForResult(intent, LaunchIntentController.REQUEST_FOR_WIDGET);
        } else {
            Log.d("Widget Intent", "Save");
            saveWidget(data);
            tagIdForCurrentShortcut = 0;
        }
    }


    /**
     * Stores the widget the same way as a shortcut, with action "widget". The stored extras carry
     * EXTRA_APPWIDGET_ID, which identifies the bound widget. The method also sends an analytics
     * event, updates the grid label and closes the activity.
     */
    private void saveWidget(Intent data) {
        try {

            Bundle extra = data.getExtras();
            ActionEntity actionEntity = new ActionEntity();
            actionEntity.setType(TypeEnum.WIDGET);

            //get raw bytes array of the entire object, get a JSON string, insert these data and you are good to go
            Parcel parcel = Parcel.obtain();
            extra.writeToParcel(parcel, 0);
            byte bytes[] = parcel.marshall();

            String actionString = "{\"action\": \"widget\", \"action_item\": \"" + Base64.encodeToString(bytes, 0, bytes.length, 0) + "\"}";

            actionEntity.setAction(actionString);

            // Uses the tracker that DrawerApplication creates in its onCreate, so the application
            // must have started first; the event is sent before the database write.
            DrawerApplication.tracker.send(new HitBuilders.EventBuilder().setCategory("Grid Usage").setAction("Grid Item added").setLabel(TypeEnum.WIDGET.name() + " added").setValue(1).build());

            //add to database
            DBUtil.insertUpdateTagElement(actionEntity, tagIdForCurrentShortcut);
            GridLabelList gridLabelList = DataStoreUtil.getValue("GRID_LABEL_LIST", GridLabelList.class);
            int labelIndex = gridLabelList.findByTagId(tagIdForCurrentShortcut);
            GridLabel gridLabel = gridLabelList.getLabels().get(labelIndex);
            if (!gridLabel.getType().equals("GROUP_TAG")) {
                gridLabelList.getLabels().get(labelIndex).setLabel(gridLabelList.getLabels().get(labelIndex).getLabel().equals("") ? getString(R.string.new_label_title) : gridLabelList.getLabels().get(labelIndex).getLabel());
                gridLabelList.getLabels().get(labelIndex).setType("GROUP_TAG");
                DataStoreUtil.putValue("GRID_LABEL_LIST", gridLabelList);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils.startOverlayModeService(mContext, false, false);
        finish();
    }
}
