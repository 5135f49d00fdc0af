package com.galtanex.drawerapp.entity;

/**
 * The label of one group of the main grid, stored inside GridLabelList as JSON. Tag ids are
 * 1-based: the label at position p gets tag id p+1.
 */
public class GridLabel {

    /**
     * The last tag id handed out.
     */
    public static int tagCounter;

    private String label;
    private String type;
    private int tagId;
    private int position;

    public GridLabel(String label, String type, int position) {
        this.label = label;
        this.type = type;
        this.position = position;
        this.tagId = position + 1;
        tagCounter = tagId;
    }

    /**
     * An empty group at this position.
     */
    public GridLabel(int position) {
        this("", "EMPTY_TAG", position);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return "GridLabel{" +
                "label='" + label + '\'' +
                ", type='" + type + '\'' +
                ", tagId=" + tagId +
                ", position=" + position +
                '}';
    }
}
