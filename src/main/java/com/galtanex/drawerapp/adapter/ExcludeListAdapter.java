/*
 * Lists excluded apps and contacts in a RecyclerView, each row with a name, an icon and a remove
 * button. Contact rows get their image through Utils. App rows load the app's icon through Glide
 * only when the package is installed and declares an icon. Removing a row deletes it from the
 * database first, then from the list, then reports to ExcludeListController whether entries
 * remain. updateDataSet reloads the whole list from DBUtil.
 */
package com.galtanex.drawerapp.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galtanex.drawerapp.DrawerApplication;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.entity.AppEntity;
import com.galtanex.drawerapp.entity.BaseEntity;
import com.galtanex.drawerapp.entity.ContactEntity;
import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.Utils;

import java.util.List;

public class ExcludeListAdapter extends RecyclerView.Adapter<ExcludeListAdapter.PlainContextHolder> {
    /**
     * The host implements this. updateExcluded receives whether the list still has entries and the
     * entity just removed.
     */
    public static interface ExcludeListController {

        public abstract void closeAlertPopup();

        public abstract void updateExcluded(boolean hasItems, BaseEntity entity);
    }

    public static class PlainContextHolder extends RecyclerView.ViewHolder {

        TextView label;
        ImageView icon;
        TextView removeButton;


        public PlainContextHolder(View view)
        {
            super(view);
            label = (TextView)view.findViewById(R.id.label);
            icon = (ImageView)view.findViewById(R.id.icon);
            removeButton = (TextView)view.findViewById(R.id.remove_button);
            // The remove button's text is drawn with the Material icons typeface.
            removeButton.setTypeface(DrawerApplication.MATERIAL_ICONS);
        }
    }


    List<BaseEntity> mItems;
    ExcludeListController mListener;
    /**
     * Captured in onCreateViewHolder, so binding always runs after at least one holder has set it.
     */
    private Context mContext;
    ExcludeListAdapter thisAdapter;

    public ExcludeListAdapter(List<BaseEntity> list, ExcludeListController excludelistcontroller)
    {
        mItems = list;
        mListener = excludelistcontroller;
        thisAdapter = this;
    }

    public int getItemCount()
    {
        return mItems.size();
    }

    public int getItemViewType(int i)
    {
        // The entity type's ordinal is returned as the view type. onCreateViewHolder inflates the
        // same layout for every type, though.
        return mItems.get(i).getType().ordinal();
    }

    public void onBindViewHolder(PlainContextHolder plaincontextholder, int i)
    {
        BaseEntity baseentity = mItems.get(i);
        plaincontextholder.label.setText(baseentity.getName());
        if(Utils.isContactEntity(baseentity))
        {
            Utils.setContextContactImage((ContactEntity)baseentity, plaincontextholder.icon, mContext);
        } else
        {
            if(Utils.isAppEntity(baseentity))
            {
                AppEntity appentity = (AppEntity)baseentity;
                ApplicationInfo applicationinfo = null;
                try
                {
                    applicationinfo = mContext.getPackageManager().getApplicationInfo(appentity.getPackageName(), 0);
                }
                catch(PackageManager.NameNotFoundException namenotfoundexception)
                {
                    namenotfoundexception.printStackTrace();
                }
                // An icon loads only for an installed app that declares one. Otherwise the
                // row's image is cleared, so a recycled view shows no earlier entity's icon.
                if(applicationinfo != null && applicationinfo.icon != 0)
                {
                    Uri uri = Utils.getAppImageURI(appentity, mContext);
                    Object obj;
                    Drawable drawable;
                    // With no URI, an empty model is loaded and the app's own drawable is the
                    // placeholder. With a URI, a blank drawable holds the place until the image
                    // arrives, and the request is sized to 100dp square.
                    if(uri == null)
                        obj = "";
                    else
                        obj = uri;
                    if(uri == null)
                        drawable = Utils.getAppImageDrawable(appentity, mContext);
                    else
                        drawable = mContext.getResources().getDrawable(R.drawable.blank);
                    Glide.with(mContext).load(obj).placeholder(drawable).override(Utils.DPToPixels(mContext, 100), Utils.DPToPixels(mContext, 100)).into(plaincontextholder.icon);
                } else
                {
                    Glide.clear(plaincontextholder.icon);
                    plaincontextholder.icon.setImageDrawable(null);
                }
            }
        }
    }

    public PlainContextHolder onCreateViewHolder(ViewGroup viewgroup, int i)
    {
        mContext = viewgroup.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.exclude_list_item, viewgroup, false);
        final PlainContextHolder holder = new PlainContextHolder(view);
        holder.removeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view)
            {
                // Clicks on a holder that no longer has an adapter position, such as one being
                // removed, are ignored.
                int position = holder.getAdapterPosition();
                if(position != RecyclerView.NO_POSITION)
                {
                    DBUtil.removeExcludeEntity(mItems.get(position));
                    BaseEntity baseentity = mItems.remove(position);
                    // The removed entity comes from the list removal itself. With one item left,
                    // removing it sends false.
                    mListener.updateExcluded(mItems.size() != 0, baseentity);
                    notifyDataSetChanged();
                }
            }
        });
        return holder;
    }

    public void updateDataSet()
    {
        // The list is replaced rather than edited, so later removals act on the freshly loaded
        // list.
        mItems = DBUtil.getAllExcludedEntity();
        notifyDataSetChanged();
    }
}
