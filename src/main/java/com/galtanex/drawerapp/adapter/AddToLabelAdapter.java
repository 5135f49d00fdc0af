/*
 * Backs a RecyclerView in which the user ticks apps, contacts and actions to put into a group,
 * with ad rows mixed in among them. addObjectList fills both a full list and a displayed list, and
 * getFilter narrows the displayed list from the full one. Ad positions are kept in adIndices
 * across inserts, removals and filtering. Rows are filled when attached to the window, not in
 * onBindViewHolder, and each tick or untick updates selectedGroup under a group-size limit that
 * the pro check can lift. The selection count is broadcast on every attach and every toggle.
 */
package com.galtanex.drawerapp.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.bumptech.glide.Glide;
import com.franlopez.flipcheckbox.FlipCheckBox;
import com.franlopez.flipcheckbox.OnFlipCheckedChangeListener;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.activity.BaseActivity;
import com.galtanex.drawerapp.entity.ActionEntity;
import com.galtanex.drawerapp.entity.AppEntity;
import com.galtanex.drawerapp.entity.BaseEntity;
import com.galtanex.drawerapp.entity.ContactEntity;
import com.galtanex.drawerapp.entity.TypeEnum;
import com.galtanex.drawerapp.exception.NoPermissionException;
import com.galtanex.drawerapp.fragment.AddToLabelFragment;
import com.galtanex.drawerapp.fragment.CardDialogInterface;
import com.galtanex.drawerapp.utility.AlertDialogUtil;
import com.galtanex.drawerapp.utility.ProFeatureUtils;
import com.galtanex.drawerapp.utility.SearchAdapterFilter;
import com.galtanex.drawerapp.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddToLabelAdapter extends RecyclerView.Adapter<AddToLabelAdapter.EntityViewHolder> implements Filterable {
    /**
     * Ticked entities keyed by unique identifier, not by position, so a selection survives
     * filtering and row moves, and ticking the same entity twice keeps one entry.
     */
    Map<String, BaseEntity> selectedGroup = new HashMap<>();
    /**
     * How many more entities the group may take; the tick handler compares it with the newly
     * ticked count only.
     */
    int remainingSpace;
    private final int TYPE_APP = 1;
    private final int TYPE_CONTACT = 2;
    private final int TYPE_APP_GRID = 3;
    private final int TYPE_CONTACT_GRID = 4;
    private final int TYPE_AD = 5;
    /**
     * Highest position animated so far; starts at -1 so position 0 is animated first.
     */
    private int lastPosition = -1;
    /**
     * Count of entries added through addToSelectedGroup; it is subtracted from
     * selectedGroup.size() so entities already in the group don't use up remainingSpace.
     */
    int preSelectedItem = 0;
    /**
     * The displayed list, which positions, item count and view types refer to; getFilter replaces
     * it with a filtered copy.
     */
    List<BaseEntity> baseEntities = new ArrayList<>();
    /**
     * Positions of ad entries in the displayed list; stays null until addObjectList or a filter
     * result sets it.
     */
    private List<Integer> adIndices;
    /**
     * The full, unfiltered list that every filter runs over; it is only changed through
     * addObjectList, addInAllElements and removeFromPosition.
     */
    private List<BaseEntity> listObjects = new ArrayList<>();
    CardDialogInterface fragment;

    private int mColumn;
    Context mContext;
    /**
     * 100dp in pixels, the size Glide scales app icons to.
     */
    private int hundredDP;
    BillingProcessor bp;

    public static class EntityViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconImageView;
        public TextView entityNameTextView;
        public CardView container;
        public FlipCheckBox checkBox;


        /**
         * A failed view lookup is caught, so the holder is still made; fields set before the
         * failure keep their views and the rest stay null.
         */
        public EntityViewHolder(View itemView) {
            super(itemView);
            try {
                container = (CardView) itemView.findViewById(R.id.cardViewHolder);
                iconImageView = (ImageView) itemView.findViewById(R.id.icon);
                entityNameTextView = (TextView) itemView.findViewById(R.id.entity_name);
                checkBox = (FlipCheckBox) itemView.findViewById(R.id.checkbox);
                // A newly made holder starts unticked; the real state is applied when the row
                // attaches.
                checkBox.setChecked(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    public List<BaseEntity> getSelectedGroup() {
        // Returns a new list, so changes to it don't touch the selection; HashMap values come in
        // no set order.
        return new ArrayList<BaseEntity>(selectedGroup.values());
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Only rows further down than any already animated grow in, so scrolling back up replays
        // nothing.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.abc_grow_fade_in_from_bottom);
            animation.setDuration(400);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    public BaseEntity getItem(int position) {
        // Indexes the displayed, possibly filtered list.
        return baseEntities.get(position);
    }


    public BaseEntity getItemFromTotal(int position) {
        // Indexes the full list, whose positions differ from the displayed ones once a filter is
        // applied.
        return listObjects.get(position);
    }


    public void addObjectList(List<BaseEntity> objectList) {
        // New entities go to the end of both lists, so both keep the same order.
        baseEntities.addAll(objectList);
        listObjects.addAll(objectList);
        if (!ProFeatureUtils.getInstance(mContext, new ProFeatureUtils.InfoAlert() {
            @Override
            public void showExpiryMessage() {
                fragment.displayProFeatureAlert(mContext.getString(R.string.label_trial_expired),
                        Utils.getTrialExpireMessage(mContext));
            }
        }).isNoAds()) {
            // Ad positions are drawn over the displayed list's size only when ads aren't switched
            // off; otherwise the list stays empty so no slots are added.
            adIndices = Utils.randomAdIndex(mContext, baseEntities.size());
        } else {
            adIndices = new ArrayList<>();
        }
        // The ad slots get their placeholders here, in index order, before the change is notified.
        Utils.putAdPlaceholders(adIndices, baseEntities);
        Utils.putAdPlaceholders(adIndices, listObjects);
        // One full refresh, because both the entities and the ad slots changed.
        notifyDataSetChanged();
    }


    public void decrementAdIndices(int deletedPosition) {
        // Moves the ads after a removed row up by one so they keep pointing at the same entries;
        // e.g. [3, 8] with position 5 removed becomes [3, 7].
        if (adIndices != null && adIndices.size() > 0) {
            Integer adIndex;
            for (int i = 0; i < adIndices.size(); i++) {
                adIndex = adIndices.get(i);
                if (adIndex > deletedPosition) {
                    adIndices.set(i, adIndex - 1);
                }

            }
        }
    }

    public void incrementAdIndices(int insertedPosition) {
        if (adIndices != null && adIndices.size() > 0) {
            Integer adIndex;
            for (int i = 0; i < adIndices.size(); i++) {
                adIndex = adIndices.get(i);
                // Uses >= so an ad at the inserted position is pushed down too; e.g. [3, 8] with
                // an insert at 3 becomes [4, 9].
                if (adIndex >= insertedPosition) {
                    adIndices.set(i, adIndex + 1);
                }

            }
        }
    }

    public void addInAllElements(int position, BaseEntity baseEntity) {
        // Changes only the full list and doesn't notify, since the full list isn't shown.
        listObjects.add(position, baseEntity);
    }


    public void addInDisplayedElements(int position, BaseEntity baseEntity) {
        baseEntities.add(position, baseEntity);
        notifyItemInserted(position);
    }

    public void setColumn(int column) {
        // Grid and list rows use different view types, so all rows are rebuilt.
        mColumn = column;
        notifyDataSetChanged();
    }


    public int removeFromPosition(int position) {
        // Removes from the displayed list without notifying, so the caller must notify the
        // removal.
        BaseEntity baseEntity = baseEntities.remove(position);
        // The position in the full list is read before removing; if the entity isn't there, -1 is
        // returned and nothing is removed from the full list.
        int hiddenPosition = listObjects.indexOf(baseEntity);
        listObjects.remove(baseEntity);
        return hiddenPosition;
    }

    @Override
    public void onViewAttachedToWindow(EntityViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Rows are filled here, not in onBindViewHolder, so each attach (including a recycled view
        // coming back) reapplies text, icon and tick state for the current position.
        int newPosition = holder.getAdapterPosition();
        if (baseEntities.get(newPosition).getType().equals(TypeEnum.AD)) {
            // An ad row only loads its ad into the attached view; it gets no checkbox handling.
            ProFeatureUtils.getInstance(mContext, new ProFeatureUtils.InfoAlert() {
                @Override
                public void showExpiryMessage() {
                    fragment.displayProFeatureAlert(mContext.getString(R.string.label_trial_expired),
                            Utils.getTrialExpireMessage(mContext));
                }
            }).loadAds(holder.itemView);
        } else {
            final AppEntity appEntity;
            final ContactEntity contactEntity;
            final ActionEntity actionEntity;
            if (Utils.isAppEntity(baseEntities.get(newPosition))) {
                appEntity = (AppEntity) baseEntities.get(newPosition);
                try {
                    holder.entityNameTextView.setText(baseEntities.get(newPosition).getSearchMatchedString());

                    // Throws if the package is no longer installed; the catch below then leaves
                    // the icon as it was.
                    ApplicationInfo applicationInfo = fragment.getActivity().getPackageManager().getApplicationInfo(appEntity.getPackageName(), 0);
                    if (applicationInfo.icon != 0) {
                        // With no stored image URI, an empty string is loaded with the app's own
                        // drawable as placeholder, so that drawable is what shows; with a URI, a
                        // blank placeholder shows while the URI loads.
                        Uri returnUri = Utils.getAppImageURI(appEntity, mContext);
                        Object loadObject = returnUri == null ? "" : returnUri;
                        Drawable placeHolder = (returnUri == null) ? Utils.getAppImageDrawable(appEntity, mContext) :
                                mContext.getResources().getDrawable(R.drawable.blank);

                        Glide.with(fragment.getActivity()).load(loadObject)
                                .placeholder(placeHolder)
                                .override(hundredDP, hundredDP)
                                .into(holder.iconImageView);
                    }
                } catch (Exception ex) {
                    System.out.println("err");
                    ex.printStackTrace();
                }

            } else if (Utils.isContactEntity(baseEntities.get(newPosition))) {
                contactEntity = (ContactEntity) baseEntities.get(newPosition);
                holder.entityNameTextView.setText(contactEntity.getSearchMatchedString());
                // Clears the icon left by a recycled view before the contact's image is set.
                holder.iconImageView.setImageDrawable(null);
                Utils.setContextContactImage(contactEntity, holder.iconImageView, fragment.getActivity());

            } else if (Utils.isActionEntity(baseEntities.get(newPosition))) {
                actionEntity = (ActionEntity) baseEntities.get(newPosition);
                holder.entityNameTextView.setText(actionEntity.getName());
                holder.iconImageView.setImageDrawable(actionEntity.getIcon());

            }

            // Reports the current selection count each time a row attaches, not only on toggles.
            Intent intentBroadcast = new Intent(Utils.getPackageName(mContext) + ".ENTITY_SELECTED");
            intentBroadcast.putExtra("com.galtanex.SELECTED_ENTITY_COUNT", selectedGroup.size());
            fragment.getActivity().sendBroadcast(intentBroadcast);

            // Removes the previous listener first so the old one can't fire from the tick state
            // set further down.
            holder.checkBox.setOnFlipCheckedChangeListener(null);
            holder.checkBox.setOnFlipCheckedChangeListener(new OnFlipCheckedChangeListener() {
                @Override
                public void onCheckedChanged(FlipCheckBox checkBox, boolean isChecked) {
                    if (isChecked) {
                        ScaleAnimation scaleAnimation = getScaleAnimation(holder, 1, 2);
                        if (ProFeatureUtils.getInstance(mContext, new ProFeatureUtils.InfoAlert() {
                            @Override
                            public void showExpiryMessage() {
                                fragment.displayProFeatureAlert(mContext.getString(R.string.label_trial_expired),
                                        Utils.getTrialExpireMessage(mContext));
                            }
                        }).isNoGroupLimit() ||
                                selectedGroup.size() - preSelectedItem < remainingSpace) {
                            // Read at the tick: rows may have moved since this one attached.
                            BaseEntity ticked = baseEntities.get(holder.getAdapterPosition());
                            selectedGroup.put(ticked.getUniqueIdentifier(), ticked);
                            holder.checkBox.startAnimation(scaleAnimation);
                        } else {
                            // Refused ticks are undone at once, so the checkbox never shows an
                            // entity that isn't in selectedGroup.
                            holder.checkBox.setCheckedInmediate(false);
                            String alertMessageLimit = mContext.getString(R.string.label_max_allowed_in_group) + ".";
                            alertMessageLimit = alertMessageLimit.replace("XXXX", "9");
                            String upgradeMessage = mContext.getString(R.string.label_remaining_space_in_group) +
                                    mContext.getString(R.string.label_go_pro_concat);
                            // The limit text gets a fixed 9, while the upgrade text gets the real
                            // remaining space; the upgrade line is only joined, after an HTML line
                            // break, when some space is left.
                            upgradeMessage = upgradeMessage.replace("XXXX", "" + remainingSpace);
                            final String alertPopup = remainingSpace >
                                    0 ? alertMessageLimit + "<br>" + upgradeMessage : alertMessageLimit;
                            try {
                                AlertDialogUtil.showOkCancelAlert(mContext, mContext.getString(R.string.title_pro_feature),
                                        alertPopup, mContext.getString(R.string.check_pro_feature),
                                        mContext.getString(R.string.later_label), false, false, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ((AddToLabelFragment) fragment).setmProProductAdapter(Utils.showProProducts(mContext, bp));
                                            }
                                        });
                            } catch (NoPermissionException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        ScaleAnimation scaleAnimation = getScaleAnimation(holder, 2, 1);
                        // Unticking removes by the identifier of the entity now at this holder's
                        // position.
                        selectedGroup.remove(baseEntities.get(holder.getAdapterPosition()).getUniqueIdentifier());
                        holder.checkBox.startAnimation(scaleAnimation);
                    }
                    Intent intentBroadcast = new Intent(Utils.getPackageName(mContext) + ".ENTITY_SELECTED");
                    intentBroadcast.putExtra("com.galtanex.SELECTED_ENTITY_COUNT", selectedGroup.size());
                    fragment.getActivity().sendBroadcast(intentBroadcast);
                }
            });
            ScaleAnimation scaleAnimation;
            // The tick state comes from selectedGroup, so a recycled holder shows the right state
            // for its new entity.
            if (selectedGroup.containsKey(baseEntities.get(newPosition).getUniqueIdentifier())) {
                scaleAnimation = getScaleAnimation(holder, 1, 2);
                holder.checkBox.setCheckedInmediate(true);
            } else {
                scaleAnimation = getScaleAnimation(holder, 2, 1);
                holder.checkBox.setCheckedInmediate(false);
            }

            // The 1-to-2 or 2-to-1 scale with fill-after leaves ticked boxes drawn twice as large
            // and unticked ones at normal size.
            holder.checkBox.startAnimation(scaleAnimation);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the row flips the checkbox.
                    holder.checkBox.switchChecked();
                }
            });
        }
    }


    public int getIndex(BaseEntity baseEntity) {
        // Looks in the displayed list only; returns -1 when a filter has hidden the entity.
        return baseEntities.indexOf(baseEntity);
    }


    public List<Integer> getAdIndices() {
        return this.adIndices;
    }

    /**
     * Ad slots are the dummy ad entities that addObjectList put in; a filtered list has none.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Every type other than AD and APP, actions included, gets a contact view type.
        if (baseEntities.get(position).getType().equals(TypeEnum.AD)) {
            viewType = TYPE_AD;
        } else {
            if (baseEntities.get(position).getType().equals(TypeEnum.APP)) {
                // More than one column selects the grid form of each type.
                viewType = mColumn > 1 ? TYPE_APP_GRID : TYPE_APP;
            } else {
                viewType = mColumn > 1 ? TYPE_CONTACT_GRID : TYPE_CONTACT;
            }
        }
        return viewType;
    }

    public AddToLabelAdapter(int column, CardDialogInterface dashboardFragment,
                             BillingProcessor bp) {
        try {
            // Rounds 100dp to pixels; e.g. density 2.0 gives 200.5, cast to 200.
            hundredDP = (int) (100 * dashboardFragment.getActivity().getResources()
                    .getDisplayMetrics().density + 0.5f);

        } catch (Exception ex) {
            // Used if the density can't be read, matching 100dp at density 2.
            hundredDP = 200;
        }
        try {
            this.fragment = (CardDialogInterface) dashboardFragment;
        } catch (Exception ex) {
            this.fragment = dashboardFragment;
        }
        this.bp = bp;
        mColumn = column;
        // The fragment's activity serves as context for strings, intents and the pro checks.
        mContext = dashboardFragment.getActivity();

    }

    @Override
    public AddToLabelAdapter.EntityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EntityViewHolder viewHolder;
        if (viewType == TYPE_AD) {
            View adView = LayoutInflater.from(mContext).inflate(R.layout.ad_layout, parent, false);
            viewHolder = new EntityViewHolder(adView);
        } else {

            switch (viewType) {

                case TYPE_APP_GRID:
                case TYPE_CONTACT_GRID:
                    View baseEntityView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.base_entity_grid, parent, false);
                    viewHolder = new EntityViewHolder(baseEntityView);
                    break;
                default:
                    View gridView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.base_entity_list, parent, false);
                    viewHolder = new EntityViewHolder(gridView);
                    break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final EntityViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return baseEntities != null ? baseEntities.size() : 0;
    }

    final ScaleAnimation getScaleAnimation(EntityViewHolder entityHolder, int from, int to) {
        Context context = entityHolder.itemView.getContext();
        // The pivot is half of 20dp in pixels on both axes, so the box grows from that point
        // rather than from its top-left corner.
        int resolution = Utils.DPToPixels(context, 20);
        ScaleAnimation scaleAnimation = new ScaleAnimation(from, to, from, to, resolution / 2, resolution / 2);
        scaleAnimation.setDuration(500);
        scaleAnimation.setFillAfter(true);
        return scaleAnimation;
    }

    @Override
    public Filter getFilter() {

        // Always filters the full list. A copy of the results replaces only the displayed list,
        // and adIndices then holds where its ad entities stand.
        Filter filter = new SearchAdapterFilter(listObjects) {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Copies the results so later inserts and removals on the displayed list don't
                // change the filter's output.
                baseEntities = new ArrayList<>((List<BaseEntity>) results.values);
                adIndices = new ArrayList<>();
                // Ad positions are rebuilt from the AD entries that came through the filter, since
                // the old positions no longer match.
                for (int i = 0; i < baseEntities.size(); i++) {
                    if (TypeEnum.AD.equals(baseEntities.get(i).getType())) {
                        adIndices.add(i);
                    }
                }
                if (fragment != null || fragment.getActivity() != null) {
                    if (fragment.getActivity() != null)
                        ((BaseActivity) fragment.getActivity()).hideProgressBar();
                }
                notifyDataSetChanged();
                // An empty query ends without a callback; a non-empty query with results calls
                // onFilterComplete, and one with none broadcasts NO_RESULT.
                if (constraint.length() > 0) {
                    if (baseEntities.size() > 0) {
                        fragment.onFilterComplete();
                    } else {
                        Intent noResultIntent = new Intent(Utils.getPackageName(mContext) + ".NO_RESULT");
                        fragment.getActivity().sendBroadcast(noResultIntent);
                    }
                }
            }

        };
        return filter;
    }

    public void setRemainingSpace(int remainingSpace) {
        // Must be set before the user ticks rows, since the limit check reads it.
        this.remainingSpace = remainingSpace;
    }

    public void addToSelectedGroup(String uniqueIdentifier, BaseEntity baseEntity) {
        // Adds a selection without the limit check and counts it in preSelectedItem, so it doesn't
        // use up remainingSpace.
        selectedGroup.put(uniqueIdentifier, baseEntity);
        preSelectedItem++;
    }

}
