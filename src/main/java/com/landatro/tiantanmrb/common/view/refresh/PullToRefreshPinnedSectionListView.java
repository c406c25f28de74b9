/*
 * Wraps a PinnedSectionListView in the pull-to-refresh container, so pinned section rows and pull
 * refresh work on one list.
 */
package com.landatro.tiantanmrb.common.view.refresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可下拉刷新、上拉加载的PinnedSectionListView
 */
public class PullToRefreshPinnedSectionListView extends PullToRefreshBase<PinnedSectionListView> {

    public PullToRefreshPinnedSectionListView(Context context) {
        super(context);
    }

    public PullToRefreshPinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected PinnedSectionListView createRefreshableView(Context context, AttributeSet attrs) {
        // The container's attrs go to the inner list as well, so layout attributes apply to both.
        PinnedSectionListView listView = new PinnedSectionListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return isFirstItemVisible(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isLastItemVisible(getRefreshableView());
    }
}
