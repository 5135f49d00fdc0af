/*
 * Plain holder for one preference section: an id, a title, a toggle flag and its list of
 * preference items.
 */
package com.galtanex.drawerapp.entity;

import java.util.List;

public class PreferenceSection {
	
	private int mSectionId;
	private List<PreferenceItem> mItems;
	private String title;
	private boolean toggle;
	
	
	public PreferenceSection(int sectionId, List<PreferenceItem> items, String title, boolean toggle) {
		super();
		this.toggle = toggle;
		this.mSectionId = sectionId;
		// Keeps the caller's list itself, so getItems returns that same list and changes made
		// through either reference show in both.
		this.mItems = items;
		this.title = title;
	}
	public boolean isToggle() {
		return toggle;
	}
	public void setToggle(boolean toggle) {
		this.toggle = toggle;
	}
	public int getSectionId() {
		return mSectionId;
	}
	public void setSectionId(int mSectionId) {
		this.mSectionId = mSectionId;
	}
	public List<PreferenceItem> getItems() {
		return mItems;
	}
	public void setItems(List<PreferenceItem> mItems) {
		this.mItems = mItems;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	

}
