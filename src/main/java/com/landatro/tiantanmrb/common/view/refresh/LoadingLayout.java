/*
 * Builds the strip shown above or below a pull-to-refresh view and switches its wording for each
 * pull state. Its constructor is package-private, so only code in this package creates it;
 * PullToRefreshBase calls pullToRefresh, releaseToRefresh, refreshing and reset as a pull moves
 * through its states, and the header flag picks pull-down or pull-up wording.
 */
package com.landatro.tiantanmrb.common.view.refresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新的头部（或上拉加载的尾部）：状态文字、“最后更新”标签和刷新中的进度圈。
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

    /**
     * True for the top strip; each state method uses it to choose between the pull-down and
     * pull-up texts.
     */
    private final boolean header;
    private final ProgressBar progressBar;
    private final TextView stateText;
    private final TextView lastUpdatedText;

    LoadingLayout(Context context, boolean header) {
        super(context);
        this.header = header;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        // 10dp in pixels, the gap between the progress circle and the texts.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        LayoutParams textsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textsParams.leftMargin = margin;
        addView(texts, textsParams);

        stateText = new TextView(context);
        stateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        stateText.setTextColor(0xFF666666);
        texts.addView(stateText);
        lastUpdatedText = new TextView(context);
        lastUpdatedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        lastUpdatedText.setTextColor(0xFF999999);
        // Hidden until setLastUpdatedLabel gets non-empty text, so an unset label takes no space.
        lastUpdatedText.setVisibility(GONE);
        texts.addView(lastUpdatedText);

        // Leaves the strip in its resting look: pull text shown and the progress circle gone.
        reset();
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        lastUpdatedText.setText(label);
        // TextUtils.isEmpty is true for null as well as empty text, so both hide the label.
        lastUpdatedText.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }

    void pullToRefresh() {
        stateText.setText(header ? "下拉刷新" : "上拉加载更多");
    }

    void releaseToRefresh() {
        stateText.setText(header ? "松开刷新" : "松开加载");
    }

    /**
     * The only state that shows the progress circle; reset hides it again.
     */
    void refreshing() {
        stateText.setText(header ? "正在刷新..." : "正在加载...");
        progressBar.setVisibility(View.VISIBLE);
    }

    void reset() {
        pullToRefresh();
        progressBar.setVisibility(View.GONE);
    }
}
