package com.galtanex.drawerapp.database.entity;

import com.galtanex.drawerapp.entity.TypeEnum;

/**
 * Mirrors a row of tag_content: the item named by dataId and type placed in group tagId at
 * position orderId, with its default action as a JSON string.
 */
public class TagElementDO {

    private long id;
    private long dataId;

    private TypeEnum type;
    private int tagId;
    private int orderId;
    private String defaultAction;


    /**
     * For a row not stored yet; id stays 0.
     */
    public TagElementDO(long dataId, TypeEnum type, int tagId, int orderId, String defaultAction) {
        this.dataId = dataId;
        this.type = type;
        this.tagId = tagId;
        this.orderId = orderId;
        this.defaultAction = defaultAction;
    }

    public TagElementDO(long id, long dataId, TypeEnum type, int tagId, int orderId, String defaultAction) {
        this(dataId, type, tagId, orderId, defaultAction);
        this.id = id;
    }

    public long getId() {
        return id;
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

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getDefaultAction() {
        return defaultAction;
    }

    public void setDefaultAction(String defaultAction) {
        this.defaultAction = defaultAction;
    }
}
