/*
 * Builds one row per ListIconEntity from the list_with_icon layout, filling in the entity's title
 * and drawable. Icon size and margins are stored in dp and converted to pixels with
 * Utils.DPToPixels each time a row is built, while the text size is applied in sp. The enabled
 * flag is applied reversed: rows are enabled and clickable only when the constructor receives
 * false.
 */
package com.galtanex.drawerapp.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.entity.ListIconEntity;
import com.galtanex.drawerapp.utility.Utils;

import java.util.List;

public class PlainIconListAdapter extends ArrayAdapter<ListIconEntity> {

    Context mContext;
    List<ListIconEntity> items;
    private final boolean mEnabled;
    /**
     * Defaults are 40dp icon, 18sp text, 5dp above and below the icon and 25dp on each side; only
     * the nine-argument constructor overrides them.
     */
    int iconSize = 40;
    int textSize = 18;
    int marginTopBottom = 5;
    int marginRight = 25;
    int marginLeft = 25;

    public PlainIconListAdapter(Context context, int textViewResourceId, List<ListIconEntity> objects, boolean enabled) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.mContext = context;
        this.mEnabled = enabled;
    }

    public PlainIconListAdapter(Context context, int textViewResourceId, List<ListIconEntity> objects, boolean enabled, int iconSize, int textSize, int topBottomMargin, int rightMargin, int leftMargin) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.mContext = context;
        this.mEnabled = enabled;
        this.iconSize = iconSize;
        this.textSize = textSize;
        this.marginTopBottom = topBottomMargin;
        this.marginRight = rightMargin;
        this.marginLeft = leftMargin;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so every call inflates a new row instead of reusing a recycled
        // one.
        View view = inflater.inflate(R.layout.list_with_icon, parent, false);
        // Negated on purpose to match the flag's use: passing enabled = true yields disabled,
        // unclickable rows.
        view.setEnabled(!mEnabled);
        view.setClickable(!mEnabled);
        TextView textView = (TextView) view.findViewById(R.id.text1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        // Height and width both come from iconSize, so the icon is always square, e.g. 40dp on
        // each side by default.
        iconView.getLayoutParams().height = Utils.DPToPixels(getContext(), iconSize);
        // The margins below cast the icon's layout params to LinearLayout.LayoutParams, so the
        // icon's parent in list_with_icon must be a LinearLayout or the cast throws.
        iconView.getLayoutParams().width = Utils.DPToPixels(getContext(), iconSize);
        ((LinearLayout.LayoutParams) iconView.getLayoutParams()).topMargin = Utils.DPToPixels(getContext(), marginTopBottom);
        ((LinearLayout.LayoutParams) iconView.getLayoutParams()).bottomMargin = Utils.DPToPixels(getContext(), marginTopBottom);
        ((LinearLayout.LayoutParams) iconView.getLayoutParams()).rightMargin = Utils.DPToPixels(getContext(), marginRight);
        ((LinearLayout.LayoutParams) iconView.getLayoutParams()).leftMargin = Utils.DPToPixels(getContext(), marginLeft);
        // Reads from the list handed to the constructor, so position must be within that list's
        // bounds.
        textView.setText(items.get(position).getTitle());
        iconView.setImageDrawable(items.get(position).getIcon());

        return view;
    }
}
