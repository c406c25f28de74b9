/*
 * A drop-down menu of medical-record card actions, Edit and Delete, with no status-based hiding.
 * The constructor sizes the window from dp, inflates the menu layout and routes both items to
 * onClick. showAtAnchor positions it near the screen's right edge, below the anchor's height.
 * onClick calls the MrOperateListener and closes the menu only when a listener is set.
 */
package com.landatro.tiantanmrb.common.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.landatro.tiantanmrb.R;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.utils.device.DeviceUtils;

/**
 * 病历卡片操作弹出菜单
 */
public class MrOperatePopup extends PopupWindow implements View.OnClickListener {

    /**
     * Read by showAtAnchor; only the three-argument constructor assigns it.
     */
    private Context context;
    private MrOperateListener operateListener;

    public MrOperatePopup(Context context) {
        super(context);
    }

    /**
     * width and height are in dp and turned into pixels with the current display density.
     */
    public MrOperatePopup(Context context, float width, float height) {
        this.context = context;
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);

        setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context
                .getResources().getDisplayMetrics()));
        setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, context
                .getResources().getDisplayMetrics()));
        // A non-null background is needed for outside touches to reach the PopupWindow.
        setBackgroundDrawable(new BitmapDrawable());

        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_mr_operate_menu, null);

        setContentView(contentView);

        View edit = contentView.findViewById(R.id.edit);
        View delete = contentView.findViewById(R.id.delete);
        edit.setOnClickListener(this);
        delete.setOnClickListener(this);
    }

    public void showAtAnchor(View view) {
        int screenWidth = DeviceUtils.getScreenWidth(context);
        Logger.d("====================screenWidth:" + screenWidth);
        int x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 113.5f, context
                .getResources().getDisplayMetrics());
        Logger.d("====================x:" + x);
        // E.g. a 720 px screen at density 2 gives 720 - 227 = 493 px from the left.
        int result = screenWidth - x;//弹窗位置0
        Logger.d("====================result:" + result);

        // Zero if the anchor has not been measured yet, which leaves y at the 15dp offset alone.
        int measuredHeight = view.getMeasuredHeight();
        int y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, context
                .getResources().getDisplayMetrics()) + measuredHeight;//弹窗位置1
        Logger.d("====================measuredHeight:" + measuredHeight);
        // NO_GRAVITY makes result and y offsets from the window's top-left corner.
        showAtLocation(view, Gravity.NO_GRAVITY, result, y);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit:
                // Without a listener the tap is ignored and the menu stays open.
                if (operateListener != null) {
                    operateListener.onEdit();
                    this.dismiss();
                }
                break;
            case R.id.delete:
                if (operateListener != null) {
                    operateListener.onDelete();
                    this.dismiss();
                }
                break;
            default:
                break;
        }
    }

    public MrOperateListener getOperateListener() {
        return operateListener;
    }

    public void setOperateListener(MrOperateListener operateMrListener) {
        this.operateListener = operateMrListener;
    }

    public interface MrOperateListener {
        void onEdit();

        void onDelete();
    }

}
