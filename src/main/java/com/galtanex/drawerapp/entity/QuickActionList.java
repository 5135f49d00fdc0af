/*
 * Keeps an ordered list of quick-action strings, each an action label and icon text joined by
 * "||", saved through DataStoreUtil under QUICK_ACTION_LIST. The constructor loads the stored copy
 * and asks it for its list, which either builds defaults from resource arrays or appends entries
 * from later list versions, and each such read records VERSION+1 as the last applied version.
 * setToggles and updateList replace or reorder the list and save it again, while
 * performCustomSwitchAction launches the dialer, messaging or the last foreground app for a label.
 */
package com.galtanex.drawerapp.entity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuickActionList {
	

	private List<String> quickActions;
	private final int VERSION = 3; //version_number of the latest list [NOT LATEST DATA]
	
	public QuickActionList(Context context){
		QuickActionList quickActionList = DataStoreUtil.getValue("QUICK_ACTION_LIST", QuickActionList.class);
		// With nothing stored the list stays null until getQuickActions builds the defaults.
		if(quickActionList != null){
			this.quickActions = quickActionList.getQuickActions(context);
		}
	}
	
	public List<String> getQuickActions(Context context){
		if(quickActions == null){
			quickActions = new ArrayList<String>();
			List<String> actions = Arrays.asList(context.getResources().getStringArray(R.array.navigation_assistant_button));
			List<String> actionTexts = Arrays.asList(context.getResources().getStringArray(R.array.navigation_assistant_button_icons));
			// Pairs entries by index, so the icon array must be at least as long as the action
			// array.
			for(int i = 0; i < actions.size(); i++){
				quickActions.add(actions.get(i)+"||"+actionTexts.get(i));
			}
			DataStoreUtil.putValue("QUICK_ACTION_LIST", this);
		}else{
			updateListVersion(context);
		}
		
		// Saving 4 makes later calls to updateListVersion match no case, so each version's entries
		// are appended once.
		DataStoreUtil.putValue(context.getString(R.string.last_quick_action_version), VERSION+1); //[LATEST DATA + VERSION]
		
		return quickActions;
	}
	
	private void updateListVersion(Context context){
		// No stored version reads as 3, so only the v3 entries are appended; a stored 2 appends
		// the v2 entries and then the v3 entries.
		int version = DataStoreUtil.getValue(context.getString(R.string.last_quick_action_version), VERSION);
		
		
		// older versions fall through so every later update is applied as well
		switch(version){
		case 2:
			//v2 update 
			List<String> actionsv2 = Arrays.asList(context.getResources().getStringArray(R.array.navigation_assistant_button_v2));
			List<String> actionTextsv2 = Arrays.asList(context.getResources().getStringArray(R.array.navigation_assistant_button_icons_v2));
			for(int i = 0; i < actionsv2.size(); i++){
				quickActions.add(actionsv2.get(i)+"||"+actionTextsv2.get(i));
			}
			DataStoreUtil.putValue("QUICK_ACTION_LIST", this);
		case 3:
			//v3 update
			List<String> actionsv3 = Arrays.asList(context.getResources().getStringArray(R.array.navigation_assistant_button_v3));
			List<String> actionTextsv3 = Arrays.asList(context.getResources().getStringArray(R.array.navigation_assistant_button_icons_v3));
			for(int i = 0; i < actionsv3.size(); i++){
				quickActions.add(actionsv3.get(i)+"||"+actionTextsv3.get(i));
			}
			DataStoreUtil.putValue("QUICK_ACTION_LIST", this);
		}
		
	}
	
	public void setToggles(Context context,  List<String> selectedTags){
		this.quickActions = selectedTags;
		DataStoreUtil.putValue("QUICK_ACTION_LIST", this);
	}
	
	public void updateList(int from, int to){
		// The target index counts in the shortened list: [A,B,C] with from 0 and to 2 becomes
		// [B,C,A].
		String oldValue = quickActions.remove(from);
		quickActions.add(to, oldValue);
		DataStoreUtil.putValue("QUICK_ACTION_LIST", this);
		
	}
	
	
	/**
	 * Labels matching none of the three branches do nothing; FLAG_ACTIVITY_NEW_TASK lets the
	 * activity start from a non-activity context.
	 */
	public static void performCustomSwitchAction(Context context, String val){
		if(val.equals(context.getString(R.string.label_dialer))){
			 Intent intent = new Intent(Intent.ACTION_DIAL);
			 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 context.startActivity(intent);
		}else if(val.equals(context.getString(R.string.label_text_message))){
			Intent messagingIntent = new Intent(Intent.ACTION_VIEW);
	    	messagingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	messagingIntent.setData(Uri.parse("sms:"));
	    	context.startActivity(messagingIntent);
		}else if(val.equals(context.getString(R.string.label_last_app))){
			try {
				String appName = DataStoreUtil.getValue(context.getString(R.string.last_app_foreground), "");
				System.out.println("appName::"+appName);
				if(Utils.isUsageStatsPermissionGranted(context)){
					if(!appName.equals("")){
						// The package name is the text before the first slash of the stored value.
						String pkg = appName.split("/")[0];
						Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkg);
						launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				        context.startActivity(launchIntent);
					}
					
				}else{
					// Without usage access, both stored foreground values are cleared after the
					// permission screen is shown.
					Utils.showAppUsageRequiredScreen(context);
					DataStoreUtil.putValue(context.getString(R.string.last_app_foreground), "");
					DataStoreUtil.putValue(context.getString(R.string.current_app_foreground), "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}
