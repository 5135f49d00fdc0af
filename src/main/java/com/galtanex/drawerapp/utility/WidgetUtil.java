/*
 * Rebuilds an ActionEntity for a placed app widget from a stored JSON record whose action_item
 * field holds a Base64-encoded, marshalled Bundle. The widget id read from that Bundle is looked
 * up with AppWidgetManager, and the provider's label, package and icon fill the entity, with the
 * id itself kept as the action string. getInstance sets the static Context used by every later
 * call.
 */
package com.galtanex.drawerapp.utility;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import com.galtanex.drawerapp.entity.ActionEntity;
import com.galtanex.drawerapp.entity.TypeEnum;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetUtil {
    private static Context mContext;
    private static WidgetUtil widgetUtil;

    public static WidgetUtil getInstance(Context context) {
        mContext = context;

        if (widgetUtil == null) {
            widgetUtil = new WidgetUtil();
        }
        return widgetUtil;
    }


    public ActionEntity getWidgetEntity(String actionItemJsonString) {
        String action_item = "";
        Intent data = new Intent();
        try {
            JSONObject object = new JSONObject(actionItemJsonString);
            action_item = object.getString("action_item");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] dataByte = Base64.decode(action_item, Base64.DEFAULT);
        Bundle mBundle = new Bundle();
        Parcel tempParcel = Parcel.obtain();
        tempParcel.unmarshall(dataByte, 0, dataByte.length);
        // Reset after unmarshall, which leaves the position at the end, so readFromParcel starts
        // reading at the beginning.
        tempParcel.setDataPosition(0);
        mBundle.readFromParcel(tempParcel);
        tempParcel.recycle();
        data.putExtras(mBundle);

        System.out.println(mBundle.toString());

        ActionEntity entity = new ActionEntity();
        entity.setType(TypeEnum.WIDGET);

        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(mContext);
        entity.setHasSettings(false);
        // A missing id reads as -1; when the manager knows no widget for the id, the method
        // returns null rather than a partial entity, so callers must check for it.
        final int widgetId = mBundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        System.out.println("WIDGET_ID: " + widgetId);
        AppWidgetProviderInfo widgetInfo = mAppWidgetManager.getAppWidgetInfo(widgetId);
        if (widgetInfo == null)
            return null;
        entity.setName(widgetInfo.label);
        entity.setPackageName(widgetInfo.provider.getPackageName());
        entity.setAction("" + widgetId);
        try {
            // The icon is loaded from an android.resource URI built from the provider package and
            // the icon resource id; when it cannot be opened the default activity icon is used,
            // and an I/O error on closing the stream is only printed.
            Uri iconUri = Uri.parse("android.resource://" + widgetInfo.provider.getPackageName() + "/" + widgetInfo.icon);
            InputStream iconStream = mContext.getContentResolver().openInputStream(iconUri);
            entity.setIcon(Drawable.createFromStream(iconStream, iconUri.toString()));
            iconStream.close();
        } catch (FileNotFoundException fnfe) {
            entity.setIcon(mContext.getPackageManager().getDefaultActivityIcon());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return entity;
    }
}
