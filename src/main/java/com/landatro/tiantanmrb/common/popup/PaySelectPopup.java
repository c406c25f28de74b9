/*
 * A full-screen payment chooser that slides up from the bottom over a translucent backdrop. The
 * constructor configures the window and layout, then initViews wires the WeChat, Alipay and cancel
 * items plus a dismiss-on-touch root. Choosing a payment closes the window first and then reports
 * a fixed label string to the PayListener; cancel only closes it.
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
 * 支付弹出窗
 */
public class PaySelectPopup extends PopupWindow implements View.OnClickListener {

    private View contentView;
    private Activity activity;
    private PayListener listener;

    /**
     * The window fills the screen, so the 0x90000000 background shows as a semi-transparent black
     * layer over the whole activity.
     */
    public PaySelectPopup(Activity context) {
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
        this.setContentView(LayoutInflater.from(context).inflate(R.layout.popup_pay_select, null));
        //设置弹出动画
        this.setAnimationStyle(R.style.bottomToTopAnim);
        initViews();
    }

    private void initViews() {
        contentView = this.getContentView();
        final View rootView = contentView.findViewById(R.id.root_view);
        // This fires only for touches that no child item consumes, so tapping outside the items
        // closes the chooser; returning false lets the event continue.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        contentView.findViewById(R.id.tv_wechat).setOnClickListener(this);
        contentView.findViewById(R.id.tv_alipay).setOnClickListener(this);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wechat:
                dismiss();
                if (listener != null) {
                    // The label is passed verbatim, so listeners compare against these exact
                    // strings.
                    listener.onPaySelected("微信");
                }
                break;
            case R.id.tv_alipay:
                dismiss();
                if (listener != null) {
                    listener.onPaySelected("支付宝");
                }
                break;
            // Cancel reports nothing to the listener.
            case R.id.tv_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    public void showAtBottom(View view) {
        // Gravity.BOTTOM with zero offsets pins the window to the bottom of the anchor's window.
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public PayListener getListener() {
        return listener;
    }

    public void setListener(PayListener clickMenuListener) {
        this.listener = clickMenuListener;
    }

    public interface PayListener {
        void onPaySelected(String payment);
    }

}
