package com.galtanex.drawerapp.database.entity;

import com.galtanex.drawerapp.entity.TypeEnum;

import java.util.Date;

/**
 * Mirrors a row of history_stats: the item named by dataId and type, when it was last used, how
 * often, and whether it shows in recent lists (the history_visible column).
 */
public class HistoryDO {

    private long id;
    private long dataId;

    private TypeEnum type;
    private Date lastUsed;
    private long usageCount;
    /**
     * True by default: new rows are written from an unsaved HistoryDO, and only visible rows are
     * listed as recent (the column itself defaults to 1).
     */
    private boolean includeInRecent = true;


    /**
     * Leaves id, dataId and usageCount at 0, type and lastUsed null, and includeInRecent true.
     */
    public HistoryDO() {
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

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }

    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }

    public Date getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(Date lastUsed) {
        this.lastUsed = lastUsed;
    }

    public long getUsageCount() {
        return usageCount;
    }

    public void setUsageCount(long usageCount) {
        this.usageCount = usageCount;
    }

    public boolean isIncludeInRecent() {
        return includeInRecent;
    }

    public void setIncludeInRecent(boolean includeInRecent) {
        this.includeInRecent = includeInRecent;
    }
}
