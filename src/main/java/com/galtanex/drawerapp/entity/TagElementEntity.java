package com.galtanex.drawerapp.entity;

/**
 * One element of a group (tag): the item named by dataId and type, its position in the group and
 * its default action as a JSON string. A plain class on purpose: it is not a BaseEntity, so the
 * Utils.isX(BaseEntity) and isX(TagElementEntity) overloads stay apart.
 */
public class TagElementEntity {

    private long id;
    private long dataId;
    private TypeEnum type;
    private int tagId;
    private int orderId;
    private String defaultAction;

    public TagElementEntity(long id, long dataId, TypeEnum type, int tagId, int orderId, String defaultAction) {
        this.id = id;
        this.dataId = dataId;
        this.type = type;
        this.tagId = tagId;
        this.orderId = orderId;
        this.defaultAction = defaultAction;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDataId() {
        return dataId;
    }

    public TypeEnum getType() {
        return type;
    }

    public int getTagId() {
        return tagId;
    }

    public int getOrderId() {
        return orderId;
    }

    public String getDefaultAction() {
        return defaultAction;
    }

    public void setDefaultAction(String defaultAction) {
        this.defaultAction = defaultAction;
    }

    @Override
    public String toString() {
        return "TagElementEntity{" +
                "id=" + id +
                ", dataId=" + dataId +
                ", type=" + type +
                ", tagId=" + tagId +
                ", orderId=" + orderId +
                ", defaultAction='" + defaultAction + '\'' +
                '}';
    }
}
