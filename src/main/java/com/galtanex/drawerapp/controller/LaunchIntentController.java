/*
 * Holds shared integer codes and opens SwipeOpenActivity in quick-add-to-label mode for a given
 * tag and list type.
 */
package com.galtanex.drawerapp.controller;

import android.content.Context;
import android.content.Intent;

import com.galtanex.drawerapp.activity.SwipeOpenActivity;
import com.galtanex.drawerapp.utility.Utils;

public class LaunchIntentController {


    /**
     * The INTENT_ADD_ values run from 0 to 3; the REQUEST_FOR_ codes differ from each other and
     * from those values.
     */
    public static final int INTENT_ADD_APP_CONTACT = 0;
    public static final int INTENT_ADD_SHORTCUTS = 1;
    public static final int INTENT_ADD_ACTION = 2;
    public static final int INTENT_ADD_TOGGLE = 3;
    public static final int REQUEST_FOR_ENTITY = 253;
    public static final int REQUEST_FOR_SHORTCUT = 153;
    public static final int REQUEST_FOR_WIDGET = 154;
    public static final int REQUEST_FOR_WIDGET_CONFIGURE = 155;

    public static void launchAddToLabelActivity(Context context, int tagId, String tagName, int listType) {
        Intent addTag = new Intent(context, SwipeOpenActivity.class);
        // NEW_TASK with CLEAR_TASK clears any existing task for the activity before it starts, and
        // EXCLUDE_FROM_RECENTS keeps that task out of the recents list.
        addTag.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        addTag.setAction(Utils.getPackageName(context) + ".QUICK_ADD_TO_LABEL");
        // The three extras carry the tag id, tag name and list type to the activity.
        addTag.putExtra("com.galtanex.TAG_ID", tagId);
        addTag.putExtra("com.galtanex.TAG_NAME", tagName);
        addTag.putExtra("com.galtanex.LIST_TYPE", listType);
        context.startActivity(addTag);
    }
}
