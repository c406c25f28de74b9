/*
 * Turns an over-pull at the edge of a child view into a refresh by scrolling this container
 * itself. A touch goes first through onInterceptTouchEvent, which calls startDragIfPulled until a
 * move passes the touch slop in an allowed direction while the subclass reports the child at that
 * edge. From then on onTouchEvent feeds each move to pullTo, and the release either starts a
 * refresh or rolls back. The state, the drag flag, initialY and currentMode are shared by these
 * steps. While refreshing the container ignores touches until onRefreshComplete resets the state
 * and scrolls back to 0.
 */
package com.landatro.tiantanmrb.common.view.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * 下拉刷新/上拉加载的容器：刷新头、可刷新的视图（由子类创建）和刷新尾竖直排列，头和尾平时藏在
 * 可见区域之外。视图已到顶（或到底）时继续下拉（或上拉），拉过刷新头的高度后松手即开始刷新：
 * 头（或尾）停在可见处，并以当时的方向（getCurrentMode）通知 OnRefreshListener；
 * onRefreshComplete 结束刷新并收回。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The scroll moves half as far as the finger, so a pull must cover twice the loading height to
     * reach release.
     */
    private static final float FRICTION = 2.0f;
    /**
     * Milliseconds for each roll to a rest position.
     */
    private static final int SCROLL_DURATION = 200;

    /**
     * RESET at rest, PULL_TO_REFRESH while dragging short of the loading height,
     * RELEASE_TO_REFRESH once past it, REFRESHING from release until onRefreshComplete.
     */
    private static final int STATE_RESET = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    /**
     * Which pull directions setMode allows; PULL_FROM_START pulls down at the top, PULL_FROM_END
     * pulls up at the bottom.
     */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    /**
     * 60dp in pixels: the height of both strips and the scroll, after friction, that arms a
     * refresh.
     */
    private final int loadingHeight;
    private final int touchSlop;

    private Mode mode = Mode.PULL_FROM_START;
    /**
     * Direction of the pull in progress or the last one, set when a drag starts; mode is only the
     * set of directions allowed.
     */
    private Mode currentMode = Mode.PULL_FROM_START;
    private int state = STATE_RESET;
    private boolean isBeingDragged;
    /**
     * Y of the down event, moved to the point where the drag starts so the slop is not counted in
     * the pull.
     */
    private float initialY;
    private ValueAnimator scrollAnimator;
    private OnRefreshListener<T> onRefreshListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        loadingHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        headerLayout = new LoadingLayout(context, true);
        footerLayout = new LoadingLayout(context, false);
        // Called from the base constructor before any subclass fields are initialised, so
        // implementations work from the arguments alone.
        refreshableView = createRefreshableView(context, attrs);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, loadingHeight));
        // Height 0 with weight 1 gives the child what the two strips leave; with the negative
        // padding below that comes to the container's own height.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, loadingHeight));
        // The negative padding puts the header above and the footer below the visible area.
        setPadding(0, -loadingHeight, 0, -loadingHeight);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * 当前（或最近一次）刷新的方向：PULL_FROM_START 为下拉，PULL_FROM_END 为上拉
     */
    public Mode getCurrentMode() {
        return currentMode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * The header when includeStart is true, otherwise the footer.
     */
    public LoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return includeStart ? headerLayout : footerLayout;
    }

    public void onRefreshComplete() {
        // Only a refresh or a pull in progress is ended; at rest the call does nothing, so a
        // second call has no effect.
        if (state != STATE_RESET) {
            state = STATE_RESET;
            headerLayout.reset();
            footerLayout.reset();
            smoothScrollTo(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // During a refresh the container leaves all events to the child.
        if (state == STATE_REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged) {
                    // Once startDragIfPulled sets isBeingDragged, the return below takes the rest
                    // of the gesture from the child.
                    startDragIfPulled(event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                break;
            default:
                break;
        }
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (state == STATE_REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touches that no child takes (an empty list) still start a pull.
                initialY = event.getY();
                // Returning true when a pull could begin makes the later MOVE and UP events come
                // to this view.
                return (mode.permitsPullFromStart() && isReadyForPullStart())
                        || (mode.permitsPullFromEnd() && isReadyForPullEnd());
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged) {
                    startDragIfPulled(event.getY());
                }
                if (isBeingDragged) {
                    pullTo(event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    // A release past the loading height starts the refresh; a shorter one rolls
                    // back and the listener is not called.
                    if (state == STATE_RELEASE_TO_REFRESH) {
                        startRefreshing();
                    } else {
                        state = STATE_RESET;
                        smoothScrollTo(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void startDragIfPulled(float y) {
        float dy = y - initialY;
        // Example with a slop of 16 px: a move 20 px down at the top starts a PULL_FROM_START
        // drag, while a move of 10 px either way does nothing yet.
        if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
            currentMode = Mode.PULL_FROM_START;
        } else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
            currentMode = Mode.PULL_FROM_END;
        } else {
            return;
        }
        isBeingDragged = true;
        // The pull is measured from here, so scrolling starts from zero right after the slop.
        initialY = y;
    }

    private void pullTo(float y) {
        int scroll;
        if (currentMode == Mode.PULL_FROM_START) {
            // Pulling down gives a negative scroll that shows the header above; min keeps a finger
            // moved back above its start at 0 so the footer cannot show. Example: 150 px down
            // gives -75 after friction.
            scroll = Math.round(Math.min(initialY - y, 0) / FRICTION);
        } else {
            // Mirror case for pull-up: a positive scroll shows the footer, and max keeps it at 0
            // or more.
            scroll = Math.round(Math.max(initialY - y, 0) / FRICTION);
        }
        scrollTo(0, scroll);
        LoadingLayout layout = currentMode == Mode.PULL_FROM_START ? headerLayout : footerLayout;
        // Example at density 2: loadingHeight is 120 px, reached after 240 px of finger travel.
        // Labels change only when the state changes, not on every move.
        if (Math.abs(scroll) >= loadingHeight) {
            if (state != STATE_RELEASE_TO_REFRESH) {
                state = STATE_RELEASE_TO_REFRESH;
                layout.releaseToRefresh();
            }
        } else if (state != STATE_PULL_TO_REFRESH) {
            state = STATE_PULL_TO_REFRESH;
            layout.pullToRefresh();
        }
    }

    private void startRefreshing() {
        state = STATE_REFRESHING;
        if (currentMode == Mode.PULL_FROM_START) {
            headerLayout.refreshing();
            // Stops with the whole header in view while the listener works; the footer case stops
            // at +loadingHeight.
            smoothScrollTo(-loadingHeight);
        } else {
            footerLayout.refreshing();
            smoothScrollTo(loadingHeight);
        }
        // The listener runs after the state is REFRESHING, so touches are already ignored and
        // getCurrentMode tells which edge was pulled.
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    private void smoothScrollTo(int y) {
        if (scrollAnimator != null) {
            // Cancels a roll still running so two animators do not fight over the scroll.
            scrollAnimator.cancel();
        }
        // Starts from wherever the pull left the scroll, so the roll works from any point.
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        scrollAnimator.setDuration(SCROLL_DURATION);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }

    /**
     * 列表是否已滚到顶：空列表，或第一项完整可见
     */
    protected static boolean isFirstItemVisible(AbsListView listView) {
        Adapter adapter = listView.getAdapter();
        // No adapter or an empty one counts as at the top, so a pull can start on an empty list.
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        if (listView.getFirstVisiblePosition() > 0) {
            return false;
        }
        // Position 0 is the first child; its top at or below the padding means it is fully shown,
        // and a missing child counts as at the top.
        View first = listView.getChildAt(0);
        return first == null || first.getTop() >= listView.getPaddingTop();
    }

    /**
     * 列表是否已滚到底：空列表，或最后一项完整可见
     */
    protected static boolean isLastItemVisible(AbsListView listView) {
        Adapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        int lastVisible = listView.getLastVisiblePosition();
        // Any row after the last visible one means the end is not reached.
        if (lastVisible < listView.getCount() - 1) {
            return false;
        }
        // Children start at the first visible position, so the difference is the child index; its
        // bottom must be above the bottom padding.
        View last = listView.getChildAt(lastVisible - listView.getFirstVisiblePosition());
        return last == null || last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }
}
