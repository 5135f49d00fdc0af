/*
 * An adapter that shows each theme as a card with four colour swatches and marks the theme whose
 * scheme name equals colorScheme. The selection is kept as a name, not an index. On attach, each
 * row resolves its entity's string resource and compares it with colorScheme to set the elevation
 * and the radio button, then installs a click handler. A click on an unselected theme stores its
 * name, refreshes all rows and reports the name to the listener. The context used to resolve names
 * is captured in onCreateViewHolder, so views must be created before any row is attached.
 */
package com.galtanex.drawerapp.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.entity.ThemeEntity;
import com.galtanex.drawerapp.utility.Utils;

import java.util.List;

public class ThemeGridAdapter extends RecyclerView.Adapter<ThemeGridAdapter.ThemeCardHolder> {
    private List<ThemeEntity> themeList;
    private Context mContext;
    private int selectedPosition;
    /**
     * Name of the selected scheme. It is matched with equals against resolved resource strings, so
     * it must equal one exactly for any card to be marked.
     */
    String colorScheme;
    ThemeModifyListener listener;

    public ThemeGridAdapter(List<ThemeEntity> packList, String colorScheme, ThemeModifyListener themeModifyListener) {
        this.themeList = packList;
        this.colorScheme = colorScheme;
        this.listener = themeModifyListener;
    }

    @Override
    public ThemeCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context is kept so that onViewAttachedToWindow can turn string resource ids
        // into scheme names.
        mContext = parent.getContext();
        View rowView = LayoutInflater.from(mContext)
                .inflate(R.layout.theme_pack_item, parent, false);
        return new ThemeCardHolder(rowView);
    }

    @Override
    public void onViewAttachedToWindow(ThemeCardHolder holder) {
        super.onViewAttachedToWindow(holder);
        final int position = holder.getAdapterPosition();
        // For example, if the resource resolves to the same text as colorScheme, this card gets
        // 8dp elevation and a checked radio, while the rest get 2dp.
        final String schemeName = mContext.getString(themeList.get(position).getColorSchemeStringResource());
        if (schemeName.equals(colorScheme)) {
            ((CardView)holder.itemView).setCardElevation(Utils.DPToPixels(holder.itemView.getContext(), 8));
            holder.radioButton.setChecked(true);
            selectedPosition = position;
        } else {
            ((CardView)holder.itemView).setCardElevation(Utils.DPToPixels(holder.itemView.getContext(), 2));
            holder.radioButton.setChecked(false);
        }
        // Each attach replaces the card's click handler, so a recycled card reports the scheme it
        // currently shows, captured in schemeName.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the already selected scheme does nothing and does not call the
                // listener.
                if (!schemeName.equals(colorScheme)) {
                    System.out.println(schemeName + " new sel");
                    colorScheme = schemeName;
                    // Rows are refreshed before the listener is told, so the new marking is
                    // requested before any reaction to the change.
                    notifyDataSetChanged();
                    listener.themeSelected(schemeName);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(ThemeCardHolder packHolder, int i) {
        // Only the four swatch colours are bound here. Selection styling is applied on attach.
        // Each swatch's shape drawable takes the colour and keeps its circle; mutate() keeps the
        // change to this row.
        ThemeEntity themeEntity = themeList.get(i);
        ((GradientDrawable) packHolder.circleAccent.getBackground().mutate()).setColor(themeEntity.getAccentColor());
        ((GradientDrawable) packHolder.circlePrimary.getBackground().mutate()).setColor(themeEntity.getPrimaryColor());
        ((GradientDrawable) packHolder.circlePrimaryDark.getBackground().mutate()).setColor(themeEntity.getPrimaryDarkColor());
        ((GradientDrawable) packHolder.circlePrimaryMain.getBackground().mutate()).setColor(themeEntity.getPrimaryMainColor());
    }

    @Override
    public int getItemCount() {
        return themeList.size();
    }

    /**
     * The swatch fields map to layout ids that differ from their names: circleDark holds the
     * primary dark colour and circleLight holds the primary colour.
     */
    public static class ThemeCardHolder extends RecyclerView.ViewHolder {
        LinearLayout circlePrimaryDark;
        LinearLayout circlePrimary;
        LinearLayout circlePrimaryMain;
        LinearLayout circleAccent;
        public RadioButton radioButton;

        public ThemeCardHolder(View itemView) {
            super(itemView);
            circlePrimaryDark = (LinearLayout) itemView.findViewById(R.id.circleDark);
            circlePrimary = (LinearLayout) itemView.findViewById(R.id.circleLight);
            circlePrimaryMain = (LinearLayout) itemView.findViewById(R.id.circlePrimaryMain);
            circleAccent = (LinearLayout) itemView.findViewById(R.id.circleAccent);
            radioButton = (RadioButton) itemView.findViewById(R.id.radio);
        }
    }

    /**
     * This adapter calls only themeSelected; scrollToPosition is left for the implementer.
     */
    public interface ThemeModifyListener {
        void themeSelected(String schemeName);
        void scrollToPosition(int position);
    }

}
