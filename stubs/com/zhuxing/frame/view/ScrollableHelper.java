// Stand-in for com.zhuxing.frame's view.ScrollableHelper (the in-house framework, which no registry serves).
package com.zhuxing.frame.view;

import android.view.View;

/**
 * Tells {@link CollapsingLayout} whether the scrolling view of the current page is at its top, so the
 * layout knows when a downward drag belongs to it.
 */
public class ScrollableHelper {

    /** A page whose content scrolls inside a CollapsingLayout. */
    public interface ScrollableContainer {
        /** The view that scrolls: a ListView, ScrollView or any view that scrolls vertically. */
        View getContentView();
    }

    private ScrollableContainer currentContainer;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        this.currentContainer = container;
    }

    /** True when there is no scrolling view or it cannot scroll further up. */
    public boolean isTop() {
        if (currentContainer == null) {
            return true;
        }
        View view = currentContainer.getContentView();
        return view == null || !view.canScrollVertically(-1);
    }
}
