package com.galtanex.drawerapp.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtanex.drawerapp.R;

/**
 * A simple {@link Fragment} subclass represent tutorial screen.
 * Title, description and image of the tutorial are shown in the screen.
 * The tutorial details are passed to each instance as arguments.
 */
public class TutorialScreenOne extends Fragment {

    /**
     * Keys for the arguments Bundle. newInstance and onCreateView must use the same keys.
     */
    private static String IMAGE_RESOURCE = "IMAGE_RESOURCE";
    private static String TITLE = "TITLE";
    private static String DESCRIPTION = "DESCRIPTION";

    private OnFragmentInteractionListener mListener;

    /**
     * Default constructor.
     */
    public TutorialScreenOne() {
        // Required empty public constructor
    }

    /**
     * Returns an instance of this fragment. The following method describes the tutorial to
     * display.
     *
     * @param imageResource desired tutorial image resource.
     * @param title desired tutorial name.
     * @param description tutorial description.
     * @return A new instance of fragment TutorialScreenOne.
     */
    public static TutorialScreenOne newInstance(int imageResource, String title, String description) {
        TutorialScreenOne fragment = new TutorialScreenOne();
        Bundle args = new Bundle();
        // The int is later passed to getDrawable, so it must be a valid drawable resource id.
        args.putInt(IMAGE_RESOURCE, imageResource);
        System.out.println("image" + imageResource);
        args.putString(TITLE, title);
        args.putString(DESCRIPTION, description);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_tutorial_screen_one, container, false);

        // Reference ImageView fo tutorial screen
        ImageView imageView = (ImageView) rootView.findViewById(R.id.screen_demo);

        // Reference TextView for tutorial screen title
        TextView titleTextView = (TextView) rootView.findViewById(R.id.screen_demo_title);

        // Setting thin font to tutorial screen title
        titleTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                "font/Roboto-Thin.ttf"));

        // Reference TextView for tutorial screen description
        TextView descriptionTextView = (TextView) rootView.findViewById(R.id.screen_demo_description);

        // Setting condensed light font to tutorial screen description
        descriptionTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                "font/RobotoCondensed-Light.ttf"));

        // Set data to views from bundle arguments
        if (getArguments() != null) {
            // This runs only when arguments were set, as newInstance does. An instance built with
            // the empty constructor keeps the layout's own text and image.
            titleTextView.setText(getArguments().getString(TITLE));
            descriptionTextView.setText(getArguments().getString(DESCRIPTION));
            System.out.println("Image" + getArguments().getInt(IMAGE_RESOURCE));
            imageView.setImageDrawable(getResources().getDrawable(getArguments().getInt(IMAGE_RESOURCE)));
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement OnFragmentInteractionListener. Otherwise attaching fails
            // with a ClassCastException that names the host.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to its host after detaching.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
