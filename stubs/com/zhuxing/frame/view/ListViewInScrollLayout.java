// Stand-in for com.zhuxing.frame's view.ListViewInScrollLayout (the in-house framework, which no registry serves).
package com.zhuxing.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView to place inside a scrolling layout: it is as tall as all its rows, so the outer layout
 * does the scrolling.
 */
public class ListViewInScrollLayout extends ListView {

    public ListViewInScrollLayout(Context context) {
        super(context);
    }

    public ListViewInScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewInScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a MeasureSpec holds, AT_MOST: the list measures every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
