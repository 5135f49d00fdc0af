/*
 * Pages a ViewPager through a caller-supplied list of tutorial fragments; page count and each page
 * come straight from that list, so requested positions must stay within its size.
 */
package com.galtanex.drawerapp.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.galtanex.drawerapp.R;

import java.util.List;

public class TutorialPagerAdapter extends FragmentStatePagerAdapter {

    List<Fragment> tutorialLists;
    Context mContext;

    public TutorialPagerAdapter(FragmentManager fm, Context context, List<Fragment> tutorials) {
        super(fm);
        tutorialLists = tutorials;
        mContext = context;
    }

    @Override
    public int getCount() {
        return tutorialLists.size();
    }

    @Override
    public Fragment getItem(int position) {
        return tutorialLists.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page gets the same title string; position is not used.
        return mContext.getString(R.string.mi_bullet);
    }

}
