/*
 * Shows a selectable list of apps and contacts, of actions, or of toggles, so the user can pick
 * entities to add to one label identified by tagId, and saves the picks when the screen pauses.
 * The host sets the title, list type and tag id. onAttach then fixes the context, view type and
 * column count and registers a broadcast receiver, and onCreate builds the billing processor and
 * the adapter. onCreateView loads the label's stored elements and starts a polling timer that
 * waits for EntityProviderUtil's background loads before filling the adapter. Swiping an app or
 * contact records it in the exclude list when the pro feature allows, with undo through a
 * snackbar. onPause writes each selected entity to the database, marks the label as a group tag,
 * finishes the activity and may restart the overlay service.
 */
package com.galtanex.drawerapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.analytics.HitBuilders;
import com.galtanex.drawerapp.DrawerApplication;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.activity.BaseActivity;
import com.galtanex.drawerapp.adapter.AddToLabelAdapter;
import com.galtanex.drawerapp.adapter.ProProductAdapter;
import com.galtanex.drawerapp.entity.ActionEntity;
import com.galtanex.drawerapp.entity.BaseEntity;
import com.galtanex.drawerapp.entity.GridLabel;
import com.galtanex.drawerapp.entity.GridLabelList;
import com.galtanex.drawerapp.entity.TagElementEntity;
import com.galtanex.drawerapp.entity.TypeEnum;
import com.galtanex.drawerapp.exception.NoPermissionException;
import com.galtanex.drawerapp.utility.AlertDialogUtil;
import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.EntityProviderUtil;
import com.galtanex.drawerapp.utility.ProFeatureUtils;
import com.galtanex.drawerapp.utility.SwipeExcludeInterface;
import com.galtanex.drawerapp.utility.Utils;
import com.galtanex.drawerapp.viewManager.SpacesItemDecoration;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Of the overridden callbacks, only displayProFeatureAlert, filterList and onFilterComplete do any
 * work; onListItemClicked and the three dialog callbacks are empty.
 */
public class AddToLabelFragment extends Fragment implements CardDialogInterface, SearchableFragments {
    RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private OnFragmentInteractionListener mListener;
    AddToLabelAdapter mAdapter;
    /**
     * Set to true once a load with entries has been handed to the adapter; until then filterList
     * ignores every query.
     */
    boolean filterEnabled = false;
    Context mContext;
    /**
     * Created in onCreate with the pro feature utilities as its handler and released in onDestroy;
     * onActivityResult and the pro product dialogs pass results and purchases through it.
     */
    BillingProcessor bp;
    TextView descriptionTextView;
    String title;
    LinearLayout descriptionView;
    /**
     * Created in onCreate on the main thread; the timer tasks post their UI work here because
     * TimerTask.run executes on the Timer's own background thread.
     */
    Handler handler;
    private String viewType;
    /**
     * Number of grid spans per row, derived from the stored view type and the orientation;
     * setUpRecyclerView gives each ordinary item one span.
     */
    private int mColumn;
    // The list's polling timer, cancelled in onDestroy.
    private Timer myTimer;
    private BroadcastReceiver mReceiver;
    private String mSearchString;
    static int counter = 0;
    /**
     * Set whenever the pro product list is opened, and refreshed in onActivityResult after the
     * billing processor handles a result.
     */
    ProProductAdapter mProProductAdapter;

    private ProFeatureUtils mProFeatureUtil;
    /**
     * Elements already stored for this label, read once in onCreateView and used to pre-select
     * matching entities.
     */
    List<TagElementEntity> tagElementEntities;
    private int existingItemCount;
    /**
     * Undo snackbar from the most recent swipe; hideSnackBar dismisses it and clears the
     * reference.
     */
    Snackbar snackbar;
    /**
     * Last selection count received in an ENTITY_SELECTED broadcast.
     */
    int counts;
    /**
     * Label whose elements are read in onCreateView and written in onPause.
     */
    private int tagId;
    private AddToLabelFragment thisFragment;

    // 0: all items, 2: actions, 3: toggles
    int listType;

    /**
     * Returns a bare instance; the caller must set the title, list type and tag id before the view
     * is created, because onCreateView reads all three.
     */
    public static AddToLabelFragment newInstance() {
        return new AddToLabelFragment();
    }

    /**
     * Lazily created once per fragment. It needs mContext, so it must not be called before
     * onAttach. Its expiry callback shows the trial-expired alert through displayProFeatureAlert.
     */
    final ProFeatureUtils getProFeatureUtils() {
        if (mProFeatureUtil == null) {
            mProFeatureUtil = ProFeatureUtils.getInstance(mContext,
                    new ProFeatureUtils.InfoAlert() {
                        @Override
                        public void showExpiryMessage() {
                            displayProFeatureAlert(getString(R.string.label_trial_expired), Utils.getTrialExpireMessage(mContext));
                        }
                    });
        }
        return mProFeatureUtil;
    }

    /**
     * Shows an OK/Cancel alert whose positive button opens the pro product list; a
     * NoPermissionException from the dialog helper is only logged.
     */
    @Override
    public void displayProFeatureAlert(String title, String message) {
        try {
            AlertDialogUtil.showOkCancelAlert(mContext,
                    title,
                    message,
                    mContext.getString(R.string.check_pro_feature), mContext.getString(R.string.later_label),
                    false, false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Keeping the returned adapter lets onActivityResult refresh the
                            // product list after a purchase completes.
                            mProProductAdapter = Utils.showProProducts(mContext, bp);
                        }
                    });
        }
        catch (NoPermissionException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Shows the progress bar, then checks every 500 ms, starting immediately, whether the
     * background action load has finished, and fills the adapter on the first check that finds it
     * done.
     */
    private void loadActionList() {
        // If the host is not a BaseActivity the cast fails, and loading goes on without a progress
        // bar.
        try {
            ((BaseActivity) mContext).showProgressBar();
        } catch (Exception e) {

        }
        myTimer = new Timer();
        // With a 500 ms period, a load that takes 1.2 s is seen as finished on the check at 1.5 s,
        // so the list appears up to half a second after the data is ready.
        myTimer.scheduleAtFixedRate(new TimerTask() {

            // Captures the TimerTask itself, because inside the posted Runnable "this" refers to
            // the Runnable, and the task must cancel itself once it is done.
            TimerTask thisTask = this;

            @Override
            public void run() {

                // post a runnable to the handler
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Any exception thrown during a check is swallowed, and the same check
                        // runs again on the next tick.
                        try {
                            // Until the load reports FINISHED this does nothing, which leaves the
                            // task scheduled for the next tick.
                            if (EntityProviderUtil.loadActionEntities.getStatus().equals(AsyncTask.Status.FINISHED)) {
                                if (EntityProviderUtil.actionEntities != null && EntityProviderUtil.actionEntities.size() != 0) {
                                    filterEnabled = true;
                                    mAdapter.addObjectList(EntityProviderUtil.actionEntities);
                                    // Rebuilds entities from the label's stored elements; those
                                    // that are actions by both type and Utils.isActionEntity are
                                    // marked as selected under their unique identifier, so items
                                    // already on the label appear chosen.
                                    List<BaseEntity> entityList = Utils.getTagEntities(mContext, tagElementEntities, tagElementEntities.size());
                                    for (BaseEntity baseEntity : entityList) {
                                        if (baseEntity.getType().equals(TypeEnum.ACTION) && Utils.isActionEntity(baseEntity)) {
                                            mAdapter.addToSelectedGroup(baseEntity.getUniqueIdentifier(), baseEntity);

                                        }
                                    }
                                    mRecyclerView.setAdapter(mAdapter);
                                    mAdapter.notifyDataSetChanged();

                                    emptyListView.setVisibility(View.GONE);
                                } else {
                                    emptyListView.setVisibility(View.VISIBLE);
                                }
                                ((BaseActivity) mContext).hideProgressBar();
                                // Cancels only this polling task after the first finished check,
                                // whether or not the list was empty; the Timer itself stays alive
                                // until onDestroy.
                                thisTask.cancel();
                            }
                        } catch (Exception e) {

                        }

                    }
                });
            }

        }, 0, 500);
    }

    /**
     * Follows the same polling pattern as loadActionList, but waits for the toggle load and fills
     * the adapter with the toggle entities.
     */
    private void loadTogglesList() {
        try {
            ((BaseActivity) mContext).showProgressBar();
        } catch (Exception e) {

        }
        myTimer = new Timer();
        myTimer.scheduleAtFixedRate(new TimerTask() {

            TimerTask thisTask = this;

            @Override
            public void run() {

                // post a runnable to the handler
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (EntityProviderUtil.loadToggleEntities.getStatus().equals(AsyncTask.Status.FINISHED)) {
                                if (EntityProviderUtil.toggleEntities != null && EntityProviderUtil.toggleEntities.size() != 0) {
                                    filterEnabled = true;
                                    mAdapter.addObjectList(EntityProviderUtil.toggleEntities);
                                    List<BaseEntity> entityList = Utils.getTagEntities(mContext, tagElementEntities, tagElementEntities.size());
                                    for (BaseEntity baseEntity : entityList) {
                                        // Unlike the action list, pre-selection here checks only
                                        // that the stored entity's type is ACTION.
                                        if (baseEntity.getType().equals(TypeEnum.ACTION)) {
                                            mAdapter.addToSelectedGroup(baseEntity.getUniqueIdentifier(), baseEntity);

                                        }
                                    }
                                    mRecyclerView.setAdapter(mAdapter);
                                    mAdapter.notifyDataSetChanged();

                                    emptyListView.setVisibility(View.GONE);
                                } else {
                                    emptyListView.setVisibility(View.VISIBLE);
                                }
                                ((BaseActivity) mContext).hideProgressBar();
                                thisTask.cancel();
                            }
                        } catch (Exception e) {

                        }

                    }
                });
            }

        }, 0, 500);
    }

    /**
     * Schedules two independent polling tasks on the same Timer, one for apps and one for
     * contacts; each one adds its list and cancels itself when its own load finishes, in whichever
     * order they complete.
     */
    private void loadAllEntities() {
        try {
            ((BaseActivity) mContext).showProgressBar();
        } catch (Exception e) {

        }
        myTimer = new Timer();
        myTimer.scheduleAtFixedRate(new TimerTask() {

            TimerTask thisTask = this;

            @Override
            public void run() {

                // post a runnable to the handler
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (EntityProviderUtil.loadApps.getStatus().equals(AsyncTask.Status.FINISHED)) {
                                // The apps branch adds entries without setting filterEnabled, so
                                // searching becomes possible only after contacts arrive.
                                if (EntityProviderUtil.apps != null && EntityProviderUtil.apps.size() != 0) {
                                    mAdapter.addObjectList(EntityProviderUtil.apps);
                                    mAdapter.notifyDataSetChanged();
                                    emptyListView.setVisibility(View.GONE);
                                } else {
                                    emptyListView.setVisibility(View.VISIBLE);
                                }
                                thisTask.cancel();
                            }
                        } catch (Exception e) {

                        }

                    }
                });
            }

        }, 0, 500);

        // Shares myTimer with the apps task, so the single cancel in onDestroy stops both tasks if
        // either is still polling.
        myTimer.scheduleAtFixedRate(new TimerTask() {

            TimerTask thisTask = this;

            @Override
            public void run() {

                // post a runnable to the handler
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (EntityProviderUtil.loadContacts.getStatus().equals(AsyncTask.Status.FINISHED)) {
                                if (EntityProviderUtil.contacts != null && EntityProviderUtil.contacts.size() != 0) {
                                    // When the contact list is null or empty, filterEnabled stays
                                    // false, and the filterList call below does nothing.
                                    filterEnabled = true;
                                    mAdapter.addObjectList(EntityProviderUtil.contacts);
                                    mAdapter.notifyDataSetChanged();
                                }
                                // With filtering enabled, an empty query hides the list and shows
                                // the empty view with its search hint, so the combined list only
                                // appears once the user types a query.
                                filterList("");
                                thisTask.cancel();
                            }
                        } catch (Exception e) {

                        }

                    }
                });
            }

        }, 0, 500);
    }

    public int getTagId() {
        return tagId;
    }

    /**
     * Must be set before onCreateView, which loads this label's elements, and before onPause,
     * which writes to it.
     */
    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    /**
     * Relies on onAttach having already set mContext and viewType. The adapter receives the column
     * count computed in onAttach; in grid view, the lines below then reassign mColumn, which
     * setUpRecyclerView uses later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        // The pro feature utilities act as the billing callback handler.
        bp = new BillingProcessor(mContext, Utils.getLicenseKey(), Utils.getMerchantId(), getProFeatureUtils());
        mAdapter = new AddToLabelAdapter(mColumn, this, bp);
        if (viewType.equals(getResources().getString(R.string.view_type_grid))) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mColumn = getResources().getInteger(R.integer.grid_view_column);
            } else {
                mColumn = getResources().getInteger(R.integer.grid_view_landscape_large_column);
            }
        }
    }

    /**
     * Entities the adapter currently marks as selected; onPause persists exactly this list.
     */
    public List<BaseEntity> getSelectedGroup() {
        return mAdapter.getSelectedGroup();
    }

    /**
     * Any position that the adapter reports as an ad takes the whole row. For example, with 3
     * spans and ad indices {4}, position 4 spans 3 and sits alone on its row, while every other
     * item takes 1 span.
     */
    private void setUpRecyclerView(final int spanCount) {
        mLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if (mAdapter.getAdIndices() != null && mAdapter.getAdIndices().contains(i)) {
                    return spanCount;
                } else {
                    return 1;
                }
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Clearing the reference makes a repeated call do nothing.
     */
    public void hideSnackBar() {
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    public void setmProProductAdapter(ProProductAdapter mProProductAdapter) {
        this.mProProductAdapter = mProProductAdapter;
    }

    /**
     * handleActivityResult returns true when the billing processor consumed the result; the
     * product list is then redrawn. This relies on mProProductAdapter having been set when the
     * product list was opened.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
        else {
            mProProductAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the billing processor created in onCreate, and stops the list's polls.
        if (bp != null) bp.release();
        if (myTimer != null) myTimer.cancel();
    }

    /**
     * Binds the description and empty-list views, loads the label's current elements, attaches the
     * swipe handling, starts the loader for the list type, and configures the grid.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_category, container, false);

        descriptionView = (LinearLayout) view.findViewById(R.id.description_panel);
        descriptionView.setVisibility(View.VISIBLE);
        descriptionTextView = (TextView) descriptionView.findViewById(R.id.description);
        // For list types 0, 2 and 3 the switch below replaces this text, so the appended title
        // stays only for other list types.
        descriptionTextView.append(" \"" + title + "\"");

        // The label's stored elements feed both the pre-selection in the loaders and the
        // remaining-space count.
        tagElementEntities = DBUtil.getTagElements(getTagId());
        existingItemCount = tagElementEntities.size();
        // Remaining space counts against 9 slots: with 4 elements already stored, the adapter is
        // told 5.
        mAdapter.setRemainingSpace(9 - existingItemCount);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.card_list);

        ItemTouchHelper.Callback itemTouchHelperCallBackForSwipeDismiss = Utils.getItemTouchHelperCallBackForSwipeDismiss(mContext, new SwipeExcludeInterface() {
            @Override
            public void excludeOnSwipe(final int position) {
                // The entity is read before removal so it can be excluded, named in the snackbar,
                // and restored.
                final BaseEntity baseEntity = mAdapter.getItem(position);
                // The returned index is the entity's position in the adapter's full element list,
                // while position is its place in the displayed list; restoreEntity needs both to
                // put it back in each list.
                final int removeFromPosition = mAdapter.removeFromPosition(position);
                mAdapter.notifyItemRemoved(position);
                // Shifts the ad positions after the removed row up by one so they still match the
                // ads.
                mAdapter.decrementAdIndices(position);
                // With the pro feature the exclusion is stored at once. Otherwise an explanatory
                // dialog appears, and both of its buttons restore the item, so the swipe removes
                // nothing persistent.
                if (getProFeatureUtils().isExcludeFromAnyWhere()) {
                    DBUtil.insertExcludeItem(baseEntity);
                } else {
                    try {
                        AlertDialogUtil.showOkCancelAlert(mContext,
                                mContext.getString(R.string.title_pro_feature),
                                mContext.getString(R.string.message_swipe_and_hide_profeature)+"\n" +
                                mContext.getString(R.string.label_go_pro_concat),
                                mContext.getString(R.string.check_pro_feature), mContext.getString(R.string.later_label),
                                false, false,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mProProductAdapter = Utils.showProProducts(mContext, bp);
                                        restoreEntity(position, removeFromPosition, baseEntity);
                                        // The item is back, so the snackbar's undo has nothing left to restore.
                                        hideSnackBar();

                                    }
                                }
                                ,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        restoreEntity(position, removeFromPosition, baseEntity);
                                        hideSnackBar();
                                    }
                                });
                    } catch (NoPermissionException npe) {
                        npe.printStackTrace();
                    }
                }
                // The snackbar appears in both branches; its undo removes the exclude record for
                // the entity and reinserts it at both saved positions. The YYYY placeholder in the
                // message is replaced by the entity's name.
                snackbar = Utils.showSnackbar(mContext, mRecyclerView, mContext.getString(R.string.desc_exclude_snackbar).replace("YYYY", baseEntity.getName()), Snackbar.LENGTH_LONG, mContext.getString(R.string.label_undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DBUtil.removeExcludeEntity(baseEntity);
                        restoreEntity(position, removeFromPosition, baseEntity);
                    }
                });
                snackbar.show();
            }
        });

        // Any scroll dismisses the snackbar and ends the chance to undo.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                hideSnackBar();
            }
        });

        // Only apps and contacts can be hidden (the exclude list stores no actions or toggles).
        if (listType == 0) new ItemTouchHelper(itemTouchHelperCallBackForSwipeDismiss).attachToRecyclerView(mRecyclerView);

        // These views are bound before the loaders start, because the runnables the loaders post
        // toggle the visibility of emptyListView.
        emptyListView = (LinearLayout) view.findViewById(R.id.emptyListView);
        emptyListIcon = (TextView) view.findViewById(R.id.emptyListIcon);
        emptyListIcon.setTypeface(DrawerApplication.MATERIAL_ICONS);
        emptyListText = (TextView) view.findViewById(R.id.emptyListText);
        emptyListIcon.setText(getString(R.string.mi_search));
        // Starting text for the empty view, later replaced by the NO_RESULT broadcast.
        emptyListText.setText(getString(R.string.no_history) + "\n\n" + getString(R.string.search_example));

        // The list type selects both the loader and the prompt; any other value starts no loader
        // and leaves the list empty.
        switch (listType) {
            case 0:
                loadAllEntities();
                descriptionTextView.setText(getString(R.string.label_start_add) + " \"" + title + "\"");
                break;
            case 2:
                descriptionTextView.setText(getString(R.string.label_action_start_add) + " \"" + title + "\"");
                loadActionList();
                break;
            case 3:
                descriptionTextView.setText(getString(R.string.label_action_start_add) + " \"" + title + "\"");
                loadTogglesList();
                break;
            default:
                break;
        }

        // Card spacing is stored in dp and converted to pixels for the decoration.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(Utils.DPToPixels(mContext,getResources().getInteger(R.integer.card_spacing))));
        // This runs before any loaded data arrives, because the loaders' runnables are posted to
        // the main thread, which is still executing onCreateView.
        setUpRecyclerView(mColumn);
        return view;
    }

    /**
     * Reverses a swipe: ad indices from the position onwards shift down first, and the entity then
     * goes back into the full list at its old index and into the displayed list at its old
     * position.
     */
    final void restoreEntity(int position, int removeFromPosition, BaseEntity baseEntity) {
        mAdapter.incrementAdIndices(position);
        mAdapter.addInAllElements(removeFromPosition, baseEntity);
        mAdapter.addInDisplayedElements(position, baseEntity);
    }

    /**
     * Handles three actions prefixed with the package name: a view type change toggles the layout,
     * NO_RESULT shows the no-result message, and ENTITY_SELECTED updates the prompt with the
     * selection count.
     */
    private BroadcastReceiver createBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Utils.getPackageName(mContext) + ".VIEW_TYPE_CHANGED")) {
                    toggle();
                } else if (intent.getAction().equals(Utils.getPackageName(mContext) + ".NO_RESULT")) {
                    emptyListView.setVisibility(View.VISIBLE);
                    emptyListText.setText(getString(R.string.no_result) + getString(R.string.search_example));
                } else if (intent.getAction().equals(Utils.getPackageName(mContext) + ".ENTITY_SELECTED")) {
                    try {
                        // The count extra defaults to 0. A count of 3 reads as 3 followed by the
                        // "added" label and the quoted title, while 0 restores the starting
                        // prompt; action and toggle lists use their own wording.
                        counts = intent.getIntExtra("com.galtanex.SELECTED_ENTITY_COUNT", 0);
                        if (counts > 0) {
                            if (listType == 2 || listType == 3) {
                                descriptionTextView.setText(counts + " " + getString(R.string.label_action_add_selected) + " \"" + title + "\" ");
                            } else {
                                descriptionTextView.setText(counts + " " + getString(R.string.label_add_selected) + " \"" + title + "\" ");
                            }
                        } else {
                            if (listType == 2 || listType == 3) {
                                descriptionTextView.setText(getString(R.string.label_action_start_add) + " \"" + title + "\"");
                            } else {
                                descriptionTextView.setText(getString(R.string.label_start_add) + " \"" + title + "\"");
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets mContext, reads the stored view type, whose default is list, derives the column count,
     * casts the host to the listener, and registers the receiver. Because the cast comes before
     * registration, a host that does not implement the listener gets a ClassCastException and no
     * receiver is registered.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mContext = getActivity();
            thisFragment = this;
            viewType = DataStoreUtil.getValue(getResources().getString(R.string.view_type), getResources().getString(R.string.view_type_list));
            if (viewType.equals(getResources().getString(R.string.view_type_grid))) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mColumn = getResources().getInteger(R.integer.grid_view_column);
                } else {
                    mColumn = getResources().getInteger(R.integer.grid_view_landscape_large_column);
                }
            } else {
                mColumn = getResources().getInteger(R.integer.list_view_column);
            }
            mListener = (OnFragmentInteractionListener) context;
            mReceiver = createBroadcastReceiver();
            IntentFilter currentIntentFilter = new IntentFilter(Utils.getPackageName(mContext) + ".VIEW_TYPE_CHANGED");
            currentIntentFilter.addAction(Utils.getPackageName(mContext) + ".NO_RESULT");
            currentIntentFilter.addAction(Utils.getPackageName(mContext) + ".SEARCH_QUERY_CHANGED");
            currentIntentFilter.addAction(Utils.getPackageName(mContext) + ".ENTITY_SELECTED");
            // Paired with the unregisterReceiver call in onDetach.
            mContext.registerReceiver(mReceiver, currentIntentFilter);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * When the current column count equals the list value, this switches to the grid count for the
     * orientation; otherwise it switches back to the list count. In both cases it rebuilds the
     * layout manager and stores the new view type, so later screens open in the same mode.
     */
    final void toggle() {
        if (mColumn == getResources().getInteger(R.integer.list_view_column)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mColumn = getResources().getInteger(R.integer.grid_view_column);
            } else {
                mColumn = getResources().getInteger(R.integer.grid_view_landscape_large_column);
            }
            mAdapter.setColumn(mColumn);
            mAdapter.notifyDataSetChanged();
            setUpRecyclerView(mColumn);
            String value = getResources().getString(R.string.view_type_grid);
            DataStoreUtil.putValue(getResources().getString(R.string.view_type), value);
        } else {
            mColumn = getResources().getInteger(R.integer.list_view_column);
            mAdapter.setColumn(mColumn);
            setUpRecyclerView(mColumn);
            mAdapter.notifyDataSetChanged();
            String value = getResources().getString(R.string.view_type_list);
            DataStoreUtil.putValue(getResources().getString(R.string.view_type), value);
        }
    }

    private TextView emptyListIcon;
    TextView emptyListText;
    LinearLayout emptyListView;
    public AlertDialog mAlertDialog;

    /**
     * Unregisters the receiver registered in onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mContext.unregisterReceiver(mReceiver);
        mListener = null;
    }

    /**
     * Runs on every pause, so leaving the screen for any reason commits the selection and finishes
     * the activity.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }

        List<BaseEntity> selectedItems = getSelectedGroup();
        // Sized to the selection but filled only for action and toggle lists, which are the only
        // lists whose array is passed on; for list type 0 the entries stay null.
        String[] jsonItems = new String[getSelectedGroup().size()];
        int inserts = 0;
        // -1 marks that the delete step did not run, as for list type 0.
        int deletes = -1;
        for (int i = 0; i < selectedItems.size(); i++) {
            BaseEntity baseEntity = selectedItems.get(i);

            if (listType == 2 || listType == 3) {
                // Each entry records the action's name and its action item, and the full array
                // goes to deleteUnreferencedTagElements after the loop.
                jsonItems[i] = "{\"action\": \"" + baseEntity.getName() + "\", \"action_item\": \"" + ((ActionEntity) baseEntity).getAction() + "\"}";
            }

            // The analytics label carries the type and the name for action entities, and only the
            // type for all others.
            String label = Utils.isActionEntity(baseEntity) ? "[" + baseEntity.getType().name() + "]" + baseEntity.getName() + " added" : baseEntity.getType().name() + " added";

            DrawerApplication.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Grid Usage")
                    .setAction("Grid Item added")
                    .setLabel(label)
                    .setValue(1)
                    .build());

            // Counts only the calls that return true, so inserts can be smaller than the selection
            // size.
            inserts = DBUtil.insertUpdateTagElement(baseEntity, getTagId()) ? inserts + 1 : inserts;

            // The label list is reread on every iteration. The first iteration converts the label
            // to GROUP_TAG, giving an empty label the default new-label title, so later iterations
            // skip the write.
            GridLabelList labels = DataStoreUtil.getValue("GRID_LABEL_LIST", GridLabelList.class);
            int grid = labels.findByTagId(getTagId());
            GridLabel gl = labels.getLabels().get(grid);
            if (!gl.getType().equals("GROUP_TAG")) {
                gl.setLabel(labels.getLabels().get(grid).getLabel().equals("") ? getString(R.string.new_label_title) : labels.getLabels().get(grid).getLabel());
                labels.getLabels().get(grid).setType("GROUP_TAG");
                DataStoreUtil.putValue("GRID_LABEL_LIST", labels);
            }
        }
        if (listType == 2 || listType == 3) {
            // The returned count feeds the restart test below.
            deletes = DBUtil.deleteUnreferencedTagElements(jsonItems, tagId);
        }
        getActivity().finish();
        // The overlay service restarts only when something was selected or deleted and the
        // database actually changed.
        if ((selectedItems.size() > 0 || deletes > 0) && (deletes != 0 || inserts != 0)) {
            // For list type 0, deletes stays -1, so the second test always passes and any
            // selection restarts the service. For list type 2 with two items selected, zero
            // inserted and zero deleted, the service does not restart.
            Utils.startOverlayModeService(mContext, false, false);
        }
    }

    /**
     * Acts only for list type 0, and only once filterEnabled is set; earlier queries are dropped,
     * apart from being recorded in mSearchString.
     */
    @Override
    public void filterList(String query) {
        if (listType == 0) {
            mSearchString = query;
            if (filterEnabled) {
                if (query.length() > 0) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    emptyListView.setVisibility(View.GONE);
                    emptyListIcon.setText(getString(R.string.mi_search));
                    // A non-empty query shows the list and filters it; onFilterComplete reattaches
                    // the adapter when the results are ready.
                    mAdapter.getFilter().filter(query);
                } else if (query.length() == 0) {
                    // An empty query resets the filter but hides the list behind the empty view.
                    mAdapter.getFilter().filter(query);
                    emptyListView.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onListItemClicked(View v, int position) {
    }

    /**
     * Reattaching the adapter makes the RecyclerView redraw with the filtered results.
     */
    @Override
    public void onFilterComplete() {
        mRecyclerView.setAdapter(mAdapter);
    }


    @Override
    public void onDialogClickListener(int position, BaseEntity baseEntity) {

    }

    @Override
    public void onDialogContactOptionClickListener(int position, BaseEntity baseEntity, String option) {

    }

    @Override
    public void onDialogEmailClickListener(int position, String email) {

    }

    /**
     * Shown in quotes in the description prompt, so it must be set before onCreateView.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public int getListType() {
        return listType;
    }

    /**
     * Must be set before onCreateView: it selects the loader, enables swiping only for type 0, and
     * decides whether onPause builds and deletes the action entries.
     */
    public void setListType(int listType) {
        this.listType = listType;
    }

    /**
     * The host activity must implement this, since onAttach casts the context to it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(BaseEntity baseEntity);
    }
}
