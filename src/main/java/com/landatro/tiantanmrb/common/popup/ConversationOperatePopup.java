/*
 * A small drop-down menu of conversation actions with Edit and, for some statuses, Delete. The
 * constructor sizes the window from dp values, inflates the menu layout and routes both items to
 * this popup's onClick. showAtAnchor places the window near the right edge of the screen, just
 * below the anchor's height. onClick forwards the tapped item to the ConversationOperateListener
 * and then closes the menu, so the listener must be set before the user taps.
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
 * 会话操作菜单
 */
public class ConversationOperatePopup extends PopupWindow implements View.OnClickListener {

    /**
     * Used by showAtAnchor for dp conversion and screen width; only the four-argument constructor
     * assigns it.
     */
    private Context context;
    private ConversationOperateListener operateListener;

    public ConversationOperatePopup(Context context) {
        super(context);
    }

    /**
     * width and height are in dp and converted to pixels here; status decides whether the Delete
     * row and its divider are shown.
     */
    public ConversationOperatePopup(Context context, float width, float height, String status) {
        this.context = context;
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);

        // applyDimension scales dp by the display density and the cast truncates; e.g. 120dp at
        // density 2.75 gives 330 px.
        setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context
                .getResources().getDisplayMetrics()));
        setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, context
                .getResources().getDisplayMetrics()));
        // A non-null background drawable is what lets the outside-touch setting above take effect
        // on PopupWindow.
        setBackgroundDrawable(new BitmapDrawable());

        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_conversation_operate_menu, null);

        setContentView(contentView);

        View edit = contentView.findViewById(R.id.edit);
        View delete = contentView.findViewById(R.id.delete);
        View dividedLine = contentView.findViewById(R.id.dividedLine);
        edit.setOnClickListener(this);
        delete.setOnClickListener(this);
        // Delete and the divider show only when status is exactly "1" or "20". Any other value,
        // including null, hides both. Calling equals on the literal keeps a null status from
        // throwing.
        if ("1".equals(status) || "20".equals(status)) {
            delete.setVisibility(View.VISIBLE);
            dividedLine.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
            dividedLine.setVisibility(View.GONE);
        }
    }

    public void showAtAnchor(View view) {
        int screenWidth = DeviceUtils.getScreenWidth(context);
        Logger.d("====================screenWidth:" + screenWidth);
        int x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 113.5f, context
                .getResources().getDisplayMetrics());
        Logger.d("====================x:" + x);
        // The x offset puts the menu 113.5dp left of the screen's right edge; e.g. a 1080 px
        // screen at density 2 gives 1080 - 227 = 853.
        int result = screenWidth - x;
        Logger.d("====================result:" + result);

        // The measured height is zero if the anchor has not been laid out yet, leaving y at just
        // the 15dp offset.
        int measuredHeight = view.getMeasuredHeight();
        int y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, context
                .getResources().getDisplayMetrics()) + measuredHeight;
        Logger.d("====================measuredHeight:" + measuredHeight);
        // With NO_GRAVITY, x and y are offsets from the top-left of the window; the anchor view
        // only supplies the window to attach to.
        showAtLocation(view, Gravity.NO_GRAVITY, result, y);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit:
                // The menu is dismissed only when a listener is set, so with no listener a tap
                // leaves it open.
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

    public ConversationOperateListener getOperateListener() {
        return operateListener;
    }

    public void setOperateListener(ConversationOperateListener operateMrListener) {
        this.operateListener = operateMrListener;
    }

    /**
     * onDelete can only fire when the status made the Delete row visible.
     */
    public interface ConversationOperateListener {
        void onDelete();

        void onEdit();
    }

}
