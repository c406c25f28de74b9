/*
 * Lists consecutive integers as wheel text: index 0 maps to minValue, and each later index adds
 * one.
 */
package com.landatro.tiantanmrb.common.view.wheelView.adapter;

import android.content.Context;

/**
 * 数字滚轮适配器：从 minValue 到 maxValue（含）的整数
 */
public class NumericWheelAdapter extends WheelTextAdapter {

    private int minValue;
    private int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // For minValue 5 and maxValue 9 the count is 9 - 5 + 1 = 5 and index 2 shows "7", so
            // both bounds are included.
            return String.valueOf(minValue + index);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }
}
