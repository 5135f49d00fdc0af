/*
 * Builds a theme-picker screen with a mock preview that is recoloured live as the user changes
 * light/dark mode or colour scheme. The view lists are created empty in onCreate.
 * prepareDemoThemeLayouts then inflates the mock grid buttons, folder, cards and text views and
 * registers each one in the list for the colour role it plays. setThemeColors reads the two
 * pending choices, isDarkSelected and newColorScheme, and repaints every registered view. The
 * radio group and the adapter's ThemeModifyListener change those fields and call setThemeColors
 * again. Nothing is stored until the apply button writes the choices through DataStoreUtil and
 * sends a broadcast.
 */
package com.galtanex.drawerapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.activity.SwipeOpenActivity;
import com.galtanex.drawerapp.adapter.ThemeGridAdapter;
import com.galtanex.drawerapp.entity.ThemeEntity;
import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.Utils;
import com.galtanex.drawerapp.viewManager.SpacesItemDecoration;
import com.galtanex.drawerapp.viewManager.SquareButton;

import java.util.ArrayList;
import java.util.List;

import net.soulwolf.widget.materialradio.MaterialRadioButton;
import net.soulwolf.widget.materialradio.MaterialRadioGroup;
import net.soulwolf.widget.materialradio.listener.OnCheckedChangeListener;

/**
 * Relies on onAttach having set mContext, because onCreateView and prepareDemoThemeLayouts read it
 * while building views.
 */
public class ThemeFragment extends Fragment {

    /**
     * context the fragment is attached to
     */
    Context mContext;

    /**
     * Lists of view that are part of theme to hold references for color and background changing
     * color.
     */
    List<View> accentColorViews;
    /**
     * Each list is filled once by prepareDemoThemeLayouts and then walked by setThemeColors on
     * every repaint, so a view only changes colour if it was added to one of these lists.
     */
    List<View> primaryColorViews;
    List<View> primaryDarkColorViews;
    List<View> cardBackgroundViews;
    List<View> windowBackgroundViews;
    List<View> popupViews;
    List<View> primaryTextViews;
    List<View> secondaryTextViews;
    /**
     * The two SquareButton lists receive drawable resources in setThemeColors rather than plain
     * colours, so each scheme supplies its own main-grid and sub-grid backgrounds.
     */
    List<SquareButton> subGridViews;
    List<SquareButton> mainGridViews;

    // RecyclerView adapter and UI elements for DEMO layouts
    RecyclerView mRecyclerView;
    private ThemeGridAdapter mThemeGridAdapter;
    private Button applyButton;

    // Radio button for light and dark theme selection
    private MaterialRadioGroup radioGroup;
    /**
     * Defaults to false, meaning light; it becomes true only when the activity's current theme is
     * dark or the dark radio button is checked.
     */
    boolean isDarkSelected;

    // Holds string of temporary color scheme that user had selected from the theme list
    String newColorScheme;

    /**
     * Returns theme fragment instance for the calling activity.
     * @return
     * ThemeFragment object.
     */
    public static ThemeFragment newInstance() {
        return new ThemeFragment();
    }

    public ThemeFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initializing view lists.
        primaryColorViews = new ArrayList<>();
        primaryDarkColorViews = new ArrayList<>();
        accentColorViews = new ArrayList<>();
        cardBackgroundViews = new ArrayList<>();
        popupViews = new ArrayList<>();
        windowBackgroundViews = new ArrayList<>();
        primaryTextViews = new ArrayList<>();
        secondaryTextViews = new ArrayList<>();
        mainGridViews = new ArrayList<>();
        subGridViews = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating layout.
        View rootView = inflater.inflate(R.layout.fragment_theme, container , false);
        // The whole fragment gets a fixed background colour that does not follow the light/dark
        // selection; only the views registered in the lists are recoloured.
        rootView.setBackgroundColor(getResources().getColor(R.color.dim_foreground_disabled_material_dark));

        // Initialize UI elements.
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.theme_list);
        radioGroup = (MaterialRadioGroup) rootView.findViewById(R.id.radioGroup);
        // The pending scheme starts as the activity's current scheme, so pressing apply without
        // choosing a card writes the same scheme back.
        newColorScheme = SwipeOpenActivity.currentColorScheme;
        final List<ThemeEntity> themeEntityList = new ArrayList<>();

        // intializing button for apply theme action.
        applyButton = (Button)rootView.findViewById(R.id.apply_button);
        // Apply always saves the colour scheme, but saves the light/dark theme only when it
        // differs from the activity's current one.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNewColorScheme(newColorScheme);
                // For example, if SwipeOpenActivity.lightTheme is true and dark is selected,
                // "dark" is written; if light is still selected, no theme value is written at all.
                if (SwipeOpenActivity.lightTheme) {
                    if(isDarkSelected) {
                        saveNewTheme(getString(R.string.dark_theme));
                    }
                }
                else {
                    if(!isDarkSelected) {
                        saveNewTheme(getString(R.string.light_theme));
                    }
                }
                // Calls Utils.restartHotSpotService and then sends a broadcast whose action is the
                // package name followed by ".COLOR_SCHEME_CHANGED", so other components can react
                // to the saved values.
                Utils.restartHotSpotService(mContext, false);
                Intent intent = new Intent(Utils.getPackageName(mContext) + ".COLOR_SCHEME_CHANGED");
                mContext.sendBroadcast(intent);
            }
        });

        // setting theme selector button to user's preference
        if (SwipeOpenActivity.lightTheme) {
            MaterialRadioButton lightThemeButton = (MaterialRadioButton) rootView.findViewById(R.id.lightButton);
            lightThemeButton.setChecked(true);
        }
        else {
            MaterialRadioButton darkThemeButton = (MaterialRadioButton) rootView.findViewById(R.id.darkButton);
            darkThemeButton.setChecked(true);
            isDarkSelected = true;
        }

        radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MaterialRadioGroup materialRadioGroup, int checkedId) {
                // Any id other than the two buttons leaves isDarkSelected unchanged, but the
                // preview is still repainted.
                switch(checkedId) {
                    case R.id.darkButton:
                        isDarkSelected = true;
                        break;
                    case R.id.lightButton:
                        isDarkSelected = false;
                        break;
                    default:
                        break;
                }
                setThemeColors();
            }
        });

        // Prepare all layouts
        prepareDemoThemeLayouts(rootView);

        // set initial demo theme view colors.
        setThemeColors();

        //Preparing color scheme data for grid adapter
        themeEntityList.add(new ThemeEntity(mContext.getResources().getColor(R.color.primarySchemeOne),
                mContext.getResources().getColor(R.color.primarySchemeOneMain),
                mContext.getResources().getColor(R.color.primary_darkSchemeOne),
                mContext.getResources().getColor(R.color.accentSchemeOne),
                R.string.brown_blue_grey));

        themeEntityList.add(new ThemeEntity(mContext.getResources().getColor(R.color.primarySchemeTwo),
                mContext.getResources().getColor(R.color.primarySchemeTwoMain),
                mContext.getResources().getColor(R.color.primary_darkSchemeTwo),
                mContext.getResources().getColor(R.color.accentSchemeTwo),
                R.string.orange_orange));

        themeEntityList.add(new ThemeEntity(mContext.getResources().getColor(R.color.primarySchemeThree),
                mContext.getResources().getColor(R.color.primarySchemeThreeMain),
                mContext.getResources().getColor(R.color.primary_darkSchemeThree),
                mContext.getResources().getColor(R.color.accentSchemeThree),
                R.string.teal_blue_grey));

        themeEntityList.add(new ThemeEntity(mContext.getResources().getColor(R.color.primarySchemeFour),
                mContext.getResources().getColor(R.color.primarySchemeFourMain),
                mContext.getResources().getColor(R.color.primary_darkSchemeFour),
                mContext.getResources().getColor(R.color.accentSchemeFour),
                R.string.indigo_blue));

        themeEntityList.add(new ThemeEntity(mContext.getResources().getColor(R.color.primarySchemeFive),
                mContext.getResources().getColor(R.color.primarySchemeFiveMain),
                mContext.getResources().getColor(R.color.primary_darkSchemeFive),
                mContext.getResources().getColor(R.color.accentSchemeFive),
                R.string.light_orange));

        themeEntityList.add(new ThemeEntity(mContext.getResources().getColor(R.color.primarySchemeSix),
                mContext.getResources().getColor(R.color.primarySchemeSixMain),
                mContext.getResources().getColor(R.color.primary_darkSchemeSix),
                mContext.getResources().getColor(R.color.accentSchemeSix),
                R.string.default_theme));

        // set layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL,false);

        // set adapter
        ThemeGridAdapter.ThemeModifyListener themeModifyListener = new ThemeGridAdapter.ThemeModifyListener() {
            @Override
            public void themeSelected(String themeName) {
                // Stores only the scheme name; it is not persisted until apply is pressed.
                newColorScheme = themeName;
                setThemeColors();
            }

            @Override
            public void scrollToPosition(final int position) {
                // Posting the scroll moves it off the current call. The loop below calls this
                // before the layout manager and adapter are set, so the post lets
                // smoothScrollToPosition run later on the message queue.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.smoothScrollToPosition(position);
                    }
                });
            }
        };
        // Gets the activity's current scheme, which at this point equals newColorScheme because no
        // card has been chosen yet.
        mThemeGridAdapter = new ThemeGridAdapter(themeEntityList, SwipeOpenActivity.currentColorScheme,
                themeModifyListener);

        // Set current position to recycler view.
        for (ThemeEntity entity : themeEntityList) {
            // Compares the current scheme name with each entity's string resource. For example, if
            // the current scheme matches the fourth entry, indexOf returns 3 and the list scrolls
            // there. If nothing matches, no scroll happens.
            if(SwipeOpenActivity.currentColorScheme.equals(getString(entity.getColorSchemeStringResource())))
                themeModifyListener.scrollToPosition(themeEntityList.indexOf(entity));
        }

        // Setting layout manager and grid adapter to recycler view.
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Card spacing is stored as an integer in dp and is converted to pixels for this display
        // before it goes to the decoration.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(Utils.DPToPixels(
                mContext, getResources().getInteger(R.integer.theme_card_spacing))));
        mRecyclerView.setAdapter(mThemeGridAdapter);

        return rootView;
    }

    /**
     * Saves new theme data {light/dark} through DataStoreUtil.
     * @param newTheme string data for theme type.
     */
    final void saveNewTheme(String newTheme) {
        // Both save methods resolve their storage key from a string resource and hand key and
        // value to DataStoreUtil.putValue.
        String key = getString(R.string.select_theme);
        DataStoreUtil.putValue(key, newTheme);
    }

    /**
     * Saves the name of the new color scheme through DataStoreUtil.
     * @param newColorScheme name of the color scheme.
     */
    final void saveNewColorScheme(String newColorScheme) {
        String key = getString(R.string.color_scheme);
        DataStoreUtil.putValue(key, newColorScheme);
    }

    /**
     * This function updates theme mockup view for theme change.
     */
    void setThemeColors() {
        int cardBackgroundColor;
        int windowBackgroundColor;

        int mainGridViewBackgroundResource = 0;
        int subGridViewBackgroundResource = 0;

        int primaryColor;
        int primaryDarkColor;
        int accentColor;
        int popupColor;
        int primaryTextColor;
        // Secondary text uses the same colour in both light and dark modes; only the primary text
        // colour switches.
        int secondaryTextColor = getResources().getColor(R.color.light_gray);

        // set card and window background colors.
        if(!isDarkSelected) {
            cardBackgroundColor = getResources().getColor(R.color.cardview_light_background);
            windowBackgroundColor = getResources().getColor(R.color.background_material_light);
            popupColor = Color.argb(238, 238, 238, 238);
            primaryTextColor = Color.rgb(84, 84, 84);
        }
        else {
            cardBackgroundColor = getResources().getColor(R.color.cardview_dark_background);
            windowBackgroundColor = getResources().getColor(R.color.background_material_dark);
            popupColor = Color.argb(238, 17, 17, 17);
            primaryTextColor = Color.rgb(206, 206, 206);
        }

        // set grid background color and PCA color scheme.
        if(newColorScheme.equals(getString(R.string.brown_blue_grey))){
            primaryColor = getResources().getColor(R.color.primarySchemeOne);
            primaryDarkColor = getResources().getColor(R.color.primary_darkSchemeOne);
            accentColor = getResources().getColor(R.color.accentSchemeOne);
            mainGridViewBackgroundResource = R.drawable.button_grid_non_material_scheme_one;
            subGridViewBackgroundResource = R.drawable.sub_button_grid_non_material_scheme_one;
        }
        else if(newColorScheme.equals(getString(R.string.orange_orange))){
            primaryColor = getResources().getColor(R.color.primarySchemeTwo);
            primaryDarkColor = getResources().getColor(R.color.primary_darkSchemeTwo);
            accentColor = getResources().getColor(R.color.accentSchemeTwo);
            mainGridViewBackgroundResource = R.drawable.button_grid_non_material_scheme_two;
            subGridViewBackgroundResource = R.drawable.sub_button_grid_non_material_scheme_two;
        }
        else if(newColorScheme.equals(getString(R.string.teal_blue_grey))){
            primaryColor = getResources().getColor(R.color.primarySchemeThree);
            primaryDarkColor = getResources().getColor(R.color.primary_darkSchemeThree);
            accentColor = getResources().getColor(R.color.accentSchemeThree);
            mainGridViewBackgroundResource = R.drawable.button_grid_non_material_scheme_three;
            subGridViewBackgroundResource = R.drawable.sub_button_grid_non_material_scheme_three;
        }
        else if(newColorScheme.equals(getString(R.string.indigo_blue))){
            primaryColor = getResources().getColor(R.color.primarySchemeFour);
            primaryDarkColor = getResources().getColor(R.color.primary_darkSchemeFour);
            accentColor = getResources().getColor(R.color.accentSchemeFour);
            mainGridViewBackgroundResource = R.drawable.button_grid_non_material_scheme_four;
            subGridViewBackgroundResource = R.drawable.sub_button_grid_non_material_scheme_four;
        }
        else if(newColorScheme.equals(getString(R.string.light_orange))){
            primaryColor = getResources().getColor(R.color.primarySchemeFive);
            primaryDarkColor = getResources().getColor(R.color.primary_darkSchemeFive);
            accentColor = getResources().getColor(R.color.accentSchemeFive);
            mainGridViewBackgroundResource = R.drawable.button_grid_non_material_scheme_five;
            subGridViewBackgroundResource = R.drawable.sub_button_grid_non_material_scheme_five;
        }
        else if(newColorScheme.equals(getString(R.string.default_theme))){
            primaryColor = getResources().getColor(R.color.primarySchemeSix);
            primaryDarkColor = getResources().getColor(R.color.primary_darkSchemeSix);
            accentColor = getResources().getColor(R.color.accentSchemeSix);
            mainGridViewBackgroundResource = R.drawable.button_grid_non_material_scheme_six;
            subGridViewBackgroundResource = R.drawable.sub_button_grid_non_material_scheme_six;
        }
        else {
            // An unrecognised scheme name falls back to the same values as the sixth scheme, so
            // the preview is never left uncoloured.
            primaryColor = getResources().getColor(R.color.primarySchemeSix);
            primaryDarkColor = getResources().getColor(R.color.primary_darkSchemeSix);
            accentColor = getResources().getColor(R.color.accentSchemeSix);
            mainGridViewBackgroundResource = R.drawable.button_grid_non_material_scheme_six;
            subGridViewBackgroundResource = R.drawable.sub_button_grid_non_material_scheme_six;
        }

        //Update grid button background
        for(View v: mainGridViews)
            v.setBackgroundResource(mainGridViewBackgroundResource);
        for(View v: subGridViews)
            v.setBackgroundResource(subGridViewBackgroundResource);

        //Update PCA color schemes
        for(View v: primaryColorViews)
            v.setBackgroundColor(primaryColor);
        for(View v: accentColorViews)
            v.setBackgroundColor(accentColor);
        for(View v: primaryDarkColorViews)
            v.setBackgroundColor(primaryDarkColor);

        //Update window background color
        for(View v: windowBackgroundViews)
            v.setBackgroundColor(windowBackgroundColor);

        //Update primary and secondary text fields
        for(View v: primaryTextViews)
            ((TextView)v).setTextColor(primaryTextColor);
        for(View v: secondaryTextViews)
            ((TextView)v).setTextColor(secondaryTextColor);

        //Update card-background color
        for(View v: cardBackgroundViews)
            ((CardView)v).setCardBackgroundColor(cardBackgroundColor);
        for(View v: popupViews)
            ((CardView) v).setCardBackgroundColor(popupColor);
    }

    /**
     * Lays out all the demo layouts required for theme fragment
     * @param parentView parent of all demo layouts
     */
    void prepareDemoThemeLayouts(View parentView) {

        // Container for demo grid buttons
        LinearLayout firstGridRow = (LinearLayout) parentView.findViewById(R.id.first_row);
        LinearLayout secondGridRow = (LinearLayout) parentView.findViewById(R.id.second_row);
        LinearLayout thirdGridRow = (LinearLayout) parentView.findViewById(R.id.third_row);

        // Container for demo folder container
        RelativeLayout folderContainer = (RelativeLayout) parentView.findViewById(R.id.folder_container);
        LinearLayout subGridRow = (LinearLayout) parentView.findViewById(R.id.sub_row);

        // Holder for floating button menu
        LinearLayout floatingButtonHolder = (LinearLayout) parentView.findViewById(R.id.floating_demo);

        // container holding virtual card views.
        LinearLayout cardViewsContainer = (LinearLayout) parentView.findViewById(R.id.card_container);

        // Inflating layout
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        // Setting up PCA colors.
        primaryColorViews.add(parentView.findViewById(R.id.primary));
        // The primary and primary-dark swatches come straight from the fragment layout, so they
        // exist only once per view creation.
        primaryDarkColorViews.add(parentView.findViewById(R.id.primary_dark));

        // Initializing demo floating button menu
        SquareButton floatingButtonDemo = (SquareButton)layoutInflater
                .inflate(R.layout.demo_grid_sub_button_template, floatingButtonHolder, false);
        subGridViews.add(floatingButtonDemo);
        floatingButtonHolder.addView(floatingButtonDemo);

        // Initializing demo grid buttons
        for(int i = 0; i < 12; i++) {

            SquareButton mainGridDemoButton;
            if(i < 4) {
                // Each inflate passes the target row with attachToRoot false, so the button gets
                // that row's layout params, and it is then added explicitly.
                mainGridDemoButton = (SquareButton)layoutInflater
                        .inflate(R.layout.demo_grid_main_button_template, firstGridRow, false);
                mainGridViews.add(mainGridDemoButton);
                firstGridRow.addView(mainGridDemoButton);
            } else if ( i <  8) {
                mainGridDemoButton = (SquareButton)layoutInflater
                        .inflate(R.layout.demo_grid_main_button_template, secondGridRow, false);
                mainGridViews.add(mainGridDemoButton);
                secondGridRow.addView(mainGridDemoButton);
            } else {
                mainGridDemoButton = (SquareButton)layoutInflater
                        .inflate(R.layout.demo_grid_main_button_template, thirdGridRow, false);
                mainGridViews.add(mainGridDemoButton);
                thirdGridRow.addView(mainGridDemoButton);
            }
        }

        // Initializing demo layout for folder
        View folderLayout = layoutInflater.inflate(R.layout.demo_folder_layout, folderContainer, false);
        // The folder mock is registered as a popup, so it takes the translucent popup colour
        // rather than the card colour.
        folderContainer.addView(folderLayout);
        popupViews.add(folderLayout);

        // Initializing demo sub grid buttons
        for(int i = 0; i < 5; i++) {
            SquareButton subGridDemoButton = (SquareButton)layoutInflater
                    .inflate(R.layout.demo_grid_sub_button_template, subGridRow, false);
            subGridViews.add(subGridDemoButton);
            subGridRow.addView(subGridDemoButton);
        }

        // The mock's background view follows the light/dark window background colour.
        windowBackgroundViews.add(parentView.findViewById(R.id.background));

        // Initializing demo card views.
        for(int i = 0; i < 3; i++){
            // Each of the three cards is registered three times: as a card background, and through
            // its two text views as primary and secondary text.
            View card = layoutInflater.inflate(R.layout.demo_card_template, cardViewsContainer, false);
            cardViewsContainer.addView(card);
            cardBackgroundViews.add(card);
            primaryTextViews.add(card.findViewById(R.id.app_name));
            secondaryTextViews.add(card.findViewById(R.id.package_name));
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The stored context is used later for colour lookups, inflation, DPToPixels and the apply
        // broadcast, so those steps depend on this running first.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
