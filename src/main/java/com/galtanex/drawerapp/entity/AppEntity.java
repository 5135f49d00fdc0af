/*
 * Represents an installed app as a BaseEntity that can be listed, ranked by frequency and
 * searched. Both constructors set type APP and includeInRecent true. The two-argument constructor
 * and setName also reset searchMatchedString to a plain copy of the name, which search code can
 * swap for a styled one through setSearchMatchedString. The package name serves as both the unique
 * identifier and the sub search tag, and the lowercased name is the main search tag.
 */
package com.galtanex.drawerapp.entity;

import android.text.SpannableString;

public class AppEntity implements BaseEntity{

    private String name;
    private String packageName;
    private String version;
    private TypeEnum type;

    private String className;
    private int iconResource;
    private long frequency;
    private boolean includeInRecent;

    private SpannableString searchMatchedString;

    /**
     * Leaves name and searchMatchedString null, so getMainSearchTag throws NullPointerException
     * until setName has run.
     */
    public AppEntity() {
        type = TypeEnum.APP;
        includeInRecent = true;
    }

    public AppEntity(String name, String packageName) {
        this.type = TypeEnum.APP;
        this.includeInRecent = true;
        this.name = name;
        this.searchMatchedString = new SpannableString(name);
        this.packageName = packageName;
    }

    public int getIconResource() {
        return iconResource;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public boolean isIncludeInRecent() {
        return includeInRecent;
    }

    public void setIncludeInRecent(boolean includeInRecent) {
        this.includeInRecent = includeInRecent;
    }

    public SpannableString getSearchMatchedString() {
        return searchMatchedString;
    }

    public void setSearchMatchedString(SpannableString spannableStringSource) {
        this.searchMatchedString = spannableStringSource;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // Any styled search string is discarded here, so styling must be applied after the name is
        // set.
        setSearchMatchedString(new SpannableString(name));
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getFrequency() {
        return frequency;
    }

    public void setFrequency(long frequency) {
        this.frequency = frequency;
    }

    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }

    /**
     * Two entries with the same package but a different className return the same identifier.
     */
    @Override
    public String getUniqueIdentifier() {
        return this.packageName;
    }

    @Override
    public String getMainSearchTag() {
        // toLowerCase() uses the default locale, so the tag can differ between device languages.
        return this.name.toLowerCase();
    }

    @Override
    public String getSubSearchTag() {
        return this.packageName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }


    @Override
    public String toString() {
        // The trailing newline puts each entry on its own line when a list of these is printed.
        return "AppEntity{" +
                "name='" + name + '\'' +
                ", packageName='" + packageName + '\'' +
                ", version='" + version + '\'' +
                ", type=" + type +
                ", className=" + className +
                ", frequency=" + frequency +
                ", includeInRecent=" + includeInRecent +
                ", searchMatchedString=" + searchMatchedString +
                "}\n";
    }
}
