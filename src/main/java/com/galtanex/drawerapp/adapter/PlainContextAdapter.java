/*
 * Lists context options as rows of a text label and an icon drawn from the Material Icons font.
 * Tapping a row's icon reports that item's id and the entity to the CardDialogListener.
 */
package com.galtanex.drawerapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtanex.drawerapp.DrawerApplication;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.entity.BaseEntity;
import com.galtanex.drawerapp.entity.PlainContextItem;
import com.galtanex.drawerapp.viewManager.CardDialogListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlainContextAdapter extends RecyclerView.Adapter<PlainContextAdapter.PlainContextHolder> {
    List<PlainContextItem> mItems;
    CardDialogListener mListener;
    BaseEntity mApp;
    /**
     * Built from currentAction in the first constructor; if that string is not valid JSON, the
     * exception is printed and the field stays null. The second constructor starts it as an empty
     * JSONObject.
     */
    JSONObject selectedAction;


    public PlainContextAdapter(CardDialogListener listener, List<PlainContextItem> items, BaseEntity app, String currentAction){
        mListener = listener;
        mItems = items;
        mApp = app;
        try {
            selectedAction = new JSONObject(currentAction);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public PlainContextAdapter(CardDialogListener listener, List<PlainContextItem> items, BaseEntity app){
        mListener = listener;
        mItems = items;
        mApp = app;
        selectedAction = new JSONObject();
    }

    @Override
    public PlainContextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_context_item, parent, false);
        final PlainContextHolder vh = new PlainContextHolder(v);
        // Set once per holder. The listener reads the holder's position when it fires, and the
        // NO_POSITION check skips taps on rows being removed. Only the icon responds, not the
        // label.
        vh.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vh.getAdapterPosition() != RecyclerView.NO_POSITION)
                    mListener.onDialogClickListener(mItems.get(vh.getAdapterPosition()).getId(), mApp);
            }
        });

        return vh;
    }

    @Override
    public void onBindViewHolder(PlainContextHolder holder, int position) {
        holder.label.setText(mItems.get(position).getLabel());
        // getIcon supplies a glyph string that the Material Icons typeface set in the holder turns
        // into an icon.
        holder.icon.setText(mItems.get(position).getIcon());
    }

    public static class PlainContextHolder extends RecyclerView.ViewHolder{
        TextView label, icon;

        public PlainContextHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.label);
            icon = (TextView) itemView.findViewById(R.id.icon);
            icon.setTypeface(DrawerApplication.MATERIAL_ICONS);

        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
