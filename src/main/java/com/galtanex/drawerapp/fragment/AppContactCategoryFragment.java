/*
 * Shows either the frequently used apps or the frequently used contacts in one RecyclerView, as a
 * grid or a one-column list, and lets the user act on each entry. onAttach reads the stored view
 * type, sets the column count and registers a broadcast receiver. onCreate then builds the adapter
 * through loadList, which polls a shared background load every 500 ms and copies its result into
 * the adapter once it has finished. onCreateView adds swipe-to-exclude with an undo snackbar, the
 * layout manager and the empty-list view. A tap on a card's option button opens showPopup, whose
 * dialog callbacks dial, message, email, open settings or install a home-screen shortcut.
 * mAdapter, mColumn and mAlertDialog are shared by these callbacks, and the receiver lives from
 * onAttach until onDetach.
 */
package com.galtanex.drawerapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.galtanex.drawerapp.utility.EntityProviderUtil;
import com.galtanex.drawerapp.utility.ProFeatureUtils;
import com.galtanex.drawerapp.utility.SwipeExcludeInterface;
import com.galtanex.drawerapp.utility.Utils;
import com.galtanex.drawerapp.viewManager.CardDialogListener;
import com.galtanex.drawerapp.viewManager.CustomLayoutManager;
import com.galtanex.drawerapp.viewManager.SpacesItemDecoration;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Create it through newInstance: onCreate reads the content type from the arguments bundle, and
 * onAttach requires the host to implement OnFragmentInteractionListener.
 */
public class AppContactCategoryFragment extends Fragment implements CardDialogInterface{
    RecyclerView mRecyclerView;
    /**
     * Popup built by showPopup; the dialog callbacks and onPause dismiss it.
     */
    AlertDialog mAlertDialog;
    /**
     * Set to the host activity in onAttach and cast to BaseActivity for the progress bar.
     */
    Context mContext;
    BillingProcessor bp;
    /**
     * Undo snackbar from the latest swipe; it is null again once hideSnackBar has run.
     */
    Snackbar snackbar;
    /**
     * Returned by Utils.showProProducts and refreshed in onActivityResult.
     */
    ProProductAdapter mProProductAdapter;

    /**
     * Replaced with a new instance on every loadList call, including the DB_MODIFIED broadcast.
     */
    MainAppContactAdapter mAdapter;
    /**
     * Span count of the grid; toggle treats a value equal to list_view_column as list mode.
     */
    private int mColumn;

    /**
     * Stored view-type preference; onCreate and onConfigurationChanged only react when it equals
     * view_type_grid.
     */
    private String viewType;
    private AppContactCategoryFragment thisFragment;

    /**
     * Shown by the loadList ticks when the finished load returned nothing, hidden otherwise.
     */
    LinearLayout emptyListView;

    private BroadcastReceiver mReceiver;

    /**
     * Created in onCreate on the main thread; the timer threads in loadList post their work to it.
     */
    Handler handler;
    private String mListContentType;

    /**
     * Bundle key under which newInstance stores the content type.
     */
    public static final String LIST_CONTENT_TYPE = "list_content_type";
    /**
     * Rebuilt by every setupLayoutManager call and then set on the RecyclerView.
     */
    private GridLayoutManager mLayoutManager;

    /**
     * The host activity; set in onAttach and null after onDetach, which makes onListItemClicked
     * ignore clicks.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The framework recreates fragments through this no-argument constructor; the arguments bundle
     * set by newInstance is restored with them.
     */
    public AppContactCategoryFragment() {
    }

    /**
     * The content type should be "list_content_type_frequent_apps" or
     * "list_content_type_frequent_contacts"; any other value leaves the adapter empty.
     */
    public static AppContactCategoryFragment newInstance(String listContentType) {
        AppContactCategoryFragment fragment = new AppContactCategoryFragment();
        Bundle args = new Bundle();
        args.putString(LIST_CONTENT_TYPE, listContentType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The result goes to bp first. When bp exists and handleActivityResult reports that it
     * consumed the result, the product adapter is redrawn; otherwise the default fragment handling
     * runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       if (bp == null || !bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
       } else if (mProProductAdapter != null) {
           mProProductAdapter.notifyDataSetChanged();
       }
    }

    /**
     * bp is only built on a swipe that takes the non-pro path, so it may still be null here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bp != null) {
            bp.release();
        }
    }

    /**
     * Nulling the field makes repeated calls no-ops. Scrolling and both buttons of the pro dialog
     * call it.
     */
    public void hideSnackBar(){
        if (snackbar !=null ){
            snackbar.dismiss();
            snackbar = null;
        }
    }
    /**
     * Builds a fresh adapter and shows the progress bar; the cast fails silently when the host is
     * not a BaseActivity. For the two known content types it then schedules a tick at 0 ms and
     * every 500 ms after that. Each tick checks on the main thread whether the matching
     * EntityProviderUtil AsyncTask has finished. For any other content type no timer is scheduled
     * and the adapter stays empty.
     */
    final void loadList() {
        mAdapter = new MainAppContactAdapter(mColumn,this);
        // The messaging-app preference defaults to 1 when nothing is stored.
        mAdapter.setMessagingApp(DataStoreUtil.getValue(getString(R.string.pref_messaging), 1));
        try{
            ((BaseActivity) mContext).showProgressBar();
        } catch (Exception e) {}

        // One Timer per call; it is cancelled from inside a tick once the load is done, which ends
        // its thread.
        final Timer timer = new Timer();

        if (mListContentType.equals("list_content_type_frequent_contacts")) {
			/*
			 * run a background task to show the progress bar and wait until the task is complete
			 */
            timer.scheduleAtFixedRate(new TimerTask() {
                // Inside the posted Runnable, this refers to the Runnable, so the TimerTask is
                // kept here to be cancelled from there.
                TimerTask thisTask = this;

                @Override
                public void run() {
                    /*
                     * Touch the views on the UI thread through the Handler.
                     */
                    handler.post(new Runnable() {
                        public void run() {
                            try{
                                // While the status is PENDING or RUNNING, nothing happens and the
                                // next tick checks again 500 ms later. For example, if the load
                                // finishes at 1200 ms, the ticks at 0, 500 and 1000 ms do nothing,
                                // and the tick at 1500 ms fills the list.
                                AsyncTask.Status state = EntityProviderUtil.loadFrequentContacts.getStatus();
                                // Ticks queued before the first one ran find the task cancelled
                                // already, so the list is added once.
                                if (state.equals(AsyncTask.Status.FINISHED) && thisTask.cancel()) {
                                    // A null or empty result shows the empty view instead of the
                                    // list.
                                    if (EntityProviderUtil.frequentContacts != null && EntityProviderUtil.frequentContacts.size() != 0)
                                    {
                                        mAdapter.addObjectList(EntityProviderUtil.frequentContacts);
                                        mAdapter.notifyDataSetChanged();
                                        emptyListView.setVisibility(View.GONE);
                                    } else {
                                        emptyListView.setVisibility(View.VISIBLE);
                                    }
                                    ((BaseActivity)mContext).hideProgressBar();
                                    // cancel stops the timer thread, and purge drops the cancelled
                                    // task from its queue.
                                    timer.cancel();
                                    timer.purge();
                                }
                            }catch (Exception e){

                            }
                        }
                    });
                }
            }, 0, 500);
        } else if (mListContentType.equals("list_content_type_frequent_apps")) {
			/*
			 * run a background task to show the progress bar and wait until the task is complete
			 */
            timer.scheduleAtFixedRate(new TimerTask() {
                TimerTask thisTask = this;

                @Override
                public void run() {
                    /*
                     * Touch the views on the UI thread through the Handler.
                     */
                    handler.post(new Runnable() {
                        public void run() {
                            try{
                                // Same polling as the contacts branch, but it reads the apps task
                                // and the frequentApps list.
                                AsyncTask.Status state = EntityProviderUtil.loadFrequentApps.getStatus();
                                // Ticks queued before the first one ran find the task cancelled
                                // already, so the list is added once.
                                if (state.equals(AsyncTask.Status.FINISHED) && thisTask.cancel()) {
                                    // A null or empty result shows the empty view instead of the
                                    // list.
                                    if (EntityProviderUtil.frequentApps != null && EntityProviderUtil.frequentApps.size() != 0)
                                    {
                                        mAdapter.addObjectList(EntityProviderUtil.frequentApps);
                                        mAdapter.notifyDataSetChanged();
                                        emptyListView.setVisibility(View.GONE);
                                    } else {
                                        emptyListView.setVisibility(View.VISIBLE);
                                    }
                                    ((BaseActivity)mContext).hideProgressBar();
                                    thisTask.cancel();
                                    // Stops the timer thread so no further ticks are posted.
                                    timer.cancel();
                                }
                            }catch (Exception e){

                            }
                        }
                    });
                }
            }, 0, 500);
        }
    }

    /**
     * onAttach runs first and has already set viewType and mColumn, so only the grid case is
     * recomputed here. List mode keeps the value from onAttach.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the looper of the calling main thread. It must exist before loadList, whose
        // ticks post to it.
        handler = new Handler();
        // getArguments is null unless the fragment was made through newInstance or otherwise given
        // arguments.
        mListContentType = getArguments().getString(LIST_CONTENT_TYPE);
        if(viewType.equals(getResources().getString(R.string.view_type_grid))) {
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait and landscape read separate column resources.
                mColumn = getResources().getInteger(R.integer.grid_view_column);
            } else {
                mColumn = getResources().getInteger(R.integer.grid_view_landscape_large_column);
            }
        }

        // Runs before onCreateView, so mAdapter exists when the view attaches it.
        loadList();
    }

    /**
     * Shows an OK/cancel alert. The positive button opens the pro products and keeps the adapter
     * so onActivityResult can redraw it. A NoPermissionException is only printed.
     */
    @Override
    public void displayProFeatureAlert(String title, String message) {
        try{
            AlertDialogUtil.showOkCancelAlert(mContext, title, message, mContext.getString(R.string.check_pro_feature),
                    mContext.getString(R.string.later_label), false, false,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            mProProductAdapter = Utils.showProProducts(mContext, bp);
                        }
                    });
        } catch (NoPermissionException e) {
            e.printStackTrace();
        }

    }

    /**
     * Inflates the card list and wires swipe-to-exclude, snackbar hiding on scroll, card spacing,
     * the empty-view texts and the layout manager, then attaches the adapter built in onCreate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_card_category, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.card_list);
        // Utils supplies the swipe callback; excludeOnSwipe receives the adapter position of the
        // swiped card.
        ItemTouchHelper.Callback itemTouchHelperCallBackForSwipeDismiss = Utils.getItemTouchHelperCallBackForSwipeDismiss(mContext, new SwipeExcludeInterface() {
            @Override
            public void excludeOnSwipe(final int position) {
                // The entity is read before removal, because the exclusion record, the snackbar
                // text and any restore all need it.
                final BaseEntity item = mAdapter.getItem(position);
                // The returned index is later passed to restoreEntity as the position in the full
                // element list, while position is the displayed index.
                final int removeFromPosition = mAdapter.removeFromPosition(position);
                mAdapter.notifyItemRemoved(position);
                // This is undone by incrementAdIndices in restoreEntity.
                mAdapter.decrementAdIndices(position);
                // If the pro check allows exclusion, the item is written to the exclusion table.
                // Otherwise a pro alert is shown, and both of its buttons put the item back.
                if (ProFeatureUtils.getInstance(mContext, new ProFeatureUtils.InfoAlert() {
                    @Override
                    public void showExpiryMessage() {
                        displayProFeatureAlert(getString(R.string.label_trial_expired), Utils.getTrialExpireMessage(mContext));
                    }
                }).isExcludeFromAnyWhere()){
                    DBUtil.insertExcludeItem(item);
                } else {
                    // bp is built only on this path, so onActivityResult and onDestroy see it only
                    // after such a swipe.
                    bp = new BillingProcessor(mContext, Utils.getLicenseKey(),Utils.getMerchantId(),
                            ProFeatureUtils.getInstance(mContext, new ProFeatureUtils.InfoAlert() {
                                @Override
                                public void showExpiryMessage() {
                                    displayProFeatureAlert(getString(R.string.label_trial_expired), Utils.getTrialExpireMessage(mContext));
                                }
                            }));

                    try{
                        AlertDialogUtil.showOkCancelAlert(mContext,
                                mContext.getString(R.string.title_pro_feature),
                                mContext.getString(R.string.message_swipe_and_hide_profeature) + "\n" +
                                        mContext.getString(R.string.label_go_pro_concat),
                                mContext.getString(R.string.check_pro_feature),
                                mContext.getString(R.string.later_label),
                                false,
                                false,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The products adapter is stored so onActivityResult can
                                        // redraw it after a purchase flow.
                                        mProProductAdapter = Utils.showProProducts(mContext, bp);
                                        restoreEntity(position, removeFromPosition, item);
                                        // The item is back, so the snackbar's undo has nothing left to restore.
                                        hideSnackBar();
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Declining also puts the swiped item back at its captured
                                        // positions.
                                        restoreEntity(position, removeFromPosition, item);
                                        hideSnackBar();
                                    }
                                });
                    } catch (NoPermissionException e) {
                        e.printStackTrace();
                    }
                }

                // Shown on both paths. The "YYYY" placeholder in the message is replaced with the
                // item's name, and the undo deletes the exclusion record and reinserts the entity.
                snackbar = Utils.showSnackbar(mContext, mRecyclerView,
                        mContext.getString(R.string.desc_exclude_snackbar).replace("YYYY", item.getName()),
                        Snackbar.LENGTH_LONG,
                        mContext.getString(R.string.label_undo),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                DBUtil.removeExcludeEntity(item);
                                restoreEntity(position, removeFromPosition, item);
                            }
                        }
                );
                snackbar.show();
            }
        });
        // Any change in scroll state hides the snackbar. The undo therefore reinserts at the
        // positions captured at swipe time only while the list has not scrolled.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                hideSnackBar();
            }
        });
        new ItemTouchHelper(itemTouchHelperCallBackForSwipeDismiss).attachToRecyclerView(mRecyclerView);
        // The spacing resource is a dp value and is converted to pixels for the decoration.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(Utils.DPToPixels(mContext, getResources().getInteger(R.integer.card_spacing))));

        emptyListView = (LinearLayout) view.findViewById(R.id.emptyListView);
        TextView emptyIconView = (TextView) view.findViewById(R.id.emptyListIcon);
        // The icon strings are glyphs of the material icon font, so the font must be set for them
        // to render.
        emptyIconView.setTypeface(DrawerApplication.MATERIAL_ICONS);
        TextView emptyTextView = (TextView) view.findViewById(R.id.emptyListText);
        // The constant is the receiver of equals, so a null content type falls through without
        // throwing and leaves the default texts.
        if("list_content_type_frequent_apps".equals(mListContentType)) {
            emptyIconView.setText(getString(R.string.mi_recent_apps));
            emptyTextView.setText(R.string.frequent_app_desc);
        } else if ("list_content_type_frequent_contacts".equals(mListContentType)) {
            emptyIconView.setText(getString(R.string.mi_recent_contacts));
            emptyTextView.setText(R.string.frequent_contact_desc);
        }

        // Uses the mColumn value from onAttach or onCreate.
        setupLayoutManager(mColumn);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        return view;
    }

    /**
     * Called by the undo action and by both buttons of the pro dialog, with the positions and
     * entity captured when the card was swiped.
     */
    final void restoreEntity(int position, int origPosition, BaseEntity entity) {
        // The ad slots at or after the position move down first, then the item goes back into the
        // full list at its original index and into the displayed list at the swiped position.
        mAdapter.incrementAdIndices(position);
        mAdapter.addInAllElements(origPosition, entity);
        mAdapter.addInDisplayedElements(position, entity);
    }

    /**
     * Builds a new grid manager whose span count is mColumn. Positions found in the adapter's ad
     * indices span column cells, and every other position spans 1. For example, with 3 columns and
     * ad indices {4}, position 4 fills a whole row and the cards flow around it. Callers pass
     * mColumn, so the two numbers match.
     */
    public void setupLayoutManager(final int column){
        mLayoutManager = new GridLayoutManager(getActivity(), mColumn);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The lookup reads mAdapter on each call, so it follows the adapter that loadList
                // replaces.
                return (mAdapter.getAdIndices() != null && mAdapter.getAdIndices().contains(position)) ? column : 1;
            }
        });
    }

    /**
     * Only the grid view reacts. The top padding scales with the toolbar height and the column
     * count switches between the portrait and landscape resources. Integer math applies: a 56 px
     * toolbar gives 112 px in landscape and 56 * 9 / 5 = 100 px in portrait, since 504 / 5
     * truncates.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(viewType.equals(getResources().getString(R.string.view_type_grid))) {
            if(newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
                int paddingTop = Utils.getToolbarHeight(mContext) * 2;
                mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), paddingTop, mRecyclerView.getPaddingRight(),
                        mRecyclerView.getPaddingBottom());
                mColumn = getResources().getInteger(R.integer.grid_view_landscape_large_column);
                // The adapter gets the new column count and rebinds before the new layout manager
                // is set.
                mAdapter.setColumn(mColumn);
                mAdapter.notifyDataSetChanged();
                setupLayoutManager(mColumn);
                mRecyclerView.setLayoutManager(mLayoutManager);
            } else {
                int paddingTop = Utils.getToolbarHeight(mContext) * 9/5;
                mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), paddingTop, mRecyclerView.getPaddingRight(),
                        mRecyclerView.getPaddingBottom());
                mColumn = getResources().getInteger(R.integer.grid_view_column);
                mAdapter.setColumn(mColumn);
                mAdapter.notifyDataSetChanged();
                setupLayoutManager(mColumn);
                mRecyclerView.setLayoutManager(mLayoutManager);
            }
        }
    }

    /**
     * Dismisses any open popup and empties the shared frequent lists in EntityProviderUtil. A
     * later loadList that finds its task finished reads whatever those lists hold at that point,
     * and shows the empty view if they are still empty.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mAlertDialog != null){
            mAlertDialog.dismiss();
        }
        if (EntityProviderUtil.frequentApps != null) {
            EntityProviderUtil.frequentApps.clear();
        }
        if (EntityProviderUtil.frequentContacts != null) {
            EntityProviderUtil.frequentContacts.clear();
        }
    }

    /**
     * Resolves the column count from the stored view type and orientation. It then casts the host
     * to the listener and registers a receiver for the package-prefixed actions. A failed cast is
     * rethrown with a clearer message before anything is registered.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mContext = getActivity();
            thisFragment = this;

            // With no stored value, the view type defaults to the list type.
            viewType = DataStoreUtil.getValue(getResources().getString(R.string.view_type),
                    getResources().getString(R.string.view_type_list));
            if(viewType.equals(getResources().getString(R.string.view_type_grid))) {
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mColumn = getResources().getInteger(R.integer.grid_view_column);
                } else {
                    mColumn = getResources().getInteger(R.integer.grid_view_landscape_large_column);
                }
            } else {
                mColumn = getResources().getInteger(R.integer.list_view_column);
            }

            // A host that does not implement the listener throws ClassCastException here, and the
            // catch below rethrows it with a message.
            mListener = (OnFragmentInteractionListener) context;

            // Receivers registered without a Handler run onReceive on the main thread, so the
            // adapter and views can be touched directly.
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Actions are prefixed with this package's name. DATA_SET_CHANGED rereads the
                    // messaging preference, VIEW_TYPE_CHANGED flips grid and list, and DB_MODIFIED
                    // reloads the whole list.
                    if (intent.getAction().equals(Utils.getPackageName(mContext) + ".DATA_SET_CHANGED")) {
                        mAdapter.setMessagingApp(DataStoreUtil.getValue(getString(R.string.pref_messaging), 1));
                        mAdapter.notifyDataSetChanged();
                    } else if (intent.getAction().equals(Utils.getPackageName(mContext) + ".VIEW_TYPE_CHANGED")) {
                        toggle();
                    } else if (intent.getAction().equals(Utils.getPackageName(mContext) + ".DB_MODIFIED")) {
                        // loadList creates a new adapter, so it has to be set on the RecyclerView
                        // again. The existing span lookup reads the field and picks up the new
                        // adapter's ad indices.
                        loadList();
                        mRecyclerView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            };
            IntentFilter filter = new IntentFilter(Utils.getPackageName(mContext) + ".VIEW_TYPE_CHANGED");
            filter.addAction(Utils.getPackageName(mContext) + ".DATA_SET_CHANGED");
            filter.addAction(Utils.getPackageName(mContext) + ".DB_MODIFIED");
            filter.addAction(Utils.getPackageName(mContext) + ".LIST_MODIFIED");
            // Registered on the activity context; onDetach unregisters it on that same context.
            mContext.registerReceiver(mReceiver, filter);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Flips between list and grid. In list mode (mColumn equal to list_view_column) it switches to
     * the portrait or landscape grid column count, otherwise to the list count. The choice is
     * stored through DataStoreUtil so the next onAttach starts in the same mode, and viewType is
     * kept in sync so onConfigurationChanged knows which mode is active.
     */
    final void toggle() {
        if(mColumn == getResources().getInteger(R.integer.list_view_column)) {
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mColumn = getResources().getInteger(R.integer.grid_view_column);
            } else {
                mColumn = getResources().getInteger(R.integer.grid_view_landscape_large_column);
            }
            // The adapter gets the column count before the layout manager is rebuilt with it.
            mAdapter.setColumn(mColumn);

            setupLayoutManager(mColumn);
            mRecyclerView.setLayoutManager(mLayoutManager);
            String string = getResources().getString(R.string.view_type_grid);
            viewType = string;
            DataStoreUtil.putValue(getResources().getString(R.string.view_type), string);
        } else {
            // Switching to list mode keeps the same adapter and only changes the column count and
            // layout manager.
            mColumn = getResources().getInteger(R.integer.list_view_column);
            mAdapter.setColumn(mColumn);
            setupLayoutManager(mColumn);
            mRecyclerView.setLayoutManager(mLayoutManager);
            String string = getResources().getString(R.string.view_type_list);
            viewType = string;
            DataStoreUtil.putValue(getResources().getString(R.string.view_type), string);
        }
    }


    /**
     * Unregisters the receiver registered in onAttach. mListener is cleared so onListItemClicked
     * stops forwarding clicks.
     */
    @Override
    public void onDetach() {
        super.onDetach();
		/*
		 * remove the broadcast listener
		 */
        mContext.unregisterReceiver(mReceiver);
        mListener = null;
    }

    /**
     * The value is used as the recipient of a mailto URI, with an empty subject, in a chooser;
     * option is not used.
     */
    @Override
    public void onDialogEmailClickListener(int option, String value) {
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", value, null));
        mail.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        startActivity(Intent.createChooser(mail, "Send email..."));
    }

    /**
     * The entity is cast to ContactEntity, so only contacts reach this method. An option code
     * other than DIAL, WHATSAPP or SMS does nothing.
     */
    @Override
    public void onDialogContactOptionClickListener(int option, BaseEntity entity, String value) {
        if(option == ConstantUtils.DIAL){ /*phone call*/
            LaunchController.dialContact(mContext, (ContactEntity) entity, value);
        } else if (option == ConstantUtils.WHATSAPP) { /*whatsapp*/
            LaunchController.whatsappContact(mContext, (ContactEntity) entity, value);
        } else if (option == ConstantUtils.SMS) { /*messages*/
            LaunchController.textContact(mContext, (ContactEntity) entity, value);
        }
    }

    /**
     * LAUNCH goes to the host. DETAIL opens the app's system settings page, or records history and
     * passes a contact to the host. ADD_TO_HOME broadcasts a shortcut request, PLAYSTORE hands the
     * package name to Utils.launchAppOnStore, and code 12 toggles recent visibility and reloads.
     * Every path ends by dismissing mAlertDialog, which expects showPopup to have created it.
     */
    @Override
    public void onDialogClickListener(int option, BaseEntity entity) {
        if(option == ConstantUtils.LAUNCH) {
            mListener.onFragmentInteraction(entity);
        } else if (option == ConstantUtils.DETAIL) { /*app info or contact options*/
            if(Utils.isAppEntity(entity)) {
                // History is recorded before the settings screen opens.
                DBUtil.insertUpdateHistory((AppEntity)entity);
                // ACTION_APPLICATION_DETAILS_SETTINGS with a package: URI opens the system info
                // page for that package.
                Intent appInfoIntent=new Intent(android.provider.Settings
                        .ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", ((AppEntity)entity).getPackageName(), null));
                mContext.startActivity(appInfoIntent);
            } else {
                DBUtil.insertUpdateHistory((ContactEntity)entity);
                mListener.onFragmentInteraction(entity);
            }

        } else if (option == ConstantUtils.ADD_TO_HOME) { /*add to home - based on type*/
            if(Utils.isAppEntity(entity)) {
                //create shortcut link for app
                Intent launchIntent = mContext.getPackageManager().
                        getLaunchIntentForPackage(((AppEntity)entity).getPackageName());
                // The package's launch intent, with the launcher category added, becomes the
                // shortcut's target.
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // The shortcut request is a broadcast carrying the target intent, a name and an
                // icon bitmap.
                Intent addIntent = new Intent();
                addIntent
                    .putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, entity.getName());
                try {
                    // The icon may be any drawable (adaptive, vector), so it is drawn into a bitmap.
                    Bitmap appIcon = Utils.toBitmap(mContext.getPackageManager().
                            getApplicationIcon(((AppEntity) entity).getPackageName()));
                    // If the package cannot be found, the icon extra is left out and the request
                    // is still sent with the target and name.
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, appIcon);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                addIntent
                    .setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                mContext.sendBroadcast(addIntent);
            } else {
                Intent contactIntent = new Intent(Intent.ACTION_VIEW);
                contactIntent.setData(Uri.withAppendedPath(
                        ContactsContract.Contacts.CONTENT_URI,
                        String.valueOf(((ContactEntity)entity).get_id())));

                Bitmap contactIcon;

                //create shortcut link for contact
                Intent addIntent = new Intent();
                addIntent
                        .putExtra(Intent.EXTRA_SHORTCUT_INTENT, contactIntent);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, entity.getName());
                // When a photo thumbnail exists, its stream is decoded, scaled to 120 x 120 px
                // without filtering and put in the intent, and the decoded source is recycled.
                // Otherwise the default contact picture is used.
                if(((ContactEntity)entity).getPhotoThumb() != null ){
                    InputStream inputStream = Utils.getPhotoStream(((ContactEntity)entity).getPhotoThumb(), mContext);
                    Drawable contactIconDraw = new BitmapDrawable(inputStream);
                    contactIcon = ((BitmapDrawable) contactIconDraw).getBitmap();
                    Bitmap resized = Bitmap.createScaledBitmap(contactIcon, 120, 120, false);
                    addIntent
                            .putExtra(Intent.EXTRA_SHORTCUT_ICON,resized);
                    contactIcon.recycle();
                } else {
                    contactIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_contact_picture)).getBitmap();
                    addIntent
                            .putExtra(Intent.EXTRA_SHORTCUT_ICON,
                                    contactIcon);
                }
                addIntent
                    .setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                mContext.sendBroadcast(addIntent);
             }
        } else if (option == ConstantUtils.PLAYSTORE) { /*play-store*/
            Utils.launchAppOnStore(mContext, ((AppEntity)entity).getPackageName());
        } else if (option == 12) { /*hide from recent*/
            // After the toggle, the shared lists are reloaded through EntityProviderUtil.
            DBUtil.toggleRecentVisibility(entity);
            EntityProviderUtil.getInstance(mContext).loadList();
        }
        mAlertDialog.dismiss();
    }


    /**
     * Builds and shows the option dialog for one entity and keeps it in mAlertDialog. Contacts get
     * one row per number and per email, then add-to-home and open-contact. Apps get launch,
     * add-to-home, store page and app info.
     */
    public void showPopup(BaseEntity entity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // This listener differs from the fragment's own dialog handlers. LAUNCH starts the app
        // directly, DETAIL opens a contact's own screen instead of passing it to the host, started
        // intents carry FLAG_ACTIVITY_NEW_TASK, and mAlertDialog is null-checked before it is
        // dismissed.
        CardDialogListener listener = new CardDialogListener() {
            public void onDialogEmailClickListener(BaseEntity entity, String value) {
                // Email rows go through LaunchController here, not through the fragment's mailto
                // chooser.
                LaunchController.emailContact(mContext, (ContactEntity) entity, value);
                if(mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }
            }

            public void onDialogContactOptionClickListener(int option, BaseEntity entity, String value) {
                if(option == ConstantUtils.DIAL){ /*phone call*/
                    LaunchController.dialContact(mContext, (ContactEntity) entity, value);
                } else if (option == ConstantUtils.WHATSAPP) { /*whatsapp*/
                    LaunchController.whatsappContact(mContext, (ContactEntity) entity, value);
                } else if (option == ConstantUtils.SMS) { /*messages*/
                    LaunchController.textContact(mContext, (ContactEntity) entity, value);
                }
                if(mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }
            }

            public void onDialogClickListener(int option, BaseEntity entity) {
                if(option == ConstantUtils.LAUNCH) { /* app launch */
                    // The LAUNCH row is only offered for apps, so the cast holds for entities from
                    // showPopup.
                    LaunchController.launchApp(mContext, (AppEntity) entity);
                } else if (option == ConstantUtils.DETAIL) { /*app info or contact options*/
                    if(Utils.isAppEntity(entity)) {
                        DBUtil.insertUpdateHistory((AppEntity)entity);
                        Intent appInfoIntent=new Intent(android.provider.Settings
                                .ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", ((AppEntity)entity).getPackageName(), null));
                        // NEW_TASK lets the settings page start from whatever context mContext is.
                        appInfoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(appInfoIntent);
                    } else {
                        DBUtil.insertUpdateHistory((ContactEntity)entity);

                        // The contact's screen opens by its id appended to the Contacts content
                        // URI.
                        Intent contactIntent = new Intent(Intent.ACTION_VIEW);
                        contactIntent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                            String.valueOf(((ContactEntity)entity).get_id())));
                        contactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(contactIntent);
                    }

                } else if (option == ConstantUtils.ADD_TO_HOME) { /*add to home - based on type*/
                    if(Utils.isAppEntity(entity)) {
                        //create shortcut link for app
                        Intent launchIntent = mContext.getPackageManager().
                                getLaunchIntentForPackage(((AppEntity) entity).getPackageName());
                        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        Intent addIntent = new Intent();
                        addIntent
                                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, entity.getName());
                        try {
                            // The icon may be any drawable (adaptive, vector), so it is drawn into a bitmap.
                            Bitmap appIcon = Utils.toBitmap(mContext.getPackageManager().
                                    getApplicationIcon(((AppEntity) entity).getPackageName()));
                            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, appIcon);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        addIntent
                                .setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                        mContext.sendBroadcast(addIntent);
                    } else {
                        Intent contactIntent = new Intent(Intent.ACTION_VIEW);
                        contactIntent.setData(Uri.withAppendedPath(
                            ContactsContract.Contacts.CONTENT_URI,
                            String.valueOf(((ContactEntity) entity).get_id())));

                        Bitmap contactIcon;

                        //create shortcut link for contact
                        Intent addIntent = new Intent();
                        addIntent
                                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, contactIntent);
                        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, entity.getName());
                        // Same icon choice as in onDialogClickListener: a scaled 120 x 120 px
                        // photo, or the default contact picture.
                        if(((ContactEntity)entity).getPhotoThumb() != null ){
                            InputStream inputStream = Utils.getPhotoStream(((ContactEntity)entity).getPhotoThumb(), mContext);
                            Drawable contactIconDraw = new BitmapDrawable(inputStream);
                            contactIcon = ((BitmapDrawable) contactIconDraw).getBitmap();
                            Bitmap resized = Bitmap.createScaledBitmap(contactIcon, 120, 120, false);
                            addIntent
                                    .putExtra(Intent.EXTRA_SHORTCUT_ICON,resized);
                            contactIcon.recycle();
                        } else {
                            contactIcon = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.ic_contact_picture)).getBitmap();
                            addIntent
                                    .putExtra(Intent.EXTRA_SHORTCUT_ICON,
                                            contactIcon);
                        }
                        addIntent
                                .setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                        mContext.sendBroadcast(addIntent);
                    }
                } else if (option == ConstantUtils.PLAYSTORE) { /*play-store*/
                    Utils.launchAppOnStore(mContext, ((AppEntity) entity).getPackageName());
                }
                if(mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }
            }

            // Both callbacks are required by CardDialogListener and do nothing here.
            @Override
            public void onDefaultSelected(String message) {

            }

            @Override
            public void updatePopupHeader(String text, Boolean drawableRight) {

            }
        };
        // Any entity that Utils.isAppEntity does not recognise is treated as a contact and cast to
        // ContactEntity.
        if(!Utils.isAppEntity(entity)){
            /* create linear layout to hold the popwindow text views */
            View mLayout = LayoutInflater.from(mContext).inflate(R.layout.context, null);
            RecyclerView listView = (RecyclerView)mLayout.findViewById(R.id.context_view);

            /* create the view */

            List<ContactContextItem> contactContextItems = new ArrayList<ContactContextItem>();
            ContactEntity contactEntity = (ContactEntity)entity;

            List<ContactNumber> mContactNumbers = contactEntity.getContactNumbers();

            View checkBoxElement = mLayout.findViewById(R.id.checkboxElement);
            CheckBox checkBox = (CheckBox) mLayout.findViewById(R.id.checkbox);

            // Each phone number becomes one row. A number whose isWhatsappNumber() returns true
            // gets the WHATSAPP option code instead of DIAL.
            if(mContactNumbers != null && mContactNumbers.size() > 0) {
                for (ContactNumber contactNumber : mContactNumbers) {
                    int optionCode = ConstantUtils.DIAL;
                    if(contactNumber.isWhatsappNumber()) {
                        optionCode = ConstantUtils.WHATSAPP;
                    }
                    // Each row carries three icon glyph strings and the phone-type label from
                    // Utils.getPhoneType.
                    contactContextItems.add(new ContactContextItem(optionCode, contactNumber.getContactNumber(),
                            mContext.getString(R.string.fa_whatsapp),
                            mContext.getString(R.string.mi_dial),
                            mContext.getString(R.string.mi_text),
                            Utils.getPhoneType(contactNumber, mContext)));
               }
            }

            List<ContactEmail> mContactEmails = contactEntity.getContactEmails();
            // Each email becomes one EMAIL row labelled with its type.
            if(mContactEmails != null && mContactEmails.size() > 0) {
                for(ContactEmail contactEmail : mContactEmails) {
                    contactContextItems.add(new ContactContextItem(ConstantUtils.EMAIL, contactEmail.getEmail(),
                            mContext.getString(R.string.mi_email),
                            Utils.getEmailType(contactEmail, mContext)));
                }
            }
            // The two fixed rows always come last. A contact with 2 numbers and 1 email gets 5
            // rows: number, number, email, add to home, open contact.
            contactContextItems.add(new ContactContextItem(ConstantUtils.ADD_TO_HOME, mContext.getString(R.string.add_to_home_label),
                    mContext.getString(R.string.mi_home), ""));
            contactContextItems.add(new ContactContextItem(ConstantUtils.DETAIL, mContext.getString(R.string.label_open_contact),
                    mContext.getString(R.string.mi_info), ""));

            // The rows are laid out vertically by the custom manager.
            CustomLayoutManager customLayoutManager = new CustomLayoutManager(mContext);
            customLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            listView.setLayoutManager(customLayoutManager);

            ImageView contactImageView = (ImageView) mLayout.findViewById(R.id.title_pic);
            // Utils places the contact's picture in the dialog header.
            Utils.setContextContactImage(contactEntity, contactImageView, mContext);

            TextView titleTextView = ((TextView) mLayout.findViewById(R.id.title));
            // 5 dp is converted to pixels and rounded. At density 2.75, 5 * 2.75 + 0.5 = 14.25,
            // which truncates to 14 px.
            int paddingDp = 5;
            float density = mContext.getResources().getDisplayMetrics().density;
            int paddingPixel = (int)(paddingDp * density + 0.5f);
            titleTextView.setPadding(paddingPixel, paddingPixel, 0, paddingPixel);

            titleTextView.setText(entity.getName());
            // The theme attribute menu_section_text selects the title style, and
            // MenuSectionTextLight is used when the theme does not define it.
            int[] attrs = { R.attr.menu_section_text };
            TypedArray ta = mContext.obtainStyledAttributes(attrs);
            int textStyle = ta.getResourceId(0, R.style.MenuSectionTextLight);
            titleTextView.setTextAppearance(mContext, textStyle);
            // A TypedArray must be recycled after use.
            ta.recycle();

            // The adapter calls back into the local listener, not into the fragment's own
            // handlers.
            listView.setAdapter(new ContactContextAdapter(listener, contactContextItems, (ContactEntity) entity));
            builder.setView(mLayout).setRecycleOnMeasureEnabled(true);

            // Stored so the listener callbacks and onPause can dismiss it.
            mAlertDialog = builder.create();
            mAlertDialog.show();
        } else {
            View mLayout = LayoutInflater.from(mContext).inflate(R.layout.context, null);
            RecyclerView listView = (RecyclerView)mLayout.findViewById(R.id.context_view);

            Intent intent = new Intent();
            PackageManager packageManager = mContext.getPackageManager();
            intent.setPackage(((AppEntity) entity).getPackageName());

            // The app rows always appear in this order: launch, add to home, store page, app info.
            List<PlainContextItem> mPlainContextItems = new ArrayList<PlainContextItem>();
            mPlainContextItems.add(new PlainContextItem(ConstantUtils.LAUNCH, mContext.getString(R.string.app_launch_label),
                    mContext.getString(R.string.mi_launch)));
            mPlainContextItems.add(new PlainContextItem(ConstantUtils.ADD_TO_HOME, mContext.getString(R.string.add_to_home_label),
                    mContext.getString(R.string.mi_home)));
            mPlainContextItems.add(new PlainContextItem(ConstantUtils.PLAYSTORE, mContext.getString(R.string.open_playstore_label),
                    mContext.getString(R.string.mi_play)));
            mPlainContextItems.add(new PlainContextItem(ConstantUtils.DETAIL, mContext.getString(R.string.label_app_info),
                    mContext.getString(R.string.mi_info)));

            CustomLayoutManager customLayoutManager = new CustomLayoutManager(mContext);
            customLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            listView.setLayoutManager(customLayoutManager);

            listView.setAdapter(new PlainContextAdapter(listener, mPlainContextItems, entity));

            ImageView appImageView = (ImageView) mLayout.findViewById(R.id.title_pic);
            try{
                // The icon is only loaded when the app declares an icon resource (non-zero). With
                // a URI, Glide loads it over a blank placeholder. Without one, it loads an empty
                // string, so the app drawable given as placeholder stays visible. Any failure,
                // such as an unknown package, is swallowed and leaves the image empty.
                ApplicationInfo applicationInfo = mContext.getPackageManager().getApplicationInfo(((AppEntity)entity).getPackageName(), 0);
                if (applicationInfo.icon != 0) {
                    Uri uri = Utils.getAppImageURI((AppEntity)entity, mContext);
                    Glide.with(mContext).load(uri !=null ? uri:"").placeholder(uri !=null ? mContext.getResources().getDrawable(R.drawable.blank)
                            :Utils.getAppImageDrawable((AppEntity)entity, mContext)).into(appImageView);
                }
            } catch(Exception e){
            }

            TextView titleTextView = ((TextView) mLayout.findViewById(R.id.title));
            int paddingDp = 5;
            float density = mContext.getResources().getDisplayMetrics().density;
            // Same 5 dp title padding as in the contact branch.
            int paddingPixel = (int)(paddingDp * density + 0.5f);
            titleTextView.setPadding(paddingPixel, paddingPixel, 0, paddingPixel);

            titleTextView.setText(entity.getName());
            int[] attrs = { R.attr.menu_section_text };
            TypedArray ta = mContext.obtainStyledAttributes(attrs);
            int textStyle = ta.getResourceId(0, R.style.MenuSectionTextLight);
            titleTextView.setTextAppearance(mContext, textStyle);
            ta.recycle();

            builder.setView(mLayout).setRecycleOnMeasureEnabled(true);

            // Stored so the listener callbacks and onPause can dismiss it.
            mAlertDialog = builder.create();
            mAlertDialog.show();

        }
    }

    /**
     * Required by the interface; nothing happens when filtering completes.
     */
    @Override
    public void onFilterComplete() {
    }


    /*
     * show the list item option popup with options specific for the list type
     */
    @Override
    public void onListItemClicked(View view, int position) {
        // Clicks are ignored after detach. The entity is read from the RecyclerView's current
        // adapter. The app-info button records history and opens the system info page, either
        // option button opens showPopup, and any other view passes the entity to the host.
        if (mListener != null) {
           if(view.getId() == R.id.app_info){
                DBUtil.insertUpdateHistory((AppEntity) ((MainAppContactAdapter) mRecyclerView.getAdapter()).getItem(position));
                Intent appInfoIntent=new Intent(android.provider.Settings
                        .ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", ((AppEntity)((MainAppContactAdapter)
                        mRecyclerView.getAdapter()).getItem(position)).getPackageName(), null));
                mContext.startActivity(appInfoIntent);
            } else if (view.getId() == R.id.app_context_option) {
                showPopup(((MainAppContactAdapter) mRecyclerView.getAdapter()).getItem(position));
            } else if (view.getId() == R.id.contact_context_option) {
                showPopup(((MainAppContactAdapter) mRecyclerView.getAdapter()).getItem(position));
            } else {
                mListener.onFragmentInteraction(((MainAppContactAdapter) mRecyclerView.getAdapter()).getItem(position));
            }
        }
    }


    /**
     * The host implements this. It receives the entity on a plain card tap, and through the
     * fragment's own dialog handlers on LAUNCH and on a contact's DETAIL.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(BaseEntity entity);
    }

}
