package com.galtanex.drawerapp.entity;

import com.galtanex.drawerapp.utility.DBUtil;

import java.util.List;

/**
 * One cell of the overlay grids: its title, its icon glyph and its tag. type 0 is a group cell,
 * 1 a setting, 2 the update button and 3 a placeholder. A group cell holds the tag elements of its
 * tag id, read from the database when it is built.
 */
public class DropZoneItem {

    private String title;
    private String icon;
    private String tag;
    private int tagId;
    private int type;
    private List<TagElementEntity> tagElements;

    public DropZoneItem(String title, String icon, String tag, int type) {
        this.title = title;
        this.icon = icon;
        this.tag = tag;
        this.type = type;
    }

    /**
     * Loads the tag elements of tagId; throws NullPointerException while the database is not open.
     */
    public DropZoneItem(String title, String icon, String tag, int tagId, int type) {
        this(title, icon, tag, type);
        this.tagId = tagId;
        updateTagElements();
    }

    /**
     * Reads this cell's tag elements from the database again.
     */
    public void updateTagElements() {
        tagElements = DBUtil.getTagElements(tagId);
    }

    public List<TagElementEntity> getTagElements() {
        return tagElements;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getTagId() {
        return tagId;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "DropZoneItem{" +
                "title='" + title + '\'' +
                ", tag='" + tag + '\'' +
                ", tagId=" + tagId +
                ", type=" + type +
                '}';
    }
}
