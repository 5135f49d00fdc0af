/*
 * Shows PreferenceItem rows in a RecyclerView, where type 100 is a section header built from
 * pref_section and every other type uses preference_item with a description, a value label and a
 * switch. onBindViewHolder is empty, so all content is set in onViewAttachedToWindow each time a
 * row is attached. Switch changes and row clicks are forwarded to the callback activity, which is
 * cast to SettingActivity and so must be one. disableItems and enableItems change one shared flag
 * and request a refresh; the flag is read as rows are attached.
 */
package com.galtanex.drawerapp.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.activity.SettingActivity;
import com.galtanex.drawerapp.entity.PreferenceItem;

import java.util.List;

public class PreferencesAdapter extends RecyclerView.Adapter<PreferencesAdapter.PreferenceHolder> {

    List<PreferenceItem> preferenceItems;

    /**
     * Typed as AppCompatActivity but always cast to SettingActivity before it is called.
     */
    AppCompatActivity mCallBackActivity;

    /**
     * Applies to every non-header row together; headers ignore it.
     */
    boolean itemsEnabled = true;

    public PreferencesAdapter(List<PreferenceItem> preferenceItems, AppCompatActivity callbackActivity) {
        this.preferenceItems = preferenceItems;
        mCallBackActivity = callbackActivity;
    }



    /**
     * Disabling and enabling change no items, only how rows are drawn, so the whole data set is
     * marked changed.
     */
    public void disableItems() {
        itemsEnabled = false;
        notifyDataSetChanged();
    }
    public void enableItems() {
        itemsEnabled = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The item type chooses the holder class in onCreateViewHolder, so a type must stay fixed
        // for a given position.
        return preferenceItems.get(position).getType();
    }

    public PreferenceItem getItem(int position) {
        return preferenceItems.get(position);
    }

    /**
     * Linear scan that returns the first item with a matching id, or null when none matches; with
     * duplicate ids the later ones are never found.
     */
    public PreferenceItem getItemById(int id) {
        for(PreferenceItem pi : preferenceItems) {
            if(id == pi.getId())
                return pi;
        }
        return null;
    }

    @Override
    public void onViewAttachedToWindow(final PreferenceHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Both listeners created below capture this index when the row is attached, not when they
        // fire.
        final int adapterPosition = holder.getAdapterPosition();
        // type 100 is a section header
        if (preferenceItems.get(adapterPosition).getType() == 100) {
            // Header titles are shown in upper case.
            holder.title.setText(preferenceItems.get(adapterPosition).getTitle().toUpperCase());
            // An empty header title hides the view so no blank header row appears.
            if(preferenceItems.get(adapterPosition).getTitle().equals(""))
                holder.title.setVisibility(View.GONE);
            else
                holder.title.setVisibility(View.VISIBLE);

        } else {
            // For other rows, type 0 shows the stored value in brackets, e.g. a value of 5 reads
            // "[5]"; type 1 clears the switch's listener before setChecked so restoring the saved
            // state does not trigger a callback, then attaches a new one; other types hide both
            // the value and the switch.
            holder.title.setText(preferenceItems.get(adapterPosition).getTitle());

            ((PreferenceViewHolder) holder).description.setText(preferenceItems.get(adapterPosition).getDescription());
            ((PreferenceViewHolder) holder).itemView.setClickable(itemsEnabled);
            ((PreferenceViewHolder) holder).itemView.setEnabled(itemsEnabled);


            ((PreferenceViewHolder) holder).toggle.setEnabled(itemsEnabled);
            ((PreferenceViewHolder) holder).title.setEnabled(itemsEnabled);
            ((PreferenceViewHolder) holder).description.setEnabled(itemsEnabled);
            ((PreferenceViewHolder) holder).setValue.setEnabled(itemsEnabled);

            // type 0 shows a text value, type 1 a toggle
            if (preferenceItems.get(adapterPosition).getType() == 0) {
                ((PreferenceViewHolder) holder).setValue.setVisibility(View.VISIBLE);
                ((PreferenceViewHolder) holder).setValue.setText("[" + preferenceItems.get(adapterPosition).getSetValue() + "]");

            } else if (preferenceItems.get(adapterPosition).getType() == 1) {
                ((PreferenceViewHolder) holder).itemView.setClickable(false);
                ((PreferenceViewHolder) holder).itemView.setEnabled(false);
                ((PreferenceViewHolder) holder).toggle.setOnCheckedChangeListener(null);
                ((PreferenceViewHolder) holder).toggle.setChecked(preferenceItems.get(adapterPosition).isToggle());
                ((PreferenceViewHolder) holder).toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    // Updates the item in the list before telling the activity, so a row that is
                    // attached again shows the new switch state.
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        System.out.println(preferenceItems.get(adapterPosition).getTitle() + ": " + isChecked);
                        preferenceItems.get(adapterPosition).setToggle(isChecked);
                        ((SettingActivity) mCallBackActivity).toggleValue(preferenceItems.get(adapterPosition).getId(), isChecked);
                    }
                });
                ((PreferenceViewHolder) holder).toggle.setVisibility(View.VISIBLE);

            } else {

                ((PreferenceViewHolder) holder).setValue.setVisibility(View.GONE);
                ((PreferenceViewHolder) holder).toggle.setVisibility(View.GONE);
            }
            ((PreferenceViewHolder) holder).title.setText(preferenceItems.get(adapterPosition).getTitle());

            ((PreferenceViewHolder) holder).itemView.setBackgroundResource(R.color.row_selector);
        ((PreferenceViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            // Every non-header row opens the activity's popup for its item id when clicked.
            @Override
            public void onClick(View view) {
                ((SettingActivity) mCallBackActivity).showPopup(preferenceItems.get(adapterPosition).getId());
            }
        });
        }

    }

    @Override
    public PreferenceHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // PreferenceViewHolder extends PreferenceHolder, which is why the casts in
        // onViewAttachedToWindow hold for every type except 100.
        if (viewType == 100) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pref_section, parent,
                    false);
            PreferenceHolder vh = new PreferenceHolder(v);
            return vh;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.preference_item, parent,
                    false);
            PreferenceViewHolder vh = new PreferenceViewHolder(v);
            return vh;
        }

    }

    /**
     * Left empty because binding is done in onViewAttachedToWindow.
     */
    @Override
    public void onBindViewHolder(PreferenceHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return preferenceItems.size();
    }

    /**
     * Header holder with only a title; also the base class for full preference rows.
     */
    public static class PreferenceHolder extends RecyclerView.ViewHolder {

        TextView title;

        public PreferenceHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
        }

    }

    /**
     * Adds the description, value label and switch found in preference_item.
     */
    public static class PreferenceViewHolder extends PreferenceHolder {

        TextView description;
        TextView setValue;
        SwitchCompat toggle;

        public PreferenceViewHolder(View itemView) {
            super(itemView);
            description = (TextView) itemView.findViewById(R.id.description);
            setValue = (TextView) itemView.findViewById(R.id.set_value);
            toggle = (SwitchCompat) itemView.findViewById(R.id.toggle);
        }

    }

}
