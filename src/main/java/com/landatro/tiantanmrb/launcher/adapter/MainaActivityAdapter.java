/*
 * Feeds a fixed list of Fragments to a pager through FragmentPagerAdapter, one page per list entry
 * in list order.
 */
package com.landatro.tiantanmrb.launcher.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MainaActivityAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;


    /**
     * The list stays null with this constructor, so getCount reports 0 pages.
     */
    public MainaActivityAdapter(FragmentManager fm) {
        super(fm);
    }

    public MainaActivityAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }


    @Override
    public Fragment getItem(int position) {
        // The list is read directly, so a position outside 0 to size minus 1 throws.
        return fragmentList == null ? null : fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList == null ? 0 : fragmentList.size();
    }
}
