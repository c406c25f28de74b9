/*
 * The panel hides the content by measuring itself shorter. onMeasure subtracts the unshown part of
 * the content's height, set by fraction, so the child lays out fully but is cut by the panel's
 * bounds. setOpen moves fraction to 0 or 1, either at once or through an animator that requests a
 * layout on each frame. It tells the listener once the new state is reached.
 */
package com.landatro.tiantanmrb.common.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 滑动面板：第一个子视图是把手，最后一个是内容。点击把手打开或关闭面板，内容随之滑出或收回：
 * the panel grows or shrinks by the content's height, and the content is cut at its lower edge.
 * The panel starts closed, showing only the handle.
 */
public class Panel extends LinearLayout {

    private static final int DURATION = 300;

    private View content;
    private boolean open;
    /**
     * Share of the content shown: 0 closed, 1 open.
     */
    private float fraction;
    private ValueAnimator animator;
    private OnPanelListener panelListener;

    public Panel(Context context) {
        this(context, null);
    }

    public Panel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Requires at least one child; with only one, the handle is also the content.
        content = getChildAt(getChildCount() - 1);
        getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOpen(!open, true);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() - hiddenHeight());
    }

    private int hiddenHeight() {
        // E.g. content of 300px at fraction 0.4 hides round(300*0.6) = 180px. Before inflation
        // finishes, nothing is hidden.
        return content == null ? 0 : Math.round(content.getMeasuredHeight() * (1 - fraction));
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open, boolean animate) {
        if (animator != null) {
            animator.cancel();
        }
        // open changes at once, so isOpen reports the target state during the animation.
        this.open = open;
        if (!animate) {
            fraction = open ? 1 : 0;
            requestLayout();
            notifyListener();
            return;
        }
        // Starts from the current fraction, so a reversal midway continues from the present
        // height.
        animator = ValueAnimator.ofFloat(fraction, open ? 1 : 0);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // cancel() also calls onAnimationEnd, so this flag stops a superseded animation
                // from notifying.
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    notifyListener();
                }
            }
        });
        animator.start();
    }

    private void notifyListener() {
        if (panelListener == null) {
            return;
        }
        if (open) {
            panelListener.onPanelOpened(this);
        } else {
            panelListener.onPanelClosed(this);
        }
    }

    public void setOnPanelListener(OnPanelListener onPanelListener) {
        panelListener = onPanelListener;
    }

    public interface OnPanelListener {
        void onPanelClosed(Panel panel);

        void onPanelOpened(Panel panel);
    }
}
