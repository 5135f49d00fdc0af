/*
 * Base view holder for category rows: it holds a CardView container field and makes each subclass
 * report the TypeEnum of the row it shows.
 */
package com.galtanex.drawerapp.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galtanex.drawerapp.entity.TypeEnum;

abstract class CategoryViewHolderInterface extends RecyclerView.ViewHolder {
    public CardView container;
    public CategoryViewHolderInterface(View itemView) {
        super(itemView);
    }


    public abstract TypeEnum getType();



}
