/*
 * Pages through a caller-supplied list of fragments with FragmentStatePagerAdapter, which can
 * destroy off-screen fragments and save their state. The list can be given at construction or
 * swapped later through setFragments, which also refreshes the pager. While the list is null the
 * pager reports zero pages.
 */
package com.landatro.tiantanmrb.mr.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class MrClassifyAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Fragment> fragments;

    public MrClassifyAdapter(FragmentManager fm) {
        super(fm);
    }

    public MrClassifyAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
        super(fm);
        this.fragments = fragmentList;
    }

    public void setFragments(ArrayList<Fragment> fragmentList) {
        this.fragments = fragmentList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments == null ? null : fragments.get(position);
    }

}
