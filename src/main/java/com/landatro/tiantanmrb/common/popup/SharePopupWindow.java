/*
 * Shows a full-width panel of four share choices at the bottom of a parent view and forwards the
 * tapped choice to a listener. The constructor configures the window and inflates the panel, then
 * calls bindViews and bindListeners in that order, since bindViews reads getContentView. Tapping a
 * choice or touching the root layout dismisses the window. Only a choice tap reaches the listener,
 * which tells the choices apart by the view it receives.
 */
package com.landatro.tiantanmrb.common.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;

/**
 * 分享面板弹出窗体
 * <p/>
 * 用法如下：
 * <pre>
 *   sharePopup = new SharePopupWindow(this);
 *
 *  sharePopup.setItemClickListener(new SharePopupWindow.ShareItemClickListener() {
 *   \@Override
 *   public void onItemClick(View v) {
 *     // do the stuff
 *   }
 *  });
 *
 *  sharePopup.showAt(view);
 * </pre>
 * <p/>
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    private RelativeLayout rootLayout;
    private final LayoutInflater inflater;

    private TextView weixinButton;
    private TextView circleButton;
    private TextView qqButton;
    private TextView emailButton;

    /**
     * Optional; when it is null, a choice only dismisses the panel.
     */
    private ShareItemClickListener itemClickListener;

    public SharePopupWindow(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        // 设置popupWindow的宽高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置popupwindow的背景色
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);

        setTouchable(true);
        // Touches outside the window dismiss it; on older platform versions, PopupWindow needs the
        // background drawable set above to detect them.
        setOutsideTouchable(true);
        // Inflated without a parent, so the layout root's layout_ attributes are ignored and the
        // window's own width and height apply.
        setContentView(inflater.inflate(R.layout.popup_share_panel, null));
        // 设置弹出窗体的显示/消失动画
        setAnimationStyle(R.style.bottomToTopAnim);

        bindViews();
        bindListeners();
    }

    private void bindViews() {
        View rootView = getContentView();
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_root_view);
        weixinButton = (TextView) rootView.findViewById(R.id.tv_share_weixin);
        circleButton = (TextView) rootView.findViewById(R.id.tv_share_circle);
        qqButton = (TextView) rootView.findViewById(R.id.tv_share_qq);
        emailButton = (TextView) rootView.findViewById(R.id.tv_share_email);
    }

    private void bindListeners() {
        weixinButton.setOnClickListener(this);
        circleButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);

        // Any touch on the root layout closes the panel; returning false leaves the event
        // unconsumed, so normal touch handling still runs.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dismisses before calling back, so the listener runs while the panel is already closing.
        this.dismiss();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v);
        }
    }

    public void showAt(View view) {
        // Placed at the bottom of the window holding the given view, with no offset; the
        // bottomToTopAnim style animates its entry.
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public ShareItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(ShareItemClickListener shareItemClickListener) {
        this.itemClickListener = shareItemClickListener;
    }

    public interface ShareItemClickListener {
        void onItemClick(View v);
    }
}
