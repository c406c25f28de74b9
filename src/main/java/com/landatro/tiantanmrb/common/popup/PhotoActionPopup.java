/*
 * A full-screen bottom sheet for picking the camera or the gallery. It only reports the choice, as
 * a fixed action string, to a PhotoActionListener and does no permission checks or navigation
 * itself. Each item closes the sheet before reporting, and touches on the bare root view also
 * close it. Cancel closes it with no callback.
 */
package com.landatro.tiantanmrb.common.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.landatro.tiantanmrb.R;

/**
 * 拍照、相册选择弹出窗
 */
public class PhotoActionPopup extends PopupWindow {

    private PhotoActionListener listener;
    private View contentView;
    /**
     * Kept only as the constructor's activity; the inflater is created from it.
     */
    private Activity activity;
    public PhotoActionPopup(Activity context) {
        activity = context;
        //设置弹窗的宽度
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹窗的高度
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹窗可获取焦点
        this.setFocusable(true);
        //设置弹窗可点击
        this.setTouchable(true);
        //设置弹窗点出窗体外也可触发
        this.setOutsideTouchable(true);
        //设置半透明背景
        this.setBackgroundDrawable(new ColorDrawable(0x90000000));
        //为弹窗设置布局
        this.setContentView(LayoutInflater.from(context).inflate(R.layout.popup_photo_select, null));
        //设置弹出动画
        this.setAnimationStyle(R.style.bottomToTopAnim);
        initViews();
    }

    private void initViews() {
        contentView = this.getContentView();
        final View rootView = contentView.findViewById(R.id.root_view);
        // Only touches not consumed by a child item reach this listener, so taps on the backdrop
        // dismiss the sheet.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                dismiss();
                return false;
            }
        });
        contentView.findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener must compare against the literal "action-camera" here or
                // "action-gallery" below to tell the two choices apart.
                String action = "action-camera";
                if (listener != null) {
                    listener.onAction(action);
                }
            }
        });
        contentView.findViewById(R.id.tv_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                String action = "action-gallery";
                if (listener != null) {
                    listener.onAction(action);
                }
            }
        });
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the sheet with no listener call.
                dismiss();
            }
        });
    }

    public void showAtBottom(View view) {
        // Zero offsets with BOTTOM gravity place the sheet at the bottom of the anchor's window.
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public PhotoActionListener getListener() {
        return listener;
    }

    public void setListener(PhotoActionListener clickMenuListener) {
        this.listener = clickMenuListener;
    }

    public interface PhotoActionListener {
        void onAction(String action);
    }

}
