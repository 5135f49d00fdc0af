/*
 * Holds one pro pack offer. All four values are set once in the constructor and are only read back
 * through getters, since there are no setters.
 */
package com.galtanex.drawerapp.entity;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * A pro pack as listed for sale: its icon, name, billing product id and feature lines.
 */
public class ProProductEntity {

    private Drawable mainIcon;
    private String productName;
    private String productId;
    private List<String> features;

    public ProProductEntity(Drawable mainIcon, String productName, String productId, List<String> features) {
        this.mainIcon = mainIcon;
        this.productName = productName;
        this.productId = productId;
        // The list is kept as passed and is not copied, so later changes made by the caller show
        // through getFeatures.
        this.features = features;
    }

    public Drawable getMainIcon() {
        return mainIcon;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductId() {
        return productId;
    }

    public List<String> getFeatures() {
        return features;
    }
}
