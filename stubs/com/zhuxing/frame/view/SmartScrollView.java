// Stand-in for com.zhuxing.frame's view.SmartScrollView (the in-house framework, which no registry serves).
package com.zhuxing.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that tells its listener when a scroll reaches the top or the bottom. */
public class SmartScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollTop();

        void onScrollBottom();
    }

    private OnScrollChangedListener listener;

    public SmartScrollView(Context context) {
        super(context);
    }

    public SmartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScanScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null || getChildCount() == 0) {
            return;
        }
        if (t <= 0) {
            listener.onScrollTop();
        } else if (t + getHeight() >= getChildAt(0).getHeight() + getPaddingTop() + getPaddingBottom()) {
            listener.onScrollBottom();
        }
    }
}
