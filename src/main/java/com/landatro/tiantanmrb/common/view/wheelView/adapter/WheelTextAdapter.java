/*
 * Base for wheel adapters that show each item as one TextView. Subclasses supply the count and the
 * text. getItem builds or reuses the view, fills in the text, then calls configureTextView to
 * style it. The text size is read on every styling pass, so a new size applies to views built or
 * reused after the change.
 */
package com.landatro.tiantanmrb.common.view.wheelView.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮的文字适配器：每一项是一个显示 getItemText 的TextView，子类可在 configureTextView 中修改其样式。
 */
public abstract class WheelTextAdapter {

    private static final int DEFAULT_TEXT_COLOR = 0xFF585858;
    private static final int DEFAULT_TEXT_SIZE = 18;

    protected Context context;
    private int textSize = DEFAULT_TEXT_SIZE;

    protected WheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);

    /**
     * @param textSize 文字大小，单位sp
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * The view of item index, reusing convertView when it is a TextView; null outside the items.
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Indices outside 0 to count-1 get no view, and getItemText is never called for them.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A convertView that is not a TextView is ignored, and a new TextView is made instead.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Layout params are set only when missing, so a reused view keeps its own; a fresh view
        // fills the parent's width and wraps its height.
        if (textView.getLayoutParams() == null) {
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        CharSequence text = getItemText(index);
        // A null text is shown as empty, so a reused view does not keep the previous item's text.
        textView.setText(text == null ? "" : text);
        // Styling runs after the text is set, on every call, so a subclass override's style is
        // applied last each time.
        configureTextView(textView);
        return textView;
    }

    protected void configureTextView(TextView textView) {
        // 6dp is converted to pixels by screen density (for example 12px at density 2.0) and used
        // as the top and bottom padding.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
        textView.setTextColor(DEFAULT_TEXT_COLOR);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setLines(1);
        textView.setPadding(0, padding, 0, padding);
    }
}
