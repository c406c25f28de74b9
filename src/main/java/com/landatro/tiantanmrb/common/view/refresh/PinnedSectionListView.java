/*
 * Draws a copy of the current section's header row over the top of the list after the normal rows
 * are drawn. On each draw it finds the nearest section row at or above the first visible position,
 * asks the adapter for that row's view only when the section changes, and shifts it up when the
 * next section row comes within its height. The pinned view and its position are cached between
 * draws and dropped when the adapter is replaced or reports changed data.
 */
package com.landatro.tiantanmrb.common.view.refresh;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题悬停的ListView：适配器实现 PinnedSectionCallback 时，当前所在分组的标题行
 * 固定画在列表顶部，下一个分组的标题到达时把它推上去。
 */
public class PinnedSectionListView extends ListView {

    /**
     * 由适配器实现：哪种 view type 是分组标题
     */
    public interface PinnedSectionCallback {
        boolean isItemViewTypeSectioned(int viewType);
    }

    /**
     * Built by the adapter for the pinned section and handed back to getView as the view to reuse
     * when another section is pinned.
     */
    private View pinnedView;
    /**
     * List position of the section now held in pinnedView; -1 makes dispatchDraw build the view
     * again.
     */
    private int pinnedPosition = -1;
    /**
     * Kept so the observer can be unregistered from an adapter being replaced.
     */
    private ListAdapter observedAdapter;
    /**
     * Makes the pinned row be built again from the changed data.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            pinnedPosition = -1;
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Dropped so no row view from the old adapter is handed to the new one.
        pinnedView = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }

    private PinnedSectionCallback getCallback() {
        ListAdapter adapter = getAdapter();
        // ListView wraps the adapter when header or footer views are added; the callback is looked
        // for on the wrapped one.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionCallback ? (PinnedSectionCallback) adapter : null;
    }

    private boolean isSection(PinnedSectionCallback callback, int position) {
        // Positions are list positions, so the view type is asked of the adapter the list actually
        // uses.
        return callback.isItemViewTypeSectioned(getAdapter().getItemViewType(position));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The rows are drawn first so the pinned copy lands on top of them.
        super.dispatchDraw(canvas);
        PinnedSectionCallback callback = getCallback();
        if (callback == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        int section = first;
        // Walks up from the first visible row to the nearest section row; the cost grows with the
        // number of rows since the last section.
        while (section >= 0 && !isSection(callback, section)) {
            section--;
        }
        // No section above, or the section row itself still sits fully at the top.
        if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }
        if (section != pinnedPosition) {
            pinnedView = getAdapter().getView(section, pinnedView, this);
            // Width is fixed to the list's inner width; height is left free so the row takes its
            // natural height.
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            pinnedView.measure(widthSpec, heightSpec);
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
            pinnedPosition = section;
        }
        // The next section row pushes the pinned one up as it arrives.
        int offset = 0;
        // Example: pinned height 40 and the next section row's top 25 px below the padding give
        // offset -15, so the pinned row is drawn 15 px higher and the two just touch; at 40 or
        // more it stays in place.
        for (int i = 1; i < getChildCount(); i++) {
            if (isSection(callback, first + i)) {
                int nextTop = getChildAt(i).getTop() - getPaddingTop();
                if (nextTop < pinnedView.getHeight()) {
                    offset = nextTop - pinnedView.getHeight();
                }
                break;
            }
        }
        canvas.save();
        // The view was laid out at 0,0, so this translation alone places it inside the list's
        // padding.
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        pinnedView.draw(canvas);
        canvas.restore();
    }
}
