/*
 * Serves pager tabs through FragmentPagerAdapter, which keeps created fragments in the
 * FragmentManager. It pairs the supplied fragments by position with two fixed titles, a summary
 * page and a health-advice page.
 */
package com.landatro.tiantanmrb.mr.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class PhysicalExaminationAdapter extends FragmentPagerAdapter {

    public String[] titles = {"体检汇总", "健康建议"};
    private List<Fragment> fragments;

    public PhysicalExaminationAdapter(FragmentManager fm) {
        super(fm);
    }

    public PhysicalExaminationAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragments = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments == null ? null : fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are indexed directly, so the fragment list must hold at most two entries, or a
        // title lookup past index 1 throws.
        return titles[position];
    }
}
