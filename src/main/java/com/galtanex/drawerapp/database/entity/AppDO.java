package com.galtanex.drawerapp.database.entity;

/**
 * Mirrors a row of app_stats: an installed app by name, package name and version, and whether it
 * is a favorite. The favorite flag corresponds to that table's INTEGER column.
 */
public class AppDO {

    private long id;
    private String name;
    private String packageName;
    private String version;
    private boolean favorite;


    /**
     * Leaves id at 0, the strings null and favorite false.
     */
    public AppDO() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
