/*
 * Pages through a fragment list with FragmentStatePagerAdapter, where the page count can be set
 * apart from the list size. When pageCount is positive it wins, and getItem falls back to wrapping
 * the position with a modulo, so fewer fragments can fill more pages. getItemPosition always
 * returns POSITION_NONE, so every notifyDataSetChanged rebuilds all pages.
 */
package com.landatro.tiantanmrb.mr.adapter;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;

public class ViewPagerWithStateFragmentAdpter extends FragmentStatePagerAdapter {
    ArrayList<Fragment> fragments;
    ArrayList<String> titles;
    int pageCount;//page数量
    Handler handler;

    public ViewPagerWithStateFragmentAdpter(FragmentManager fm, ArrayList<Fragment> fragmentList, ArrayList<String> titleList) {
        super(fm);
        this.fragments = fragmentList;
        this.titles = titleList;
    }

    public ViewPagerWithStateFragmentAdpter(FragmentManager fm, ArrayList<Fragment> fragmentList, int reportClassCount, Handler handler) {
        super(fm);
        this.fragments = fragmentList;
        this.pageCount = reportClassCount;
        this.handler = handler;
    }

    public ViewPagerWithStateFragmentAdpter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(ArrayList<Fragment> fragmentList, int reportClassCount) {
        this.pageCount = reportClassCount;
        this.fragments = fragmentList;
        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // Example: pageCount 0 with 3 fragments gives 3 pages, while pageCount 5 gives 5 pages.
        return pageCount > 0 ? pageCount : fragments != null ? fragments.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        // With pageCount 5 and 3 fragments, position 4 fails the direct get and the exception is
        // swallowed; 4 % 3 = 1 then returns the second fragment.
        if (pageCount > 0) {
            try {
                return fragments.get(position);
            } catch (Exception e) {
            }
        }
        return fragments.get(position % fragments.size());
    }

    // 返回POSITION_NONE，标志着页面数据将会被更新
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null && titles.size() > position ? titles.get(position) : "";
    }

}
