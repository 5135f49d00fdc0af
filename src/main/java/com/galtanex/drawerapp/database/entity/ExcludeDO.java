/*
 * Mutable holder for one row of the exclusion table: the row id, the id and type of the excluded
 * item, and flags for leaving that item out of recent lists and search results. The no-arg
 * constructor leaves the ids at 0, type null and both flags false, so callers fill it through the
 * setters.
 */
package com.galtanex.drawerapp.database.entity;

import com.galtanex.drawerapp.entity.TypeEnum;

public class ExcludeDO {

    private long id;
    private long dataId;

    private TypeEnum type;
    private boolean excludeFromRecent;
    private boolean excludeFromSearch;


    public ExcludeDO() {
    }


    /**
     * Arguments go straight into fields with no checks, so a null type is kept as given.
     */
    public ExcludeDO(long id, long dataId, TypeEnum type, boolean excludeFromRecent, boolean excludeFromSearch) {
        this.id = id;
        this.dataId = dataId;
        this.type = type;
        this.excludeFromRecent = excludeFromRecent;
        this.excludeFromSearch = excludeFromSearch;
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

    public boolean isExcludeFromRecent() {
        return excludeFromRecent;
    }

    public void setExcludeFromRecent(boolean excludeFromRecent) {
        this.excludeFromRecent = excludeFromRecent;
    }

    public boolean isExcludeFromSearch() {
        return excludeFromSearch;
    }

    public void setExcludeFromSearch(boolean excludeFromSearch) {
        this.excludeFromSearch = excludeFromSearch;
    }
}
