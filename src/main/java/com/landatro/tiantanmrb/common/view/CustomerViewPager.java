/*
 * Adds nothing to ViewPager: both constructors pass straight to its own, so it behaves like the
 * stock pager.
 */
package com.landatro.tiantanmrb.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 报告浏览页的ViewPager。
 */
public class CustomerViewPager extends ViewPager {

    public CustomerViewPager(Context context) {
        super(context);
    }

    public CustomerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
