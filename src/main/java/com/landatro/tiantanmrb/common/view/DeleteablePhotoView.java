/*
 * Wraps a thumbnail image and its delete button from an inflated layout and hands both to callers
 * through getters, so callers load the image and attach the delete action.
 */
package com.landatro.tiantanmrb.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.landatro.tiantanmrb.R;

/**
 * @description:问诊 用药图片缩略界面
 */
public class DeleteablePhotoView extends RelativeLayout {

    private ImageView scalePreview;//缩略图
    private ImageButton deletePreview;//缩略图的删除按钮

    public DeleteablePhotoView(Context context) {
        super(context);
        initView(context);
    }

    public DeleteablePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with no parent, so the layout root's own layout_ attributes are not applied; it
        // is then added to this view with default parameters before the lookups below.
        View inflate = LayoutInflater.from(context).inflate(R.layout.view_medicine_deleteable_photo_view, null);
        addView(inflate);
        scalePreview = (ImageView) findViewById(R.id.iv_scale_preview);
        deletePreview = (ImageButton) findViewById(R.id.iv_delete_preview);
    }

    public ImageView getScalePreview() {
        return scalePreview;
    }

    public ImageButton getDeletePreview() {
        return deletePreview;
    }
}
