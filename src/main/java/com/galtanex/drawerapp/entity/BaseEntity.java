/*
 * Common contract that lets apps, contacts and other items be listed, ranked by usage frequency
 * and matched by search.
 */
package com.galtanex.drawerapp.entity;

import android.text.SpannableString;

public interface BaseEntity {

    boolean isIncludeInRecent();

    public SpannableString getSearchMatchedString();

    public void setSearchMatchedString(SpannableString spannableStringSource);

    String getName();

    TypeEnum getType();

    long getFrequency();

    String getUniqueIdentifier();

    String getMainSearchTag();

    String getSubSearchTag();
}
