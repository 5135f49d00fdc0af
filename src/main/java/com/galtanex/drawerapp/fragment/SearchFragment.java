/*
 * Runs the search screen, which lists apps and contacts: with an empty query it shows the search
 * history from DBUtil, and with a query it filters the full entity list in mAdapter. Data is
 * loaded by Timer tasks that poll DBUtil.isBusy() every 500 ms and post the real work to the
 * main-thread handler. Broadcasts whose actions are the package name plus a suffix drive
 * refiltering, the list/grid toggle and reloads. onAttach must run first because it sets mContext,
 * viewType and mColumn and registers the receiver, which onDetach unregisters. Swiping a card
 * hides its entity, and the context dialog's choices come back through the CardDialogInterface
 * methods.
 */
package com.galtanex.drawerapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.bumptech.glide.Glide;
import com.galtanex.drawerapp.DrawerApplication;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.activity.BaseActivity;
import com.galtanex.drawerapp.adapter.ContactContextAdapter;
import com.galtanex.drawerapp.adapter.MainAppContactAdapter;
import com.galtanex.drawerapp.adapter.PlainContextAdapter;
import com.galtanex.drawerapp.adapter.ProProductAdapter;
import com.galtanex.drawerapp.controller.LaunchController;
import com.galtanex.drawerapp.entity.AppEntity;
import com.galtanex.drawerapp.entity.BaseEntity;
import com.galtanex.drawerapp.entity.ContactContextItem;
import com.galtanex.drawerapp.entity.ContactEmail;
import com.galtanex.drawerapp.entity.ContactEntity;
import com.galtanex.drawerapp.entity.ContactNumber;
import com.galtanex.drawerapp.entity.PlainContextItem;
import com.galtanex.drawerapp.exception.NoPermissionException;
import com.galtanex.drawerapp.utility.AlertDialogUtil;
import com.galtanex.drawerapp.utility.ConstantUtils;
import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.ProFeatureUtils;
import com.galtanex.drawerapp.utility.SwipeExcludeInterface;
import com.galtanex.drawerapp.utility.Utils;
import com.galtanex.drawerapp.viewManager.CardDialogListener;
import com.galtanex.drawerapp.viewManager.CustomLayoutManager;
import com.galtanex.drawerapp.viewManager.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchFragment extends Fragment implements CardDialogInterface, SearchableFragments {
    /**
     * Stays false until loadAllEntities has put every entity into mAdapter; until then filterList
     * only records the query, so nothing filters an empty adapter.
     */
    boolean filterEnabled = false;
    RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private OnFragmentInteractionListener mListener;
    Context mContext;
    private TextView emptyListIcon;
    /**
     * Created in onCreate on the main thread; the Timer tasks post through it so adapters and
     * views are only touched on that thread.
     */
    Handler handler;
    MainAppContactAdapter mAdapter;
    MainAppContactAdapter mHistoryAdapter;
    /**
     * Either the grid or the list view-type string, read from DataStoreUtil in onAttach and
     * rewritten by toggle; only the grid value triggers the column and padding changes in onCreate
     * and onConfigurationChanged.
     */
    private String viewType;
    private BroadcastReceiver mReceiver;
    /**
     * Span count for the grid layout and both adapters, from the list, portrait-grid or
     * landscape-grid integer resource.
     */
    private int mColumn;
    /**
     * Last query given to filterList, kept so the delayed loads in loadHistoryList and
     * loadAllEntities filter with the text typed before the data was ready.
     */
    String mSearchString = "";
    /**
     * Only one snackbar is kept, so hideSnackBar can dismiss whatever is on screen before a new
     * one is made.
     */
    Snackbar snackbar;
    private ProFeatureUtils mProFeatureUtil;
    ProProductAdapter mProProductAdapter;
    /**
     * The context dialog built in showPopup; onDialogClickListener and onPause dismiss it.
     */
    public AlertDialog mAlertDialog;
    TextView emptyListText;
    LinearLayout emptyListView;
    BillingProcessor bp;

    TextView callButton;
    TextView smsButton;
    TextView searchButton;
    TextView webSearchButton;
    TextView searchStringTV;

    /**
     * True while the history list is shown and false while search results are; the swipe handler
     * and restoreEntity use it to pick the adapter to edit.
     */
    boolean isDisplayingHistory = true;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    /**
     * Creates the ProFeatureUtils instance on first use and reuses it. Its unlock callback
     * refreshes the product list only when a billing processor exists, and a pressed link reopens
     * the pro alert with the privacy-policy title.
     */
    final ProFeatureUtils getProFeatureUtils () {
        if(mProFeatureUtil == null) {
            mProFeatureUtil = ProFeatureUtils.getInstance(mContext, new ProFeatureUtils.onProFeatureUnlockedListener() {
                @Override
                public void OnProFeatureUnlockedListener(String sku) {
                    if (bp == null) {
                        return;
                    }
                    mProProductAdapter.notifyDataSetChanged();
                }

                @Override
                public void OnLinkPressed(String privacyPolicy) {
                    displayProFeatureAlert(getString(R.string.privacy_policy), privacyPolicy);
                }
            });
        }
        return mProFeatureUtil;
    }

    /**
     * Shows an OK/Cancel alert with the pro-feature check and later labels. AlertDialogUtil can
     * throw NoPermissionException, which is only printed, so no alert appears in that case.
     */
    @Override
    public void displayProFeatureAlert(String title, String message) {
        try {
            AlertDialogUtil.showOkCancelAlert(mContext, title, message, mContext.getString(R.string.check_pro_feature), mContext.getString(R.string.later_label),false, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK opens the pro-feature flow. Cancel does nothing.
                    getProFeatureUtils().onCheckBoxClicked(false);
                }
            });
        } catch (NoPermissionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress bar, then polls every 500 ms until DBUtil is idle, loads the history
     * matching mSearchString into mHistoryAdapter, hides the bar and toggles the empty view by the
     * displayed count.
     */
    final void loadHistoryList () {
        try{ ((BaseActivity)mContext).showProgressBar(); }catch(Exception e){}
        // A new Timer is made per call; each task cancels itself after its first successful pass.
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The Timer runs on its own thread, so the database read and view updates are
                // posted to the main handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // While DBUtil is busy this pass does nothing and the next tick 500 ms
                        // later tries again.
                        if (!DBUtil.isBusy()) {
                            mHistoryAdapter.setEntity(DBUtil.getSearchedHistory(mSearchString));
                            try{ ((BaseActivity)mContext).hideProgressBar(); }catch(Exception e){}
                            // A zero displayed count shows the empty view, which holds the
                            // no-history text set in onCreateView or by the receiver.
                            if (mHistoryAdapter.getDisplayedItemCount() != 0) {
                                /* Display History Elements */
                                emptyListView.setVisibility(View.GONE);
                            } else {
                                emptyListView.setVisibility(View.VISIBLE);
                            }
                            // stops the polling task
                            cancel();
                        }
                    }
                });
            }
        }, 0, 500L);
    }

    /**
     * Starts two polling tasks on one Timer: one fills mAdapter with every entity, enables
     * filtering and applies mSearchString; the other fills the history adapter, puts it on screen
     * and picks the empty-state text. Each retries every 500 ms while DBUtil is busy and cancels
     * itself once it has run.
     */
    final void loadAllEntities() {
        try{ ((BaseActivity)mContext).showProgressBar(); }catch(Exception e){}
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!DBUtil.isBusy()) {
                            // Once filterEnabled is set, later filterList calls filter this data
                            // instead of only storing the query.
                            mAdapter.setEntity(DBUtil.getEntities());
                            // With the data in, a query filters it.
                            filterEnabled = true;
                            mAdapter.getFilter().filter(mSearchString);
                            cancel();
                        }
                    }
                });
            }
        }, 0, 500L);
        // The empty-state choice reads mAdapter's item count, so it reflects the full entity list
        // as far as that list has been loaded when this pass runs.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!DBUtil.isBusy()) {
                            mHistoryAdapter.setEntity(DBUtil.getSearchedHistory(mSearchString));
                            try{ ((BaseActivity)mContext).hideProgressBar(); }catch(Exception e){}
                            mRecyclerView.setAdapter(mHistoryAdapter);
                            // A non-empty entity list with no history shows the default empty
                            // view; an empty entity list switches the icon and text to the
                            // no-contacts message.
                            if (mAdapter.getItemCount() != 0) {
                                if (mHistoryAdapter.getDisplayedItemCount() != 0) {
                                    emptyListView.setVisibility(View.GONE);
                                } else {
                                    emptyListView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                emptyListIcon.setText(getString(R.string.no_list_icon));
                                emptyListText.setText(getString(R.string.no_search_contacts));
                                emptyListView.setVisibility(View.VISIBLE);
                            }
                            cancel();
                        }
                    }
                });
            }
        }, 0, 500L);
    }

    /**
     * Builds both adapters with the messaging-app preference, default 1. mColumn was set in
     * onAttach; the grid branch sets it again from the current orientation before the history
     * adapter is made.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        // mAdapter takes the column count set in onAttach, before the grid recalculation below.
        mAdapter = new MainAppContactAdapter(mColumn, this);
        mAdapter.setMessagingApp(DataStoreUtil.getValue(getString(R.string.pref_messaging), 1));
        if(viewType.equals(getResources().getString(R.string.view_type_grid))){
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mColumn = getResources().getInteger(R.integer.grid_view_column);
            } else {
                mColumn = getResources().getInteger(R.integer.grid_view_landscape_large_column);
            }
        }
        mHistoryAdapter = new MainAppContactAdapter(mColumn, this);
        mHistoryAdapter.setMessagingApp(DataStoreUtil.getValue(getString(R.string.pref_messaging), 1));
    }

    /**
     * Installs a fresh grid manager with the given span count. Positions that are a multiple of
     * column take the full row; the rest take one span. For column 3, positions 0, 3 and 6 each
     * fill a row, while 1 and 2 share the next row with 4 going to a third.
     */
    private void setUpRecyclerView(final int column) {
        mLayoutManager = new GridLayoutManager(getActivity(), column);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With column 1 every item spans 1, so the list layout needs no special case.
                return (position%column == 0 ? column : 1);
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Inflates the card layout, wires swipe-to-hide and the scroll listener to the pro button,
     * looks up the empty-state and action views, sets icon fonts, starts loading, then adds
     * spacing and the layout manager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_card_category,
                container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.card_list);
        // The Utils callback reports the adapter position of each swiped card.
        ItemTouchHelper.Callback callback = Utils.getItemTouchHelperCallBackForSwipeDismiss(mContext, new SwipeExcludeInterface() {
            @Override
            public void excludeOnSwipe(final int position) {
                // The swiped item leaves the list on screen. With the pro feature it is hidden
                // everywhere and the snackbar's undo brings it back; without it, it returns at once
                // and the pro alert shows. All elements are matched by entity and displayed
                // elements by position.
                final MainAppContactAdapter adapter = isDisplayingHistory ? mHistoryAdapter : mAdapter;
                // The entity is read before it is removed, because the position then points at the
                // next element.
                final BaseEntity entity = adapter.getItem(position);
                // The index in the full element list is kept so restoreEntity can put the entity
                // back at the same place.
                final int allPosition = adapter.removeFromAllElements(entity);
                adapter.removeFromDisplayedElements(position);
                // Without the pro feature the removal is undone at once and the pro alert explains
                // why; the trial-expired callback shows a separate alert.
                if (!ProFeatureUtils.getInstance(mContext, new ProFeatureUtils.InfoAlert() {
                    @Override
                    public void showExpiryMessage() {
                        displayProFeatureAlert(getString(R.string.label_trial_expired), Utils.getTrialExpireMessage(mContext));
                    }
                }).isExcludeFromAnyWhere()) {
                    restoreEntity(position, allPosition, entity);
                    displayProFeatureAlert(getString(R.string.title_pro_feature),
                            getString(R.string.message_swipe_and_hide_profeature) + "\n" + getString(R.string.label_go_pro_concat));
                    return;
                }
                // The exclusion is stored in the database, so the entity stays hidden after
                // reloads until undo removes it.
                DBUtil.insertExcludeItem(entity);
                // Dismissing the previous snackbar first keeps only one undo offer active.
                hideSnackBar();
                // The YYYY marker in the message text is replaced with the entity name.
                snackbar = Utils.showSnackbar(mContext, mRecyclerView,
                        getString(R.string.desc_exclude_snackbar).replace("YYYY", entity.getName()),
                        Snackbar.LENGTH_LONG, getString(R.string.label_undo), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Undo deletes the exclusion row and puts the entity back at both
                                // saved indices.
                                DBUtil.removeExcludeEntity(entity);
                                restoreEntity(position, allPosition, entity);
                            }
                        });
                snackbar.show();
            }
        });

        // Scrolling up shows the pro button and scrolling down hides it; a zero vertical delta
        // changes nothing.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy<0) {
                    FloatingActionButton toolbarCreatePro = (FloatingActionButton) getActivity().findViewById(R.id.startProButton);
                    toolbarCreatePro.show();
                } else if (dy>0) {
                    FloatingActionButton toolbarCreatePro = (FloatingActionButton) getActivity().findViewById(R.id.startProButton);
                    toolbarCreatePro.hide();
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Attaching the touch helper is what makes the swipe callback above fire.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        emptyListView = (LinearLayout) rootView.findViewById(R.id.emptyListView);
        emptyListIcon = (TextView) rootView.findViewById(R.id.emptyListIcon);
        emptyListIcon.setTypeface(DrawerApplication.MATERIAL_ICONS);
        emptyListText = (TextView) rootView.findViewById(R.id.emptyListText);
        searchStringTV = (TextView) rootView.findViewById(R.id.searchString);
        callButton = (TextView) rootView.findViewById(R.id.callButton);
        smsButton = (TextView) rootView.findViewById(R.id.smsButton);
        searchButton = (TextView) rootView.findViewById(R.id.searchButton);
        webSearchButton = (TextView) rootView.findViewById(R.id.webSearchButton);
        callButton.setTypeface(DrawerApplication.MATERIAL_ICONS);
        smsButton.setTypeface(DrawerApplication.MATERIAL_ICONS);
        searchButton.setTypeface(DrawerApplication.MATERIAL_ICONS);
        webSearchButton.setTypeface(DrawerApplication.FONT_AWESOME);
        emptyListIcon.setText(getString(R.string.mi_search));
        // Initial empty-state text for the history view; loadAllEntities may replace it with the
        // no-contacts message.
        emptyListText.setText(getString(R.string.no_history) + "\n\n" + getString(R.string.search_example));
        // Loading starts before the layout manager is set; the Timer posts its results later on
        // the main thread.
        loadAllEntities();
        int margin = getResources().getInteger(R.integer.card_spacing);
        // card_spacing is read as dp and converted to pixels for the item decoration.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(Utils.DPToPixels(mContext, margin)));
        // mColumn comes from onAttach or onCreate, so the first layout matches the saved view type
        // and orientation.
        setUpRecyclerView(mColumn);
        return rootView;
    }

    /**
     * Purchase results go to the billing processor first; only if it is absent or does not handle
     * the request code does the default handling run, and a handled result refreshes the product
     * list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (bp == null || !bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
        else if (mProProductAdapter != null)
            mProProductAdapter.notifyDataSetChanged();
    }

    /**
     * Reverses a swipe removal in the adapter chosen by isDisplayingHistory, so that flag must not
     * have changed since the removal. Ad indices are incremented from the position before the
     * entity is reinserted into the full list at allPosition and the displayed list at position.
     */
    final void restoreEntity(int position, int allPosition, BaseEntity entity){
        if (isDisplayingHistory) {
            mHistoryAdapter.incrementAdIndices(position);
            mHistoryAdapter.addInAllElements(allPosition, entity);
            mHistoryAdapter.addInDisplayedElements(position, entity);
        } else {
            mAdapter.incrementAdIndices(position);
            mAdapter.addInAllElements(allPosition, entity);
            mAdapter.addInDisplayedElements(position, entity);
        }
    }

    /**
     * Builds the receiver that onAttach registers for six actions, each made of the package name
     * plus a suffix.
     */
    private BroadcastReceiver createBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                String packageName = Utils.getPackageName(mContext);
                // A view-type change resets the empty text to the history message and flips
                // between list and grid.
                if ((packageName + ".VIEW_TYPE_CHANGED").equals(action)) {
                    emptyListText.setText(getString(R.string.no_history));
                    toggle();
                } else if ((packageName + ".DATA_SET_CHANGED").equals(action)) {
                    // The SearchView in the activity holds the current query; concatenating with
                    // "" turns its CharSequence into a String for the filter.
                    mAdapter.getFilter().filter("" + ((SearchView) getActivity().findViewById(R.id.search)).getQuery());
                    mRecyclerView.setAdapter(mAdapter);
                } else if ((packageName + ".NO_RESULT").equals(action)) {
                    hideSnackBar();
                    // The nothing-found snackbar shows only when the option is on, defaulting to
                    // true, and the activity window has focus; it stays until dismissed, and its
                    // action has an empty listener.
                    if (DataStoreUtil.getValue(getString(R.string.option_nothing_found), true) && getActivity().hasWindowFocus()) {
                        snackbar = Snackbar.make(mRecyclerView,
                                getString(R.string.nothing_found),
                                Snackbar.LENGTH_INDEFINITE);
                        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.nothing_found_snack_bar_color));
                        snackbar.setAction(getString(R.string.datasharing_agree_label), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        snackbar.show();
                    }
                } else if ((packageName + ".SEARCH_QUERY_CHANGED").equals(action)) {
                    // A query change goes through filterList, which also decides between history
                    // and search results.
                    filterList("" + ((SearchView) getActivity().findViewById(R.id.search)).getQuery());
                } else if ((packageName + ".LIST_MODIFIED").equals(action)) {
                    // The list is refiltered with the current query; when that query is empty, a
                    // new history adapter is built and reloaded so it shows the changed history.
                    if(mAdapter != null) {
                        try {
                            mAdapter.getFilter().filter("" + ((SearchView) getActivity().findViewById(R.id.search)).getQuery());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (mHistoryAdapter != null && ((SearchView) getActivity().findViewById(R.id.search)).getQuery().length() == 0) {
                                mHistoryAdapter = new MainAppContactAdapter(mColumn, SearchFragment.this);
                                mHistoryAdapter.setMessagingApp(DataStoreUtil.getValue(getString(R.string.pref_messaging), 1));
                                loadHistoryList();
                                mRecyclerView.setAdapter(mHistoryAdapter);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if ((packageName + ".DB_MODIFIED").equals(action)) {
                    // A database change reloads everything only when refreshDB is stored as false;
                    // a missing key counts as true, so no reload happens.
                    SharedPreferences sharedPrefs = getActivity().getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
                    if(!sharedPrefs.getBoolean("refreshDB", true)) {
                        loadAllEntities();
                    }
                }
            }
        };
    }

    /**
     * Acts only in grid mode: it sets the top padding from the toolbar height, picks the column
     * count for the new orientation, pushes it to both adapters and rebuilds the layout manager.
     * With a 56 px toolbar, portrait padding is 56*9/5 = 100 px in integer arithmetic and
     * landscape padding is 112 px.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(viewType.equals(getResources().getString(R.string.view_type_grid))) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                int screenPadding = Utils.getToolbarHeight(mContext)*9/5;
                mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), screenPadding, mRecyclerView.getPaddingRight(), mRecyclerView.getPaddingBottom());
                mColumn = getResources().getInteger(R.integer.grid_view_column);
                mAdapter.setColumn(mColumn);
                mHistoryAdapter.setColumn(mColumn);
                mAdapter.notifyDataSetChanged();
                mHistoryAdapter.notifyDataSetChanged();
                setUpRecyclerView(mColumn);
            } else {
                int screenPadding = Utils.getToolbarHeight(mContext)*2;
                mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), screenPadding, mRecyclerView.getPaddingRight(), mRecyclerView.getPaddingBottom());
                mColumn = getResources().getInteger(R.integer.grid_view_landscape_large_column);
                mAdapter.setColumn(mColumn);
                mHistoryAdapter.setColumn(mColumn);
                mAdapter.notifyDataSetChanged();
                mHistoryAdapter.notifyDataSetChanged();
                setUpRecyclerView(mColumn);
            }
        }
    }

    /**
     * Reads the saved view type (default list) and picks mColumn for it and the current
     * orientation. The listener cast comes before the receiver is made, so a host without the
     * interface gets a ClassCastException with a clear message and no receiver is registered.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // mContext is the hosting activity; later casts to BaseActivity and the receiver
            // registration go through it.
            mContext = getActivity();
            viewType = DataStoreUtil.getValue(getResources().getString(R.string.view_type), getResources().getString(R.string.view_type_list));
            if(viewType.equals(getResources().getString(R.string.view_type_grid))){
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
            IntentFilter filter = new IntentFilter(Utils.getPackageName(mContext) + ".VIEW_TYPE_CHANGED");
            filter.addAction(Utils.getPackageName(mContext) + ".DATA_SET_CHANGED");
            filter.addAction(Utils.getPackageName(mContext) + ".NO_RESULT");
            filter.addAction(Utils.getPackageName(mContext) + ".SEARCH_QUERY_CHANGED");
            filter.addAction(Utils.getPackageName(mContext) + ".LIST_MODIFIED");
            filter.addAction(Utils.getPackageName(mContext) + ".DB_MODIFIED");
            // The registration here is paired with unregisterReceiver in onDetach.
            mContext.registerReceiver(mReceiver, filter);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Switches to grid if mColumn equals the list column count, otherwise to list. It updates both
     * adapters and the layout manager, then stores the new view type so onAttach restores it next
     * time.
     */
    final void toggle() {
        // The branch is chosen by column count, not viewType, so it follows what is actually
        // displayed.
        if (mColumn == getResources().getInteger(R.integer.list_view_column)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mColumn = getResources().getInteger(R.integer.grid_view_column);
            } else {
                mColumn = getResources().getInteger(R.integer.grid_view_landscape_large_column);
            }
            mAdapter.setColumn(mColumn);
            mHistoryAdapter.setColumn(mColumn);
            mAdapter.notifyDataSetChanged();
            mHistoryAdapter.notifyDataSetChanged();
            setUpRecyclerView(mColumn);
            String mode = getResources().getString(R.string.view_type_grid);
            viewType = mode;
            DataStoreUtil.putValue(getResources().getString(R.string.view_type), mode);
        } else {
            mColumn = getResources().getInteger(R.integer.list_view_column);
            mHistoryAdapter.setColumn(mColumn);
            mAdapter.setColumn(mColumn);
            setUpRecyclerView(mColumn);
            mHistoryAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetChanged();
            String mode = getResources().getString(R.string.view_type_list);
            viewType = mode;
            DataStoreUtil.putValue(getResources().getString(R.string.view_type), mode);
        }
    }

    /**
     * Releases the billing processor if one exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bp != null)
            bp.release();

    }

    /**
     * Unregisters the receiver from onAttach and drops the listener, so onListItemClicked does
     * nothing afterwards.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mContext.unregisterReceiver(mReceiver);
        mListener = null;
    }

    /**
     * The entity is cast to ContactEntity for dial, text and WhatsApp; any other option does
     * nothing here.
     */
    @Override
    public void onDialogContactOptionClickListener(int option, BaseEntity entity, String number) {
        switch (option){
            case ConstantUtils.DIAL: {
                // call
                LaunchController.dialContact(mContext, (ContactEntity)entity, number);
                break;
            }
            case ConstantUtils.SMS: {
                // text
                LaunchController.textContact(mContext, (ContactEntity)entity, number);
                break;
            }
            case ConstantUtils.WHATSAPP: {
                // WhatsApp
                LaunchController.whatsappContact(mContext, (ContactEntity)entity, number);
                break;
            }
        }
    }

    /**
     * Opens a mailto chooser for the address with empty subject and body.
     */
    @Override
    public void onDialogEmailClickListener(int option, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", email, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(intent,
                mContext.getString(R.string.label_send_email)));
    }

    /**
     * Handles one dialog option for an app or contact, then dismisses mAlertDialog, so it expects
     * showPopup to have created that dialog.
     */
    @Override
    public void onDialogClickListener(int option, BaseEntity entity) {
        switch (option){
            case ConstantUtils.LAUNCH: {
                // launch
                mListener.onFragmentInteraction(entity);
                break;
            }
            case ConstantUtils.DETAIL: {
                // app info / open contact
                if (Utils.isAppEntity(entity)) {
                    // For an app, details opens the system app-info screen; for a contact, the
                    // entity goes to the listener. Both record the entity in history first.
                    DBUtil.insertUpdateHistory((AppEntity) entity);
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package",
                            ((AppEntity) entity).getPackageName(), null));
                    mContext.startActivity(intent);
                } else {
                    DBUtil.insertUpdateHistory((ContactEntity) entity);
                    mListener.onFragmentInteraction(entity);
                }
                break;
            }
            case ConstantUtils.ADD_TO_HOME: {
                // add to home screen
                if (Utils.isAppEntity(entity)) {
                    // The shortcut wraps the app's launcher intent, name and icon in the
                    // INSTALL_SHORTCUT broadcast sent below.
                    Intent shortcutIntent = mContext.getPackageManager().getLaunchIntentForPackage(((AppEntity) entity).getPackageName());
                    shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    Intent intent = new Intent();
                    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, entity.getName());
                    try {
                        // The icon may be any drawable (adaptive, vector), so it is drawn into a bitmap.
                        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, Utils.toBitmap(mContext.getPackageManager().getApplicationIcon(((AppEntity) entity).getPackageName())));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    mContext.sendBroadcast(intent);
                } else {
                    Intent contactIntent = new Intent(Intent.ACTION_VIEW);
                    // A contact shortcut opens the contact's ContactsContract URI built from its
                    // id.
                    contactIntent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(((ContactEntity) entity).get_id())));
                    Intent intent = new Intent();
                    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, contactIntent);
                    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, entity.getName());
                    if(((ContactEntity) entity).getPhotoThumb() != null) {
                        Bitmap icon = new BitmapDrawable(Utils.getPhotoStream(((ContactEntity) entity).getPhotoThumb(), mContext)).getBitmap();
                        // The contact photo is scaled to 120 by 120 pixels for the shortcut icon,
                        // then the full-size bitmap is recycled.
                        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createScaledBitmap(icon, 120, 120, false));
                        icon.recycle();
                    } else {
                        // Contacts without a photo get the default contact picture.
                        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, ((BitmapDrawable)getResources().getDrawable(R.drawable.ic_contact_picture)).getBitmap());
                    }
                    intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    mContext.sendBroadcast(intent);
                }
                break;
            }
            // Only app entities should reach this option, since the entity is cast to AppEntity.
            case ConstantUtils.PLAYSTORE: {
                // open in Play Store
                Utils.launchAppOnStore(mContext, ((AppEntity) entity).getPackageName());
                break;
            }
        }
        mAlertDialog.dismiss();
    }

    /**
     * The hosting activity must implement this; onAttach enforces it, and launches or contact
     * opens go through it.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(BaseEntity entity);
    }

    /**
     * Records the app in history, then starts its launcher intent in a new task because it starts
     * from the stored context.
     */
    public void launchApp(AppEntity entity) {
        DBUtil.insertUpdateHistory(entity);
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(entity.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Builds and shows the context dialog for an entity. Contacts get one row per number and email
     * plus add-to-home and open-contact rows; apps get launch, add-to-home, Play Store and
     * app-info rows. Each row's click returns here through the callback.
     */
    public void showPopup(BaseEntity entity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final CardDialogInterface fragment = this;
        // The card adapters call back through a CardDialogListener; it hands each option to this
        // fragment's own handlers.
        CardDialogListener callBack = new CardDialogListener() {
            @Override
            public void onDialogClickListener(int option, BaseEntity entity) {
                fragment.onDialogClickListener(option, entity);
            }

            @Override
            public void onDialogContactOptionClickListener(int option, BaseEntity entity, String value) {
                fragment.onDialogContactOptionClickListener(option, entity, value);
            }

            @Override
            public void onDialogEmailClickListener(BaseEntity entity, String email) {
                // Email rows pass a fixed option of 10, since the email handler ignores everything
                // but the address.
                fragment.onDialogEmailClickListener(10, email);
            }
        };
        if (!Utils.isAppEntity(entity)){
            View view = LayoutInflater.from(mContext).inflate(R.layout.context, null);

            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.context_view);
            List<ContactContextItem> contextItems = new ArrayList<ContactContextItem>();
            ContactEntity contactEntity = (ContactEntity) entity;
            List<ContactNumber> numbers = contactEntity.getContactNumbers();
            view.findViewById(R.id.checkboxElement);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            // Each number gives one row with action DIAL, or WHATSAPP when the number is marked as
            // a WhatsApp number; null or empty lists add nothing.
            if (numbers != null && numbers.size() > 0){
                for(ContactNumber number : numbers){
                    String contactNumber = number.getContactNumber();
                    // call, or WhatsApp when the number has it
                    int actionId = ConstantUtils.DIAL;
                    if (number.isWhatsappNumber()){
                        actionId = ConstantUtils.WHATSAPP;
                    }
                    contextItems.add(new ContactContextItem(actionId, contactNumber, mContext.getString(R.string.fa_whatsapp), mContext.getString(R.string.mi_dial), mContext.getString(R.string.mi_text), Utils.getPhoneType(number, mContext)));
                }
            }
            List<ContactEmail> emails = contactEntity.getContactEmails();
            if (emails != null && emails.size() > 0) {
                for(ContactEmail email : emails){
                    contextItems.add(new ContactContextItem(ConstantUtils.EMAIL, email.getEmail(), mContext.getString(R.string.mi_email), Utils.getEmailType(email, mContext)));
                }
            }
            // These two rows are always last, so a contact with no numbers or emails still has a
            // two-row menu.
            contextItems.add(new ContactContextItem(ConstantUtils.ADD_TO_HOME, mContext.getString(R.string.add_to_home_label), mContext.getString(R.string.mi_home), ""));
            contextItems.add(new ContactContextItem(ConstantUtils.DETAIL, mContext.getString(R.string.label_open_contact), mContext.getString(R.string.mi_info), ""));
            CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            ImageView imageView = (ImageView) view.findViewById(R.id.title_pic);
            Utils.setContextContactImage(contactEntity, imageView, mContext);
            TextView title = (TextView) view.findViewById(R.id.title);
            float scale = mContext.getResources().getDisplayMetrics().density;
            // Converts 5 dp to pixels with rounding; at density 2.75 this is (int)(13.75 + 0.5) =
            // 14 px.
            int padding = (int) (5 * scale + 0.5f);
            title.setPadding(padding,padding,0,padding);
            title.setText(entity.getName());
            int[] attrs = new int[]{R.attr.menu_section_text};
            // The title style comes from the theme attribute, falling back to
            // MenuSectionTextLight, and the TypedArray is recycled after use.
            TypedArray ta = mContext.obtainStyledAttributes(attrs);
            int itemTextAppearance = ta.getResourceId(0, R.style.MenuSectionTextLight);
            title.setTextAppearance(mContext, itemTextAppearance);
            ta.recycle();
            recyclerView.setAdapter(new ContactContextAdapter(callBack, contextItems, (ContactEntity) entity));
            builder.setView(view).setRecycleOnMeasureEnabled(true);
            mAlertDialog = builder.create();
            mAlertDialog.show();
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.context, null);

            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.context_view);
            List<PlainContextItem> contextItems = new ArrayList<PlainContextItem>();
            // App menu rows in fixed order: launch, add to home, Play Store, app info.
            contextItems.add(new PlainContextItem(ConstantUtils.LAUNCH, mContext.getString(R.string.app_launch_label), mContext.getString(R.string.mi_launch)));
            contextItems.add(new PlainContextItem(ConstantUtils.ADD_TO_HOME, mContext.getString(R.string.add_to_home_label), mContext.getString(R.string.mi_home)));
            contextItems.add(new PlainContextItem(ConstantUtils.PLAYSTORE, mContext.getString(R.string.open_playstore_label), mContext.getString(R.string.mi_play)));
            contextItems.add(new PlainContextItem(ConstantUtils.DETAIL, mContext.getString(R.string.label_app_info), mContext.getString(R.string.mi_info)));
            CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new PlainContextAdapter(callBack, contextItems, entity));
            ImageView imageView = (ImageView) view.findViewById(R.id.title_pic);
            try {
                // The icon loads only when the package declares an icon resource. Glide loads the
                // URI, or an empty string when there is none, with the app drawable as placeholder
                // in that case and a blank drawable otherwise. Errors, such as a missing package,
                // are printed and the dialog shows without an icon.
                if(mContext.getPackageManager().getApplicationInfo(((AppEntity)entity).getPackageName(), 0).icon != 0){
                    Uri imageURI = Utils.getAppImageURI((AppEntity)entity, mContext);
                    Glide.with(mContext)
                            .load(imageURI == null?"":imageURI)
                            .placeholder(imageURI == null ? Utils.getAppImageDrawable((AppEntity)entity, mContext):mContext.getResources().getDrawable(R.drawable.blank))
                            .into(imageView);
                }
            } catch (Exception e) {e.printStackTrace();}
            TextView title = (TextView) view.findViewById(R.id.title);
            float scale = mContext.getResources().getDisplayMetrics().density;
            int padding = (int) (5 * scale + 0.5f);
            title.setPadding(padding,padding,0,padding);
            title.setText(entity.getName());

            int[] attrs = new int[]{R.attr.menu_section_text};
            TypedArray ta = mContext.obtainStyledAttributes(attrs);
            int itemTextAppearance = ta.getResourceId(0, R.style.MenuSectionTextLight);
            title.setTextAppearance(mContext, itemTextAppearance);
            ta.recycle();

            builder.setView(view).setRecycleOnMeasureEnabled(true);
            mAlertDialog = builder.create();
            mAlertDialog.show();
        }
    }

    /**
     * Uses the adapter currently on the recycler, so position indexes whichever list is shown.
     * Clicks do nothing once onDetach has cleared the listener.
     */
    @Override
    public void onListItemClicked(View view, int position) {
        if (mListener != null) {
            if (view.getId() == R.id.app_info) {
                // The app-info button records the app in history before opening its system details
                // screen.
                DBUtil.insertUpdateHistory((AppEntity) ((MainAppContactAdapter) mRecyclerView.getAdapter()).getItem(position));
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package",
                        ((AppEntity) ((MainAppContactAdapter) mRecyclerView.getAdapter()).getItem(position)).getPackageName(), null));
                mContext.startActivity(intent);
            } else if (view.getId() == R.id.app_context_option || view.getId() == R.id.contact_context_option) {
                // The context-option buttons on app and contact cards open the popup; any other
                // view launches the entity through the listener.
                showPopup(((MainAppContactAdapter) mRecyclerView.getAdapter()).getItem(position));
            } else {
                mListener.onFragmentInteraction(((MainAppContactAdapter) mRecyclerView.getAdapter()).getItem(position));
            }
        }
    }

    /**
     * Puts the search-results adapter on screen once a filter pass reports completion.
     */
    @Override
    public void onFilterComplete() {
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Dismisses any open context dialog so it is not left showing while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mAlertDialog != null)
            mAlertDialog.dismiss();
    }

    /**
     * Clears the field after dismissing, so repeated calls do nothing.
     */
    public void hideSnackBar() {
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    /**
     * Routes a query to search results or history.
     */
    @Override
    public void filterList(String query) {
        // The query is stored even before data arrives, so the pending loads apply it.
        mSearchString = query;
        // Before loadAllEntities has data, only the stored query changes.
        if (filterEnabled) {
            hideSnackBar();
            // A non-empty query hides the empty view, resets its icon to search, marks results as
            // shown and filters mAdapter; no adapter is set on the recycler here.
            if (query.length() > 0) {
                emptyListView.setVisibility(View.GONE);
                emptyListIcon.setText(getString(R.string.mi_search));
                isDisplayingHistory = false;
                mAdapter.getFilter().filter(query);
            } else if (query.length() == 0) {
                isDisplayingHistory = true;
                mAdapter.getFilter().filter(query);
                mHistoryAdapter = new MainAppContactAdapter(mColumn, this);
                mHistoryAdapter.setMessagingApp(DataStoreUtil.getValue(getString(R.string.pref_messaging), 1));
                try {
                    loadHistoryList();
                } catch (Exception e){e.printStackTrace();}
                // The new, still-empty history adapter goes on screen at once; loadHistoryList
                // fills it once DBUtil is idle.
                mRecyclerView.setAdapter(mHistoryAdapter);
            }
        }
    }
}
