/*
 * Two Robolectric checks over the app's resources. One inflates every file in the layout source
 * folder under three themes. The other builds resource names from strings, looks them up and fails
 * on any that resolve to id zero. Both read through the application context that Robolectric
 * builds. The layout list comes from a relative path, so the test relies on running with the
 * module directory as its working directory.
 */
package com.galtanex.drawerapp;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.galtanex.drawerapp.utility.ConstantUtils;
import com.shamanland.fonticon.FontIconDrawable;
import com.shamanland.fonticon.FontIconTypefaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Every layout of the app inflates under each theme that Utils.initTheme picks, and the resources the code
 * finds by text (getIdentifier, font icons, the exact-text strings) are there.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyLayoutInflatesUnderTheAppThemes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The themes are the light app theme, the first entry of one scheme array and the fourth
        // entry of another. Every layout is inflated once per theme, so an attribute that only
        // some themes define fails under the theme that lacks it.
        for (int theme : new int[]{R.style.LightAppTheme, ConstantUtils.THEME_SCHEME_ONE[0], ConstantUtils.THEME_SCHEME_FIVE[3]}) {
            Context context = new ContextThemeWrapper(app, theme);
            // The relative path resolves against the working directory. If the folder is absent,
            // list() returns null and the loop throws a NullPointerException.
            for (String file : new File("src/main/res/layout").list()) {
                String name = file.replace(".xml", "");
                // getIdentifier returns 0 for a name it cannot find, and inflating id 0 throws, so
                // a layout file the build did not register also fails here.
                int id = app.getResources().getIdentifier(name, "layout", app.getPackageName());
                // A parent is passed with attachToRoot false, so the root's layout params are
                // resolved but the view is not added.
                assertNotNull(name, LayoutInflater.from(context).inflate(id, new FrameLayout(context), false));
            }
        }
    }

    @Test
    public void resourcesFoundByTextHoldWhatTheCodeNeeds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        for (String key : new String[]{"android.permission.WRITE_CONTACTS", "android.permission.CALL_PHONE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA", "android.settings.action.MANAGE_WRITE_SETTINGS", "android.settings.USAGE_ACCESS_SETTINGS",
                "draw_over_permission", "android.settings.ACCESSIBILITY_SETTINGS"}) {
            for (String part : new String[]{"_title", "_desc", "_icon"}) {
                // Each key needs three strings. For example, the CAMERA key needs
                // "android.permission.CAMERA_title", "android.permission.CAMERA_desc" and
                // "android.permission.CAMERA_icon".
                assertTrue(key + part, res.getIdentifier(key + part, "string", app.getPackageName()) != 0);
            }
        }
        assertEquals("XXXX", app.getString(R.string.XXXX));
        assertEquals(1, res.getInteger(R.integer.list_view_column));
        assertTrue(res.obtainTypedArray(R.array.letter_tile_colors).length() >= 38);
        FontIconTypefaceHolder.init(app.getAssets(), "font/MaterialIcons-Regular.ttf");
        // Each R.xml field whose name starts with "mi_" is inflated as a font icon. The typeface
        // init above must run first.
        for (Field field : R.xml.class.getFields()) {
            if (field.getName().startsWith("mi_")) {
                assertNotNull(field.getName(), FontIconDrawable.inflate(app, field.getInt(null)));
            }
        }
    }
}
