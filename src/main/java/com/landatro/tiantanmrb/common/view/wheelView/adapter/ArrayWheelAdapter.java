/*
 * Serves a fixed array to a wheel: the item count is the array length, and each item's text is the
 * element itself when it is a CharSequence, or its String.valueOf form otherwise.
 */
package com.landatro.tiantanmrb.common.view.wheelView.adapter;

import android.content.Context;

/**
 * 数组滚轮适配器，每项显示元素的文字
 */
public class ArrayWheelAdapter<T> extends WheelTextAdapter {

    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < items.length) {
            T item = items[index];
            // A null element is not a CharSequence, so String.valueOf turns it into the text
            // "null".
            return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
