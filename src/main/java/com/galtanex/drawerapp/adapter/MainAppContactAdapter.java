/*
 * Shows a mixed list of app and contact entities, with ad slots among them, in a RecyclerView as a
 * single-column list or a multi-column grid. The adapter keeps two lists. listObjects is the full
 * set and is what the search filter reads. baseEntities is what is on screen, and every adapter
 * position indexes into it. setObjectList and addObjectList fill both lists, draw ad positions
 * through Utils and insert placeholders at them. The remove and insert methods keep the lists and
 * adIndices in step. Rows are filled when they attach to the window, not in onBindViewHolder, and
 * every click is passed to the CardDialogInterface fragment with the row's current adapter
 * position.
 */
package com.galtanex.drawerapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galtanex.drawerapp.DrawerApplication;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.activity.BaseActivity;
import com.galtanex.drawerapp.controller.LaunchController;
import com.galtanex.drawerapp.entity.AppEntity;
import com.galtanex.drawerapp.entity.BaseEntity;
import com.galtanex.drawerapp.entity.ContactEntity;
import com.galtanex.drawerapp.entity.ContactNumber;
import com.galtanex.drawerapp.entity.TypeEnum;
import com.galtanex.drawerapp.fragment.AppContactCategoryFragment;
import com.galtanex.drawerapp.fragment.CardDialogInterface;
import com.galtanex.drawerapp.utility.ProFeatureUtils;
import com.galtanex.drawerapp.utility.SearchAdapterFilter;
import com.galtanex.drawerapp.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class MainAppContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * The full entity list and the source the filter searches. Indices returned by
     * removeFromAllElements and removeFromPosition refer to this list, not to display positions.
     */
    private List<BaseEntity> listObjects = new ArrayList<>();
    /**
     * Receives row clicks, pro-feature alerts and filter completion. Its activity supplies the
     * package manager, Glide's context and the theme for animations.
     */
    CardDialogInterface fragment;
    /**
     * A value above 1 selects the grid layouts in getItemViewType. The contact attach branch tests
     * for exactly 1 to choose list handling.
     */
    private int mColumn;
    /**
     * View type codes returned by getItemViewType and decoded in onCreateViewHolder. A code
     * matching none of the first four falls through to the contact grid layout.
     */
    private final int TYPE_APP = 1;
    private final int TYPE_CONTACT = 2;
    private final int TYPE_APP_GRID = 3;
    private final int TYPE_CONTACT_GRID = 4;
    private final int TYPE_AD = 5;
    /**
     * The highest position animated so far. It starts at -1 so that position 0 still animates.
     */
    private int lastPosition = -1;
    /**
     * Kept only when the first contact holder seen is at position 0, at which point
     * contactOnFirstTime is stamped. A holder at any other position is dropped so a later attach
     * can try again.
     */
    private ContactViewHolder contactViewHolder;
    /**
     * Same rule as contactViewHolder, for app rows and appOnFirstTime.
     */
    private AppViewHolder appViewHolder;
    private long appOnFirstTime;
    private long contactOnFirstTime;
    /**
     * Display positions of the ad slots. It is null until a list is first set and empty when ads
     * are off. The increment and decrement methods check for null before shifting it.
     */
    private List<Integer> adIndices;
    Context mContext;
    /**
     * The displayed list, read by getItemCount, getItemViewType and every attach and click.
     * publishResults replaces it with a new list object, so code must not keep a reference to it.
     */
    List<BaseEntity> baseEntities = new ArrayList<>();
    /**
     * A nonzero value lets numbers flagged as WhatsApp show the WhatsApp action in place of the
     * text action.
     */
    private int messagingApp;
    /**
     * The square pixel size Glide scales app icons to. It falls back to 200 px if the dp
     * conversion throws, for example when the fragment has no activity yet.
     */
    private    int hundredDP;
    /**
     * The entity of the most recently attached row, shared across attach calls. Click listeners
     * therefore re-read the entity by adapter position instead of using this field.
     */
    private ContactEntity contact;
    private AppEntity app;

    /**
     * columns sets the starting layout mode. The fragment must already have an activity, because
     * the context and the dp size are taken from it here.
     */
    public MainAppContactAdapter(int columns,CardDialogInterface fragment) {
        try{
            hundredDP=Utils.DPToPixels(fragment.getActivity(), 100);
        }catch (Exception e){
            hundredDP=200;
        }


        try{
            this.fragment = fragment;
        }catch (Exception e){
            this.fragment = fragment;
        }
        mColumn = columns;
        // The lists can be set before the first view holder exists, so the context is taken
        // from the fragment here as well.
        mContext = fragment.getActivity();
    }

    /**
     * Plays the grow-and-fade animation only for positions beyond any animated so far, so
     * scrolling back does not replay it. For example, after positions 0 to 5 attach, lastPosition
     * is 5, so position 3 attaching again stays still and position 6 animates.
     */
    private void setAnimation(View viewToAnimate,
                              int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.abc_grow_fade_in_from_bottom);
            animation.setDuration(200);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Reads the displayed list. After filtering, this position can differ from the same item's
     * index in listObjects, which getItemFromTotal reads.
     */
    public BaseEntity getItem(int position) {

        Log.i("Search Action:", "Position: " + position);


        return baseEntities.get(position);
    }

    public BaseEntity getItemFromTotal(int position) {
        return listObjects.get(position);
    }

    /**
     * Appends to both lists. The ad positions are then drawn again for the size of the whole
     * displayed list.
     */
    public void addObjectList(List<BaseEntity> entities) {
        baseEntities.addAll(entities);
        listObjects.addAll(entities);
        // When ads are enabled, the ad positions are drawn again for the size of the whole list,
        // replacing the earlier ones. Without ads the list is emptied rather than nulled, so
        // contains() on getAdIndices() stays usable.
        if (!ProFeatureUtils.getInstance(mContext, new ProFeatureUtils.InfoAlert() {
            @Override
            public void showExpiryMessage() {
                fragment.displayProFeatureAlert(mContext.getString(R.string.label_trial_expired), Utils.getTrialExpireMessage(mContext));
            }
        }).isNoAds()) {
            adIndices = Utils.randomAdIndex(mContext, baseEntities.size());
        } else {
            adIndices = new ArrayList<>();
        }
        // The ad slots get their placeholders here, in index order, before the change is notified.
        Utils.putAdPlaceholders(adIndices, baseEntities);
        Utils.putAdPlaceholders(adIndices, listObjects);
        notifyDataSetChanged();
    }

    /**
     * Moves every ad index strictly greater than the removed position down by one, so each slot
     * stays beside the same items. For example, [3, 8] after removing position 5 becomes [3, 7].
     * Removing position 3 leaves the 3 unchanged because it is not greater. A full data-set
     * refresh follows any shift.
     */
    public void decrementAdIndices(int removedPosition) {
        System.out.println(removedPosition);
        System.out.println(String.valueOf(adIndices));
        if (adIndices != null && adIndices.size() > 0) {
            for (int i = 0; i < adIndices.size(); i++) {
                Integer index = adIndices.get(i);
                if (index > removedPosition) {
                    System.out.println(index);
                    System.out.println(index - 1);
                    adIndices.set(i, index - 1);
                }
            }

        }
        System.out.println(String.valueOf(adIndices));
        notifyDataSetChanged();
    }

    /**
     * Moves every ad index at or after the inserted position up by one. The comparison is
     * inclusive, unlike the decrement, so an item inserted at an ad's own index pushes the ad
     * down. For example, [3, 8] with an insert at 3 becomes [4, 9].
     */
    public void incrementAdIndices(int insertedPosition) {
        System.out.println(String.valueOf(adIndices));
        if (adIndices != null && adIndices.size() > 0) {
            for (int i = 0; i < adIndices.size(); i++) {
                Integer index = adIndices.get(i);
                if (index >= insertedPosition) {
                    System.out.println(index);
                    System.out.println(index + 1);
                    adIndices.set(i, index + 1);
                }
            }

        }
        System.out.println(String.valueOf(adIndices));
        notifyDataSetChanged();
    }

    /**
     * Returns the field itself, not a copy, so callers see later shifts. The result is null before
     * any list has been set.
     */
    public List<Integer> getAdIndices() {
        return adIndices;
    }

    /**
     * Like addObjectList, but both lists are cleared first, so ad positions are drawn for the new
     * content only.
     */
    public void setObjectList(List<BaseEntity> entities) {
        baseEntities.clear();
        listObjects.clear();
        baseEntities.addAll(entities);
        listObjects.addAll(entities);
        if (!ProFeatureUtils.getInstance(mContext, new ProFeatureUtils.InfoAlert() {
            @Override
            public void showExpiryMessage() {
             fragment.displayProFeatureAlert(mContext.getString(R.string.label_trial_expired), Utils.getTrialExpireMessage(mContext));
            }
        }).isNoAds()) {
            adIndices = Utils.randomAdIndex(mContext, baseEntities.size());
        } else {
            adIndices = new ArrayList<>();
        }
        // The ad slots get their placeholders here, in index order, before the change is notified.
        Utils.putAdPlaceholders(adIndices, baseEntities);
        Utils.putAdPlaceholders(adIndices, listObjects);
        notifyDataSetChanged();
    }

    /**
     * The same as setObjectList; SearchFragment fills its lists through this name.
     */
    public void setEntity(List<BaseEntity> entities) {
        setObjectList(entities);
    }

    /**
     * The displayed items without the ad placeholders, so an empty list with ads counts as empty.
     */
    public int getDisplayedItemCount() {
        // Placeholders with type AD are skipped. For example, four entries of which one is an ad
        // give 3.
        int count = 0;
        if (baseEntities != null) {
            for (BaseEntity entity : baseEntities) {
                if (!TypeEnum.AD.equals(entity.getType())) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Removes the item from the full list by equality, without notifying. Returns its old index
     * for addInAllElements, or -1 if it was not there.
     */
    public int removeFromAllElements(BaseEntity entity) {
        // indexOf and remove(Object) both match the first equal entry, so the returned index is
        // the one actually removed. When nothing matches, the list is unchanged.
        int index = listObjects.indexOf(entity);
        listObjects.remove(entity);
        return index;
    }

    /**
     * Removes the displayed item at the position and moves the ad slots after it up by one.
     */
    public void removeFromDisplayedElements(int position) {
        // The item is removed and its removal notified before the ad indices shift.
        // decrementAdIndices then issues its own full refresh.
        baseEntities.remove(position);
        notifyItemRemoved(position);
        decrementAdIndices(position);
    }

    public void setColumn(int columns) {
        mColumn = columns;
        notifyDataSetChanged();
    }

    final void displayShowCase(TypeEnum type) {
    }

    public void setMessagingApp(int messagingApp) {
        this.messagingApp = messagingApp;
    }

    /**
     * Removes the displayed item at the position, then its first equal entry in the full list. It
     * returns that full-list index, or -1 if the item was not present. No notification is sent and
     * adIndices are not shifted; both are left to the caller.
     */
    public int removeFromPosition(int position) {
        BaseEntity baseEntity = baseEntities.remove(position);

        int actualIndex = listObjects.indexOf(baseEntity);
        listObjects.remove(baseEntity);
        return actualIndex;
    }

    /**
     * Puts the entity back into the full list at an index such as the one removeFromAllElements or
     * removeFromPosition returned. No notification is sent, since the full list is not displayed
     * directly.
     */
    public void addInAllElements(int index, BaseEntity entity) {
        listObjects.add(index, entity);
    }
    /**
     * Inserts and notifies a single insertion. adIndices is not shifted here; incrementAdIndices
     * does that.
     */
    public void addInDisplayedElements(int index, BaseEntity entity){
        baseEntities.add(index,entity);
        notifyItemInserted(index);
    }

    /**
     * Finds the position in the displayed list by equality, or -1 if the entity is absent.
     */
    public int getIndex(BaseEntity baseEntity) {
        return baseEntities.indexOf(baseEntity);
    }

    /**
     * Does all row filling. Ad holders get an ad loaded into their view. App and contact rows are
     * filled from the entity at the current adapter position. Click listeners look up the adapter
     * position at click time, so they stay correct after rows are inserted or removed.
     */
    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Every holder this adapter creates extends CategoryViewHolderInterface, and only
        // AdViewHolder reports a null type.
        if (((CategoryViewHolderInterface) holder).getType() == null) {
            ProFeatureUtils.getInstance(mContext, new ProFeatureUtils.InfoAlert() {
                @Override
                public void showExpiryMessage() {
                    fragment.displayProFeatureAlert(mContext.getString(R.string.label_trial_expired), Utils.getTrialExpireMessage(mContext));
                }
            }).loadAds(holder.itemView);
        } else {
            final int position = holder.getAdapterPosition();


            Log.i("MainAdapter pos", "position " + position);
            (holder.itemView.findViewById(R.id.undo)).setVisibility(View.GONE);

            // App row: frequency, name, package name and icon, then the info and context buttons.
            if (Utils.isAppEntity(baseEntities.get(position))) {
                app = (AppEntity) baseEntities.get(position);

                // The frequency label is shown only when the fragment's list_content_type argument
                // names one of the two frequent lists. A fragment of another class, or one without
                // that argument, throws here, and the label is left as it is.
                try {
                    if ((((AppContactCategoryFragment) fragment).getArguments().
                            getString("list_content_type").equals("list_content_type_frequent_apps"))
                            || (((AppContactCategoryFragment) fragment).getArguments().
                            getString("list_content_type").equals("list_content_type_frequent_contacts"))) {
                        ((AppViewHolder) holder).frequency.setVisibility(View.VISIBLE);
                        ((AppViewHolder) holder).frequency.setText(String.valueOf(app.getFrequency()));
                    }
                } catch (Exception e) {

                }

                // The name shows the entity's search-matched string, not a plain label.
                try {
                    ((AppViewHolder) holder).appNameTextView.setText(app.getSearchMatchedString());
                    ((AppViewHolder) holder).appPackageNameTextView.setText(app.getPackageName());

                    // getApplicationInfo throws NameNotFoundException when the package is no
                    // longer installed, which leads to the removal below.
                    ApplicationInfo info = fragment.getActivity().getPackageManager().getApplicationInfo(
                            app.getPackageName(), 0);

                    // The icon is loaded only when the app declares an icon resource.
                    if (info.icon != 0) {
                        Uri imageUri = Utils.getAppImageURI(app, mContext);

                        // With a stored image URI, Glide loads it over a blank placeholder.
                        // Without one, it loads an empty string, so the drawable Utils supplies as
                        // placeholder is what stays visible. Either way the image is scaled to
                        // hundredDP square.
                        Glide.with(fragment.getActivity()).load(imageUri == null ? "" : imageUri).
                                placeholder(imageUri == null ? Utils.getAppImageDrawable(app, mContext) : mContext.getResources().getDrawable(R.drawable.blank)).override(hundredDP, hundredDP).into(((AppViewHolder) holder).appIconImageView);
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    // the app is no longer installed, drop it from both lists once the layout
                    // that attaches this row is over, as the lists may not change during it
                    final AppEntity removedApp = app;
                    // The entity is copied into removedApp because the shared app field may be
                    // overwritten by other attaches before this runnable runs.
                    holder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // If the app is already gone from listObjects, indexOf gives -1
                                // and remove(-1) throws. The catch then skips the displayed-list
                                // removal as well.
                                listObjects.remove(listObjects.indexOf(removedApp));
                                baseEntities.remove(baseEntities.indexOf(removedApp));
                                notifyDataSetChanged();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only some app layouts include the info button, so it may be null.
                if (((AppViewHolder) holder).appInfoImageView != null)
                    ((AppViewHolder) holder).appInfoImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fragment.onListItemClicked(view, holder.getAdapterPosition());
                        }
                    });
                ((AppViewHolder) holder).contextImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fragment.onListItemClicked(view, holder.getAdapterPosition());
                    }
                });

            } else if (Utils.isContactEntity(baseEntities.get(position))) {
                // Contact row. mColumn of exactly 1 selects the list handling; any other value
                // selects the grid handling.
                contact = ((ContactEntity) baseEntities.get(position));

                if (mColumn == 1) {

                    try {
                        if (((AppContactCategoryFragment) fragment).getArguments().
                                getString("list_content_type").equals("list_content_type_frequent_apps")
                                || ((AppContactCategoryFragment) fragment).getArguments().
                                getString("list_content_type").equals("list_content_type_frequent_contacts")) {
                            ((ContactViewHolder) holder).frequency.setVisibility(View.VISIBLE);
                            ((ContactViewHolder) holder).frequency.setText(String.valueOf(contact.getFrequency()));
                        }
                    } catch (Exception e) {

                    }
                    ((ContactViewHolder) holder).nameTextView.setText(contact.getSearchMatchedString());
                    ((ContactViewHolder) holder).contactImageView.setImageDrawable(null);
                    // The image is cleared on the line before this call, so a recycled holder does
                    // not show the previous contact's photo while the new one is set.
                    setContactThumbImage(holder, contact);


                    ((ContactViewHolder) holder).contactNumbers = contact.getContactNumbers();
                    List<ContactNumber> phoneNumbers = ((ContactViewHolder) holder).contactNumbers;
                    // Only the first stored number is used for the call, text and WhatsApp
                    // buttons. A contact with no numbers gets no number and no button listeners,
                    // so a recycled holder keeps none of its previous contact's.
                    if (phoneNumbers != null && phoneNumbers.size() > 0) {
                        // The number is captured when the row attaches. The contact itself is
                        // re-read at click time from the current adapter position.
                        final ContactNumber number = phoneNumbers.get(0);
                        ((ContactViewHolder) holder).phoneNumber.setText(number.getContactNumber());

                        ((ContactViewHolder) holder).callPrimary.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                LaunchController.dialContact(mContext, (ContactEntity) baseEntities.get(holder.getAdapterPosition()), number.getContactNumber());
                            }
                        });
                        // Both visibilities are set in each branch, so a recycled holder never
                        // shows the text and WhatsApp actions together. For example, a
                        // WhatsApp-flagged number with messagingApp at 0 still gets the text
                        // action.
                        if (number.isWhatsappNumber() && messagingApp != 0) {

                            ((ContactViewHolder) holder).textPrimary.setVisibility(View.GONE);
                            ((ContactViewHolder) holder).whatsappPrimary.setVisibility(View.VISIBLE);
                            ((ContactViewHolder) holder).whatsappPrimary.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    LaunchController.whatsappContact(mContext, (ContactEntity) baseEntities.get(holder.getAdapterPosition()), number.getContactNumber());
                                }
                            });
                        } else {

                            ((ContactViewHolder) holder).textPrimary.setVisibility(View.VISIBLE);
                            ((ContactViewHolder) holder).whatsappPrimary.setVisibility(View.GONE);
                            ((ContactViewHolder) holder).textPrimary.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    LaunchController.textContact(mContext, (ContactEntity) baseEntities.get(holder.getAdapterPosition()), number.getContactNumber());
                                }
                            });

                        }
                    } else {
                        ((ContactViewHolder) holder).phoneNumber.setText("");
                        ((ContactViewHolder) holder).callPrimary.setOnClickListener(null);
                        ((ContactViewHolder) holder).textPrimary.setOnClickListener(null);
                        ((ContactViewHolder) holder).whatsappPrimary.setOnClickListener(null);
                    }
                } else {
                    // Grid contact: the same frequency rule, and the phone number view is made
                    // visible explicitly.
                    try {
                        if (((AppContactCategoryFragment) fragment).getArguments().
                                getString("list_content_type").equals("list_content_type_frequent_apps")
                                || ((AppContactCategoryFragment) fragment).getArguments().
                                getString("list_content_type").equals("list_content_type_frequent_contacts")) {
                            ((ContactViewHolder) holder).frequency.setVisibility(View.VISIBLE);
                            ((ContactViewHolder) holder).frequency.setText(String.valueOf(contact.getFrequency()));
                        }
                    } catch (Exception e) {

                    }
                    ((ContactViewHolder) holder).phoneNumber.setVisibility(View.VISIBLE);
                    ((ContactViewHolder) holder).nameTextView.setText(contact.getSearchMatchedString());
                    setContactThumbImage(holder, contact);

                    ((ContactViewHolder) holder).contactNumbers = contact.getContactNumbers();
                    List<ContactNumber> phoneNumbers = ((ContactViewHolder) holder).contactNumbers;
                    // Grid holders have no whatsappPrimary button, so when the contact has no
                    // numbers only the call and text listeners are cleared.
                    if (phoneNumbers != null && phoneNumbers.size() > 0) {
                        final ContactNumber number = phoneNumbers.get(0);
                        ((ContactViewHolder) holder).phoneNumber.setText(number.getContactNumber());
                        ((ContactViewHolder) holder).callPrimary.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                LaunchController.dialContact(mContext, (ContactEntity) baseEntities.get(holder.getAdapterPosition()), number.getContactNumber());
                            }
                        });
                        // In the grid, WhatsApp and text share the textPrimary button. Only the
                        // label shown changes, and the listener set here decides which action
                        // runs.
                        if (number.isWhatsappNumber() && messagingApp != 0) {

                            ((ContactViewHolder) holder).whatsappTextGrid.setVisibility(View.VISIBLE);
                            ((ContactViewHolder) holder).primaryTextGrid.setVisibility(View.GONE);

                            ((ContactViewHolder) holder).textPrimary.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    LaunchController.whatsappContact(mContext, (ContactEntity) baseEntities.get(holder.getAdapterPosition()), number.getContactNumber());
                                }
                            });
                        } else {

                            ((ContactViewHolder) holder).whatsappTextGrid.setVisibility(View.GONE);
                            ((ContactViewHolder) holder).primaryTextGrid.setVisibility(View.VISIBLE);
                            ((ContactViewHolder) holder).textPrimary.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    LaunchController.textContact(mContext, (ContactEntity) baseEntities.get(holder.getAdapterPosition()), number.getContactNumber());
                                }
                            });
                        }
                    } else {
                        ((ContactViewHolder) holder).phoneNumber.setText("");
                        ((ContactViewHolder) holder).callPrimary.setOnClickListener(null);
                        ((ContactViewHolder) holder).textPrimary.setOnClickListener(null);
                    }
                }

                ((ContactViewHolder) holder).contextImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fragment.onListItemClicked(view, holder.getAdapterPosition());
                    }
                });
            }

            // The animation and the container click are set up for app and contact rows alike.
            setAnimation(holder.itemView, position);
            ((CategoryViewHolderInterface) holder).container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.onListItemClicked(view, holder.getAdapterPosition());
                }
            });
            // The first app holder attached at position 0 is kept and the time is stamped. A
            // holder found at a later position is released so the check can run again.
            if (appViewHolder == null && ((CategoryViewHolderInterface) holder).getType().equals(TypeEnum.APP)) {
                appViewHolder = ((AppViewHolder) holder);
                if (appViewHolder.getAdapterPosition() == 0) {
                    appOnFirstTime = System.currentTimeMillis();
                } else {
                    appViewHolder = null;
                }
            }
            if (contactViewHolder == null && ((CategoryViewHolderInterface) holder).getType().equals(TypeEnum.CONTACT)) {
                contactViewHolder = ((ContactViewHolder) holder);
                if (contactViewHolder.getAdapterPosition() == 0) {
                    contactOnFirstTime = System.currentTimeMillis();
                } else {
                    contactViewHolder = null;
                }
            }
        }
    }

    /**
     * Types are checked in order AD, APP, then everything else as a contact. For example, with
     * mColumn 3 an APP entity gives TYPE_APP_GRID, which is 3.
     */
    @Override
    public int getItemViewType(int position) {
        // Ad slots are the AD placeholders put in when the list is set; a filtered list has none.
        if (baseEntities.get(position).getType().equals(TypeEnum.AD)) {
            return TYPE_AD;
        }
        if (baseEntities.get(position).getType().equals(TypeEnum.APP)) {
            return mColumn > 1 ? TYPE_APP_GRID : TYPE_APP;
        }
        return mColumn > 1 ? TYPE_CONTACT_GRID : TYPE_CONTACT;
    }

    /**
     * Each view type code maps to one layout and one holder class. The grid flag passed to the
     * holder tells it which extra views that layout contains.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        // The parent's context replaces the one taken from the fragment in the constructor.
        mContext = viewGroup.getContext();
        RecyclerView.ViewHolder viewHolder;
        View view;
        if (itemType == TYPE_AD) {
            view = LayoutInflater.from(mContext).inflate(R.layout.ad_layout, viewGroup, false);

            viewHolder = new AdViewHolder(view);
        } else if (itemType == TYPE_APP) {
            view = LayoutInflater.from(mContext).inflate(R.layout.app_card_list, viewGroup, false);

            viewHolder = new AppViewHolder(view, false);
        } else if (itemType == TYPE_APP_GRID) {
            view = LayoutInflater.from(mContext).inflate(R.layout.app_card_grid, viewGroup, false);

            viewHolder = new AppViewHolder(view, true);
        } else if (itemType == TYPE_CONTACT) {
            view = LayoutInflater.from(mContext).inflate(R.layout.contact_card_list, viewGroup, false);

            viewHolder = new ContactViewHolder(view, false);
        }
        else {
            view = LayoutInflater.from(mContext).inflate(R.layout.contact_card_grid, viewGroup, false);

            viewHolder = new ContactViewHolder(view, true);
        }
        return viewHolder;
    }

    /**
     * The holder must be a ContactViewHolder, because its image view is read through a cast.
     */
    private void setContactThumbImage(RecyclerView.ViewHolder holder, ContactEntity contactEntity) {
        Utils.setContextContactImage(contactEntity, ((ContactViewHolder) holder).contactImageView, fragment.getActivity());

    }


    /**
     * Left empty; row content is set in onViewAttachedToWindow.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // Counts the displayed list, ad placeholders included.
        return baseEntities != null ? baseEntities.size() : 0;
    }

    //for filtering the list
    @Override
    public Filter getFilter() {
        // Each call builds a new filter over the full list. Results therefore always come from the
        // complete set, however narrow the current display is.
        return new SearchAdapterFilter(listObjects) {
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // The filter replaces the displayed list with a copy of the result list, which for
                // an empty query is listObjects itself. listObjects is kept, so clearing the search
                // can rebuild from the full set.
                baseEntities = new ArrayList<>((List<BaseEntity>) results.values);


                if (fragment != null || (fragment.getActivity() != null)) {
                    // The activity is cast to BaseActivity to hide its progress bar once results
                    // arrive.
                    if (fragment.getActivity() != null) {
                        ((BaseActivity) fragment.getActivity()).hideProgressBar();
                    }
                }
                notifyDataSetChanged();

                // Only a non-empty query reports back. With results, and while isProcessing() is
                // false, the fragment is told the filter is complete and displayShowCase gets the
                // first item's type. Otherwise, the fragment is told the same and the activity
                // broadcasts the package name plus .NO_RESULT.
                if (constraint.length() > 0) {
                    if (baseEntities != null) {
                        if (baseEntities.size() > 0 && !isProcessing()) {
                            fragment.onFilterComplete();
                            displayShowCase(baseEntities.get(0).getType());
                        } else {
                            fragment.onFilterComplete();
                            Intent intent = new Intent(Utils.getPackageName(mContext) + ".NO_RESULT");

                            fragment.getActivity().sendBroadcast(intent);
                        }
                    }
                }
            }
        };
    }

    /**
     * Holds the contact row views. The icon buttons use the MATERIAL_ICONS typeface and the
     * WhatsApp view uses FONT_AWESOME. List layouts keep the WhatsApp view as the whatsappPrimary
     * button. Grid layouts keep it as the whatsappTextGrid label, which leaves whatsappPrimary
     * null.
     */
    public static class ContactViewHolder extends CategoryViewHolderInterface {


        public Button contextImageView, callPrimary, textPrimary, whatsappPrimary;
        public TextView primaryTextGrid, whatsappTextGrid;
        /**
         * Set from the contact each time the row attaches.
         */
        public List<ContactNumber> contactNumbers;
        public ImageView contactImageView;
        public RelativeLayout contactNoThumbLayout;
        public TextView nameTextView;
        public TextView phoneNumber, frequency;

        public ContactViewHolder(View v, boolean grid) {
            super(v);

            container = (CardView) v.findViewById(R.id.cardViewHolder);
            contactImageView = (ImageView) v.findViewById(R.id.contact_thumb_image);
            contactNoThumbLayout = (RelativeLayout) v.findViewById(R.id.contact_no_thumb_image);
            nameTextView = (TextView) v.findViewById(R.id.contact_name);

            contextImageView = (Button) v.findViewById(R.id.contact_context_option);
            contextImageView.setTypeface(DrawerApplication.MATERIAL_ICONS);
            phoneNumber = (TextView) v.findViewById(R.id.primary_phone_number);
            frequency = (TextView) v.findViewById(R.id.frequency);
            callPrimary = (Button) v.findViewById(R.id.call_primary);
            callPrimary.setTypeface(DrawerApplication.MATERIAL_ICONS);
            textPrimary = (Button) v.findViewById(R.id.text_primary);
            textPrimary.setTypeface(DrawerApplication.MATERIAL_ICONS);
            // Grid layouts carry text labels under each icon, and those labels need the icon
            // typeface too.
            if (grid) {
                primaryTextGrid = (TextView) v.findViewById(R.id.text_primary_text);
                primaryTextGrid.setTypeface(DrawerApplication.MATERIAL_ICONS);
                whatsappTextGrid = (TextView) v.findViewById(R.id.whatsapp);
                whatsappTextGrid.setTypeface(DrawerApplication.FONT_AWESOME);
                TextView call = (TextView) v.findViewById(R.id.call_primary_text);
                call.setTypeface(DrawerApplication.MATERIAL_ICONS);


                TextView more = (TextView) v.findViewById(R.id.contact_context_option_text);
                more.setTypeface(DrawerApplication.MATERIAL_ICONS);
            } else {
                whatsappPrimary = (Button) v.findViewById(R.id.whatsapp);
                whatsappPrimary.setTypeface(DrawerApplication.FONT_AWESOME);
            }
        }


        @Override
        public TypeEnum getType() {
            return TypeEnum.CONTACT;
        }
    }

    /**
     * Holds the app row views. The info button may be absent from the layout. Grid layouts add
     * text labels for the info and context icons.
     */
    public static class AppViewHolder extends CategoryViewHolderInterface {
        public Button appInfoImageView, contextImageView;
        public ImageView appIconImageView;
        public TextView appNameTextView;
        public TextView appPackageNameTextView;
        public TextView frequency;
        public AppViewHolder(View v, boolean grid) {
            super(v);
            container = (CardView) v.findViewById(R.id.cardViewHolder);
            appIconImageView = (ImageView) v.findViewById(R.id.app_icon);
            appNameTextView = (TextView) v.findViewById(R.id.app_name);
            appPackageNameTextView = (TextView) v.findViewById(R.id.package_name);
            frequency = (TextView) v.findViewById(R.id.frequency);
            appInfoImageView = (Button) v.findViewById(R.id.app_info);
            if (appInfoImageView != null)
                appInfoImageView.setTypeface(DrawerApplication.MATERIAL_ICONS);
            contextImageView = (Button) v.findViewById(R.id.app_context_option);
            if (grid) {
                TextView contextText = (TextView) v.findViewById(R.id.app_context_option_text);
                contextText.setTypeface(DrawerApplication.MATERIAL_ICONS);
                TextView infoText = (TextView) v.findViewById(R.id.app_info_text);
                infoText.setTypeface(DrawerApplication.MATERIAL_ICONS);
            }
            contextImageView.setTypeface(DrawerApplication.MATERIAL_ICONS);

        }


        @Override
        public TypeEnum getType() {
            return TypeEnum.APP;
        }
    }


    /**
     * Its null type is how onViewAttachedToWindow recognises an ad row and loads an ad into it.
     */
    public static class AdViewHolder extends CategoryViewHolderInterface {

        public AdViewHolder(View v) {
            super(v);

        }

        @Override
        public TypeEnum getType() {
            return null;
        }
    }

}
