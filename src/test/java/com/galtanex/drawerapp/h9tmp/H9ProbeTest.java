package com.galtanex.drawerapp.h9tmp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class H9ProbeTest {
    @Test
    public void probe() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Object inflater = a.getResources().getDrawableInflater();
        java.lang.reflect.Field f = inflater.getClass().getDeclaredField("mClassLoader");
        f.setAccessible(true);
        ClassLoader cl = (ClassLoader) f.get(inflater);
        System.out.println("H9 inflater loader " + cl);
        Class<?> c = cl.loadClass("com.android.internal.graphics.drawable.AnimationScaleListDrawable");
        System.out.println("H9 asld " + c.getClassLoader() + " isDrawable " + Drawable.class.isAssignableFrom(c));
        try { ProgressDialog.show(a, null, "x", true); System.out.println("H9 plain activity ok"); } catch (Throwable t) { System.out.println("H9 plain fail " + t); }
        Activity b = Robolectric.buildActivity(com.galtanex.drawerapp.activity.SettingActivity.class).setup().get();
        try { ProgressDialog.show(b, null, "x", true); System.out.println("H9 setting ok"); } catch (Throwable t) { Throwable r = t; while (r.getCause() != null) r = r.getCause(); System.out.println("H9 setting fail " + r); }
        try { ProgressDialog.show(a, null, "x", true); System.out.println("H9 plain2 ok"); } catch (Throwable t) { System.out.println("H9 plain2 fail " + t); }
    }
}
