/*
 * Holds the SDK level and screen size in pixels as static fields, which stay zero until
 * initSystemDetails is called with a Context.
 */
package com.galtanex.drawerapp.utility;

import android.content.Context;
import android.os.Build;

public class SystemInformationUtil {
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static int SDK;
	
	public static void initSystemDetails(Context mContext) {
		SDK = Build.VERSION.SDK_INT;
		SCREEN_HEIGHT = mContext.getResources().getDisplayMetrics().heightPixels;
		SCREEN_WIDTH = mContext.getResources().getDisplayMetrics().widthPixels;
	}
}
