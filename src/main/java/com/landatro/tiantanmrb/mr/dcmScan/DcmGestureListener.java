/*
 * Turns a mostly vertical downward fling into a single call on the ScanRefreshListener passed to
 * the constructor, and ignores every other fling.
 */
package com.landatro.tiantanmrb.mr.dcmScan;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 影像页手势：向下快速滑动时通知界面刷新（DcmImageShowActivity 以返回处理）
 */
public class DcmGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Both thresholds are raw values, pixels for distance and pixels per second for velocity, and
     * are not scaled for screen density.
     */
    private static final int FLING_MIN_DISTANCE = 200;
    private static final int FLING_MIN_VELOCITY = 200;

    private ScanRefreshListener refreshListener;

    public DcmGestureListener(ScanRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Screen y grows downward, so a positive value means the finger moved down; for example, a
        // fling from y 100 to y 350 gives 250, which is above the 200 minimum.
        float distanceY = e2.getY() - e1.getY();
        // 纵向为主的向下滑动
        if (distanceY > FLING_MIN_DISTANCE && velocityY > FLING_MIN_VELOCITY
                && Math.abs(velocityY) > Math.abs(velocityX)) {
            refreshListener.refresh();
            return true;
        }
        // Returning false leaves the fling unconsumed.
        return false;
    }
}
