/*
 * Keeps the first child in view while collapsed by returning its full outer height from
 * getCollapsedHeight.
 */
package com.landatro.tiantanmrb.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 照片分类的标签面板，展开和收起同 ExpandableLayout；收起时仍显示第一个子视图（分类勾选框那一行）。
 */
public class ExpandableLayoutForPhotoClassify extends ExpandableLayout {

    public ExpandableLayoutForPhotoClassify(Context context) {
        super(context);
    }

    public ExpandableLayoutForPhotoClassify(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getCollapsedHeight() {
        View first = getChildAt(0);
        // E.g. padding 10, margins 4 and 4, and height 48 give 66; a missing or GONE child leaves
        // only the padding.
        if (first == null || first.getVisibility() == GONE) {
            return getPaddingTop();
        }
        LayoutParams lp = (LayoutParams) first.getLayoutParams();
        return getPaddingTop() + lp.topMargin + first.getMeasuredHeight() + lp.bottomMargin;
    }
}
