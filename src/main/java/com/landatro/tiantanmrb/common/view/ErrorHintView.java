/*
 * Shows one of four status panels inside a container taken from an inflated layout: loading, load
 * failure, network failure or empty. Each public show method hands a strategy object to
 * StrategySwitcher, which makes this whole view visible and then lets the strategy swap the
 * container's single child for its panel. Panels are inflated on first use and cached in fields,
 * and the retry buttons on the two failure panels call whatever RetryListener is stored when
 * clicked. stopLoading stops the loading animation and hides the view.
 */
package com.landatro.tiantanmrb.common.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.landatro.tiantanmrb.R;

/**
 * 用于处理统一的错误UI问题。
 *
 */

public class ErrorHintView extends RelativeLayout {

    public ErrorHintView(Context context) {
        super(context);
        initView();
    }

    public ErrorHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private StrategySwitcher switcher = new StrategySwitcher();
    /**
     * Read when either retry button is clicked. showLoadFailure and showWifiFailure replace it,
     * while showEmpty and showLoading leave the previous one in place.
     */
    private RetryListener retryListener;
    private AnimationDrawable loadingAnimation;

    RelativeLayout container;
    /**
     * A single params instance, full width and height, reused for every panel added to container.
     */
    RelativeLayout.LayoutParams layoutParams;

    public interface ContentStrategy {
        void show();
    }

    View loadFailureView;
    View wifiFailureView;
    View emptyView;
    View loadingView;

    private void initView() {
        View.inflate(getContext(), R.layout.view_custom_error_hint, this);
        container = (RelativeLayout) findViewById(R.id.container);
        layoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * 显示错误提示View
     */
    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏错误提示View
     */
    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * 加载错误 点击可重新加载！
     */
    public void showLoadFailure(RetryListener retryListener) {
        this.retryListener = retryListener;
        switcher.apply(new LoadFailureStrategy());
    }

    /**
     * Wifi，网络信号弱或者手机断网！
     */
    public void showWifiFailure(RetryListener retryListener) {
        this.retryListener = retryListener;
        switcher.apply(new WifiFailureStrategy());
    }

    /**
     * 加载出来什么都没有的情况 ！
     */
    public void showEmpty() {
        switcher.apply(new EmptyStrategy());
    }

    /**
     * 显示正在加载中
     */
    public void showLoading() {
        switcher.apply(new LoadingStrategy());
    }

    /**
     * 启动加载动画
     */
    public void startLoadingAnimation(ImageView iv) {
        // The cast requires the image's background to be an AnimationDrawable; the drawable is
        // kept so that stopLoading can stop it.
        loadingAnimation = (AnimationDrawable) iv.getBackground();
        loadingAnimation.start();
    }

    /**
     * 停止加载动画
     */
    public void stopLoading() {
        // Only a running animation is stopped, but the view is hidden in every case, including
        // when a failure or empty panel is shown.
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
        hide();
    }


    class StrategySwitcher {

        public StrategySwitcher() {
        }

        /**
         * The whole view is made visible even when strategy is null; in that case the container
         * keeps its current panel.
         */
        public void apply(ContentStrategy strategy) {
            show();
            if (strategy != null) {
                strategy.show();
            }
        }

    }

    class LoadingStrategy implements ContentStrategy {

        @Override
        public void show() {
            // The loading panel is inflated only once, but its animation is started on every show
            // because the image is looked up and started each time.
            if (loadingView == null) {
                loadingView = View.inflate(getContext(), R.layout.layout_load_loading, null);
            }
            ImageView iv = (ImageView) loadingView.findViewById(R.id.loading_iv);
            // The removal is needed because a cached panel is still a child after the previous
            // show, and adding a view that already has a parent throws.
            container.removeAllViews();
            container.addView(loadingView, layoutParams);
            startLoadingAnimation(iv);
        }
    }

    class LoadFailureStrategy implements ContentStrategy {

        @Override
        public void show() {
            if (loadFailureView == null) {
                loadFailureView = View.inflate(getContext(), R.layout.layout_load_failure, null);
                View view = loadFailureView.findViewById(R.id.load_retry);
                // Attached only when the panel is first inflated; the click handler reads
                // retryListener on each click, so later listener changes still take effect.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (retryListener != null) {
                            retryListener.onRetry();
                        }
                    }
                });
            }
            container.removeAllViews();
            container.addView(loadFailureView, layoutParams);
        }
    }

    class WifiFailureStrategy implements ContentStrategy {

        @Override
        public void show() {
            if (wifiFailureView == null) {
                wifiFailureView = View.inflate(getContext(), R.layout.layout_load_wifi_failure, null);
                View view = wifiFailureView.findViewById(R.id.wifi_retry);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (retryListener != null) {
                            retryListener.onRetry();
                        }
                    }
                });
            }
            container.removeAllViews();
            container.addView(wifiFailureView, layoutParams);
        }
    }

    class EmptyStrategy implements ContentStrategy {

        @Override
        public void show() {
            if (emptyView == null) {
                emptyView = View.inflate(getContext(), R.layout.layout_load_noorder, null);
            }
            container.removeAllViews();
            container.addView(emptyView, layoutParams);
        }
    }


    /**
     * Implemented by callers to reload after a failure panel's retry button is clicked.
     */
    public interface RetryListener {
        void onRetry();
    }
}
