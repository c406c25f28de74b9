package com.landatro.tiantanmrb.common.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 照片分类的标签面板，展开和收起同 ExpandableLayout。
 */
public class ExpandableLayoutForPhotoClassify extends ExpandableLayout {

    public ExpandableLayoutForPhotoClassify(Context context) {
        super(context);
    }

    public ExpandableLayoutForPhotoClassify(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
