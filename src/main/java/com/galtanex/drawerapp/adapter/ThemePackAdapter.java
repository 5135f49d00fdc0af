/*
 * An adapter that lists theme entities with the same card layout as the selectable grid but offers
 * no selection or click handling. Each bound row colours three swatches from its entity: accent,
 * primary and primary dark. Any other views in the layout keep their inflated look.
 */
package com.galtanex.drawerapp.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.entity.ThemeEntity;

import java.util.List;

public class ThemePackAdapter extends RecyclerView.Adapter<ThemePackAdapter.ThemeCardHolder> {
    private List<ThemeEntity> themePackList;
    private Context mContext;
    private String colorScheme;

    public ThemePackAdapter(List<ThemeEntity> packList, String colorScheme) {
        this.themePackList = packList;
        this.colorScheme = colorScheme;
    }

    @Override
    public ThemeCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context comes from the parent at creation and is used only to inflate the row.
        mContext = parent.getContext();
        View rowView = LayoutInflater.from(mContext)
                .inflate(R.layout.theme_pack_item, parent, false);
        ThemeCardHolder holder = new ThemeCardHolder(rowView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ThemeCardHolder packHolder, int i) {
        ThemeEntity themePack = themePackList.get(i);
        // Each swatch's layout background must be a GradientDrawable, or this cast throws
        // ClassCastException. setColor changes its fill but keeps its shape; mutate() keeps the
        // drawable, shared by every row from the layout, to this row.
        GradientDrawable accent = (GradientDrawable)packHolder.circleAccent.getBackground().mutate();
        accent.setColor(themePack.getAccentColor());
        GradientDrawable color = (GradientDrawable)packHolder.circlePrimary.getBackground().mutate();
        color.setColor(themePack.getPrimaryColor());
        // The variable is reused for the second swatch, and its own drawable is mutated before
        // being recoloured.
        color = (GradientDrawable)packHolder.circlePrimaryDark.getBackground().mutate();
        color.setColor(themePack.getPrimaryDarkColor());
    }

    @Override
    public int getItemCount() {
        return themePackList.size();
    }

    /**
     * The holder caches only the three swatches this adapter colours. The id circleDark is the
     * primary dark swatch, and circleLight is the primary one.
     */
    public static class ThemeCardHolder extends RecyclerView.ViewHolder {
        LinearLayout circlePrimaryDark;
        LinearLayout circlePrimary;
        LinearLayout circleAccent;

        public ThemeCardHolder(View itemView) {
            super(itemView);
            circlePrimaryDark = (LinearLayout) itemView.findViewById(R.id.circleDark);
            circlePrimary = (LinearLayout) itemView.findViewById(R.id.circleLight);
            circleAccent = (LinearLayout) itemView.findViewById(R.id.circleAccent);
        }
    }
}
