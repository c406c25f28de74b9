/*
 * fraction drives the height. onMeasure measures the children normally, then, while fraction is
 * below 1, shrinks the result towards getCollapsedHeight. animateTo moves fraction and requests a
 * layout on every frame. expanded changes at once, before the animation ends.
 */
package com.landatro.tiantanmrb.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 可展开布局：收起时高度为 getCollapsedHeight()（此处为0），展开时为内容的高度，两者之间以动画过渡。初始为收起状态。
 */
public class ExpandableLayout extends LinearLayout {

    private static final int DURATION = 300;

    private boolean expanded;
    /**
     * Share of the content height shown: 0 collapsed, 1 expanded.
     */
    private float fraction;
    private ValueAnimator animator;

    public ExpandableLayout(Context context) {
        super(context);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // At fraction 1 the full measured height is kept. E.g. full 400, collapsed 60, fraction
        // 0.25: 60 + round(340*0.25) = 145.
        if (fraction < 1) {
            int collapsed = getCollapsedHeight();
            setMeasuredDimension(getMeasuredWidth(), collapsed + Math.round((getMeasuredHeight() - collapsed) * fraction));
        }
    }

    /**
     * Height kept while collapsed, read after the children are measured.
     */
    protected int getCollapsedHeight() {
        return 0;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expanded = true;
        animateTo(1);
    }

    public void collapse() {
        expanded = false;
        animateTo(0);
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    private void animateTo(float target) {
        // A running animator is cancelled so two never write fraction at once; the new one starts
        // from the current fraction.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(fraction, target);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.start();
    }
}
