/*
 * Draws a vertical wheel of adapter rows on a canvas, with the current item between two lines, and
 * moves it by drag, fling or setCurrentItem. Drags and flings go through doScroll, which adds to
 * scrollingOffset and switches currentItem whenever another row comes nearest the middle, keeping
 * the rows where they are on screen. A Scroller drives flings and the final roll to the middle
 * through computeScroll; the justifying flag tells computeScroll whether to move only the drawing
 * or to go through doScroll. Rows are drawn one at a time, each at the height measured for item 0.
 */
package com.landatro.tiantanmrb.common.view.wheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.landatro.tiantanmrb.common.view.wheelView.adapter.WheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直排列适配器的各项，当前项显示在中间两条线之间。拖动或快速滑动后停在最近的一项，
 * 当前项每改变一次就通知 OnWheelChangedListener。
 */
public class WheelView extends View {

    /**
     * Rows shown until setVisibleItems is called; it sets the measured height.
     */
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    /**
     * Milliseconds for the roll back to the middle.
     */
    private static final int JUSTIFY_DURATION = 300;

    private WheelTextAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    /**
     * Height of item 0, measured lazily and cached; 0 means not measured yet or no items, and
     * drawing, touch and scrolling then do nothing.
     */
    private int itemHeight;
    /**
     * How far, in pixels, the items are drawn below their rest position.
     */
    private int scrollingOffset;
    /**
     * The last view drawn or measured, passed back to the adapter on the next getItem call.
     */
    private View recycledItem;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Last Scroller position read in computeScroll; reset to 0 whenever a fling or roll starts,
     * since both start from position 0.
     */
    private int lastScrollY;
    /**
     * True while the Scroller runs the roll to the middle rather than a fling.
     */
    private boolean justifying;
    private final Paint linePaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A roll back to the middle that is cut short ends at the middle.
                if (justifying) {
                    justifying = false;
                    scrollingOffset = 0;
                }
                // Stops any fling or roll so the finger takes over from where the rows are.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, so the sign is flipped to move
                // the rows with the finger.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                justifying = false;
                // The bounds are so wide that a fling ends by itself or when doScroll hits an end
                // item, not at a Scroller limit.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }
        });
        // With long press off, a finger held still and then dragged still scrolls.
        gestureDetector.setIsLongpressEnabled(false);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Cleared so the next getItemHeight measures item 0 of the new adapter and no old row view
        // is handed to it.
        itemHeight = 0;
        recycledItem = null;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        // Also sets how many extra rows onDraw draws past each edge.
        visibleItems = count;
        requestLayout();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * An index outside the adapter's items is ignored. With animated the wheel rolls from the old
     * item to the new one; the current item changes at once either way.
     */
    public void setCurrentItem(int index, boolean animated) {
        // In these cases no listener is called and nothing moves.
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
            return;
        }
        // Any fling or roll in progress is dropped before the item changes.
        scroller.forceFinished(true);
        justifying = false;
        int oldItem = currentItem;
        changeCurrentItem(index);
        if (animated && getItemHeight() > 0) {
            // Draw the new item where the old one was, then roll it to the middle.
            scrollingOffset += (index - oldItem) * getItemHeight();
            // Example: from item 2 to 5 with 40 px rows adds 120, which still draws item 2 in the
            // middle; justify then rolls the 120 px back to 0.
            justify();
        } else {
            scrollingOffset = 0;
            invalidate();
        }
    }

    /**
     * Listeners are called in the order added, each with old and new index; one added twice is
     * called twice.
     */
    private void changeCurrentItem(int index) {
        int oldItem = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldItem, index);
        }
    }

    private int getItemHeight() {
        // Item 0 is measured with no limits; every row is later drawn at this height.
        if (itemHeight == 0 && viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            View item = viewAdapter.getItem(0, recycledItem, null);
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = item.getMeasuredHeight();
            recycledItem = item;
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        // Only when the width is not fixed are all items measured to find the widest; this walks
        // every item.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY && viewAdapter != null) {
            for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
                View item = viewAdapter.getItem(i, recycledItem, null);
                item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                width = Math.max(width, item.getMeasuredWidth());
                recycledItem = item;
            }
        }
        width += getPaddingLeft() + getPaddingRight();
        // Example: 40 px rows and 5 visible give 200 px plus padding.
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getItemHeight();
        if (height == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Top of the middle slot where the current item rests; a 200 px view with 40 px rows gives
        // 80.
        int centerTop = (getHeight() - height) / 2;
        // One row more than half each way so rows partly shown at the edges are drawn: 5 visible
        // gives half 3 and up to 7 rows.
        int half = visibleItems / 2 + 1;
        // During a long animated roll the offset spans several rows, so the window of drawn
        // indices shifts by that many rows.
        int shift = scrollingOffset / height;
        for (int i = currentItem - shift - half; i <= currentItem - shift + half; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            View item = viewAdapter.getItem(i, recycledItem, null);
            item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            item.layout(0, 0, width, height);
            recycledItem = item;
            canvas.save();
            // Row i sits (i - currentItem) rows from the middle, moved down by scrollingOffset.
            canvas.translate(getPaddingLeft(), centerTop + (i - currentItem) * height + scrollingOffset);
            item.draw(canvas);
            canvas.restore();
        }
        // The two lines frame the middle slot across the full width, padding included.
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + height, getWidth(), centerTop + height, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemHeight() == 0) {
            // Touches are consumed even when disabled or empty, so they do not pass to views
            // behind.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            // Keeps a scrolling parent, such as a list holding the wheel, from taking the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // An UP the detector did not turn into a fling ends the drag with a roll to the middle;
        // after a fling computeScroll starts that roll.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    /**
     * Moves the items by delta pixels; the item nearest the middle becomes the current one. The
     * wheel stops at its first and last items. Returns true when it stopped at one.
     */
    private boolean doScroll(int delta) {
        int height = getItemHeight();
        if (height == 0) {
            return true;
        }
        int count = viewAdapter.getItemsCount();
        scrollingOffset += delta;
        // Once the offset passes half a row the current item changes. Example: 40 px rows, item 5,
        // offset 0 and delta +50 give offset 50, which rounds to 1 row, so target 4 and offset 10:
        // item 4 is drawn 10 px below the middle.
        int target = currentItem - Math.round((float) scrollingOffset / height);
        target = Math.max(0, Math.min(count - 1, target));
        // Keeps the rows where they were on screen while the index changes.
        scrollingOffset -= (currentItem - target) * height;
        boolean stopped = false;
        // Past the first item downward or the last upward the offset is dropped and the caller is
        // told the wheel stopped.
        if ((target == 0 && scrollingOffset > 0) || (target == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
            stopped = true;
        }
        if (target != currentItem) {
            changeCurrentItem(target);
        }
        invalidate();
        return stopped;
    }

    /**
     * Rolls the current item back to the middle.
     */
    private void justify() {
        // Already in the middle, so no roll starts.
        if (scrollingOffset == 0) {
            return;
        }
        lastScrollY = 0;
        justifying = true;
        // The Scroller runs from 0 to -scrollingOffset and computeScroll adds each step to the
        // offset, so an offset of 10 reaches 0 after 300 ms.
        scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // computeScroll runs on every draw; false means no fling or roll is running.
        if (!scroller.computeScrollOffset()) {
            return;
        }
        int y = scroller.getCurrY();
        // The Scroller gives absolute positions; only the change since the last call is applied.
        int delta = y - lastScrollY;
        lastScrollY = y;
        if (justifying) {
            // Only the drawing moves; the current item is already the one rolled to.
            scrollingOffset += delta;
            if (scroller.isFinished()) {
                justifying = false;
                scrollingOffset = 0;
            }
            invalidate();
        } else {
            // A fling ends early when it hits an end item.
            if (doScroll(delta)) {
                scroller.forceFinished(true);
            }
            // After the fling the nearest row is rolled to the middle.
            if (scroller.isFinished()) {
                justify();
            }
        }
    }
}
