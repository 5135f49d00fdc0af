package com.galtanex.drawerapp.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.utility.Utils;

/**
 * One page of the permission screen: the permission's icon glyph, title and description, and a
 * Grant button that asks the host to request the permission of the page shown.
 */
public class PermissionFragment extends Fragment {

    private static String ICON = "ICON";
    private static String TITLE = "TITLE";
    private static String DESCRIPTION = "DESCRIPTION";

    private OnFragmentInteractionListener mListener;

    public PermissionFragment() {
        // Required empty public constructor
    }

    /**
     * @param icon        Material Icons glyph of the permission.
     * @param title       permission title.
     * @param description why the app needs it.
     */
    public static PermissionFragment newInstance(String icon, String title, String description) {
        PermissionFragment fragment = new PermissionFragment();
        Bundle args = new Bundle();
        args.putString(ICON, icon);
        args.putString(TITLE, title);
        args.putString(DESCRIPTION, description);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_permission, container, false);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.screen_demo);
        TextView title = (TextView) rootView.findViewById(R.id.screen_demo_title);
        title.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font/Roboto-Thin.ttf"));
        TextView description = (TextView) rootView.findViewById(R.id.screen_demo_description);
        description.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font/RobotoCondensed-Light.ttf"));
        if (getArguments() != null) {
            title.setText(getArguments().getString(TITLE));
            description.setText(getArguments().getString(DESCRIPTION));
            // The glyph is drawn with DrawerApplication.MATERIAL_ICONS, loaded by the host.
            imageView.setImageDrawable(Utils.getContextActionImage(getActivity(), getArguments().getString(ICON)));
        }
        rootView.findViewById(R.id.grantButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFragmentInteraction();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the host (PermissionScreenActivity): the Grant button was pressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction();
    }
}
