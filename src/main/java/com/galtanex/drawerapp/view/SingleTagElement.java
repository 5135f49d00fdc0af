package com.galtanex.drawerapp.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtanex.drawerapp.entity.BaseEntity;

import java.util.List;

/**
 * Holds what GroupViewManager builds for one group or one group element: its title, the views (and
 * their layout params) shown in a grid cell or the image shown in a folder row, the click
 * listener, the glyph and colour of its default action, and the entity it stands for.
 */
public class SingleTagElement {

    private String tagTitle;
    private String defaultActionIcon;
    private int defaultActionBackgroundColor;
    private List<View> viewForDropZones;
    private List<RelativeLayout.LayoutParams> viewForDropZoneLPs;
    private View.OnClickListener clickListener;
    private ImageView imageView;
    private BaseEntity entity;

    public SingleTagElement(String tagTitle, List<View> viewForDropZones, List<RelativeLayout.LayoutParams> viewForDropZoneLPs, View.OnClickListener clickListener) {
        this.tagTitle = tagTitle;
        this.viewForDropZones = viewForDropZones;
        this.viewForDropZoneLPs = viewForDropZoneLPs;
        this.clickListener = clickListener;
    }

    public SingleTagElement(String tagTitle, String defaultActionIcon, List<View> viewForDropZones, List<RelativeLayout.LayoutParams> viewForDropZoneLPs, View.OnClickListener clickListener) {
        this(tagTitle, viewForDropZones, viewForDropZoneLPs, clickListener);
        this.defaultActionIcon = defaultActionIcon;
    }

    public SingleTagElement(ImageView imageView, String tagTitle, View.OnClickListener clickListener) {
        this.imageView = imageView;
        this.tagTitle = tagTitle;
        this.clickListener = clickListener;
    }

    public SingleTagElement(ImageView imageView, String tagTitle, String defaultActionIcon, View.OnClickListener clickListener) {
        this(imageView, tagTitle, clickListener);
        this.defaultActionIcon = defaultActionIcon;
    }

    public String getTagTitle() {
        return tagTitle;
    }

    public String getDefaultActionIcon() {
        return defaultActionIcon;
    }

    /**
     * Stores the colour of the resource colorRes, resolved with context.
     */
    public void setDefaultActionBackgroundColor(Context context, int colorRes) {
        this.defaultActionBackgroundColor = context.getResources().getColor(colorRes);
    }

    public int getDefaultActionBackgroundColor() {
        return defaultActionBackgroundColor;
    }

    public List<View> getViewForDropZones() {
        return viewForDropZones;
    }

    public List<RelativeLayout.LayoutParams> getViewForDropZoneLPs() {
        return viewForDropZoneLPs;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public BaseEntity getEntity() {
        return entity;
    }

    public void setEntity(BaseEntity entity) {
        this.entity = entity;
    }
}
