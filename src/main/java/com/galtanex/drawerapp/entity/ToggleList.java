/*
 * Keeps an ordered list of toggle action tags, saved under TOGGLE_LABEL_LIST. The constructor
 * loads the stored copy and takes its list, and if that list has fewer tags than the available
 * toggle actions it appends each missing tag and saves. getToggles fills an empty list from all
 * available toggles, and setToggles and updateList replace or reorder it and save again.
 */
package com.galtanex.drawerapp.entity;

import android.content.Context;

import com.galtanex.drawerapp.utility.ActionUtil;
import com.galtanex.drawerapp.utility.DataStoreUtil;

import java.util.ArrayList;
import java.util.List;

public class ToggleList {
	
	private List<String> toggleTags;
	
	public ToggleList(Context context){
		ToggleList toggleList = DataStoreUtil.getValue("TOGGLE_LABEL_LIST", ToggleList.class);
		if(toggleList != null){
			this.toggleTags = toggleList.getToggles(context);
		}
		
		List<BaseEntity> listAvailableToggles = ActionUtil.getInstance(context).getAvailableToggleActionEntities();
		
		// Compares counts only, so a stored list as long as the available one is left untouched.
		if(toggleTags != null && toggleTags.size() < listAvailableToggles.size()){
			for(BaseEntity action : listAvailableToggles){
				// Each available entity must be an ActionEntity, or the cast throws.
				ActionEntity e = (ActionEntity) action;
				String tag = e.getAction();
				if(!toggleTags.contains(tag)){
					toggleTags.add(tag);
				}
			}
			
			DataStoreUtil.putValue("TOGGLE_LABEL_LIST", this);
		}
		
		
	}
	
	public List<String> getToggles(Context context){
		if(toggleTags == null){
			toggleTags = new ArrayList<String>();
			List<BaseEntity> listAvailableToggles = ActionUtil.getInstance(context).getAvailableToggleActionEntities();
			
			for(BaseEntity action : listAvailableToggles){
				System.out.println(((ActionEntity)action).getAction());
				toggleTags.add(((ActionEntity)action).getAction());
			}
			DataStoreUtil.putValue("TOGGLE_LABEL_LIST", this);
		}
		
		return toggleTags;
	}
	
	public void setToggles(Context context,  List<String> selectedTags){
		this.toggleTags = selectedTags;
		DataStoreUtil.putValue("TOGGLE_LABEL_LIST", this);
	}
	
	public void updateList(int from, int to){
		String oldValue = toggleTags.remove(from);
		toggleTags.add(to, oldValue);
		DataStoreUtil.putValue("TOGGLE_LABEL_LIST", this);
		
	}
}
