/*
 * Lays out tag chips in rows that wrap, and turns taps on them into check, uncheck or delete
 * events. onMeasure and onLayout walk the visible children with the same wrap test and the same
 * 8dp gaps, so the height measured matches the rows placed. A tag added through addTag gets a
 * TagView and the one shared click listener. That listener reads the group's deletable flag and
 * the tag's checked field to choose what a tap does. The query and bulk methods treat the children
 * as TagViews in display order.
 */
package com.landatro.tiantanmrb.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;

/**
 * 标签组：标签按行排列，一行放不下时换行。
 * A tap on a tag checks or unchecks it. In a group marked app:tagDeletable="true" in its layout a
 * tap deletes the tag instead. appendTag, a tap that deletes, checks or unchecks reach the
 * OnTagChangeListener; addTag, removeTag, clearTags and the setTagView* calls change the group
 * without telling it.
 */
public class TagGroup extends ViewGroup {

    /**
     * Read once in the constructor from the tagDeletable layout attribute, false when absent; when
     * true a tap removes the tag, so no tag changes its check state by tapping.
     */
    private boolean deletable;
    /**
     * Used by both onMeasure and onLayout; the two must use the same values or the rows laid out
     * would not match the size measured.
     */
    private int horizontalSpacing;
    private int verticalSpacing;
    private OnTagChangeListener onTagChangeListener;

    private final OnClickListener tagClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TagView tagView = (TagView) v;
            // The text is read before the view can be removed, so onDelete still gets it, as a
            // String copy of what the tag shows.
            String tag = tagView.getTagViewText().toString();
            if (deletable) {
                // The view leaves the group before onDelete runs, so getTags called inside the
                // listener already lacks it.
                removeView(tagView);
                if (onTagChangeListener != null) {
                    onTagChangeListener.onDelete(TagGroup.this, tag);
                }
            } else if (tagView.checked) {
                tagView.setChecked(false);
                if (onTagChangeListener != null) {
                    onTagChangeListener.onTagUnchecked(TagGroup.this, tag);
                }
            } else {
                tagView.setChecked(true);
                if (onTagChangeListener != null) {
                    onTagChangeListener.onTagChecked(TagGroup.this, tag);
                }
            }
        }
    };

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagGroup);
        deletable = a.getBoolean(R.styleable.TagGroup_tagDeletable, false);
        a.recycle();
        // 8dp is converted by density and truncated to an int: density 1.5 gives 12 px, density
        // 2.625 gives 21 px.
        float density = getResources().getDisplayMetrics().density;
        horizontalSpacing = (int) (8 * density);
        verticalSpacing = (int) (8 * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit from the parent the line limit is Integer.MAX_VALUE, so every tag
        // stays on one line.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int width = 0;
        int height = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild subtracts the group's padding from the parent specs, so a tag is
            // measured against the inner width.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Wrap when the tag plus one gap would pass the limit, but never before the first tag
            // of a line: lineWidth > 0 keeps a tag wider than the line from leaving an empty line
            // above it. Example: limit 300, line at 200, gap 16, tag 100 gives 316 > 300, so the
            // line closes at 200 and the tag starts a new line of width 100.
            if (lineWidth > 0 && lineWidth + horizontalSpacing + childWidth > maxLineWidth) {
                width = Math.max(width, lineWidth);
                // A closed line's height and one row gap are added only when a new line starts, so
                // the last line's height is added once after the loop.
                height += lineHeight + verticalSpacing;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += (lineWidth > 0 ? horizontalSpacing : 0) + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        // The widest line plus padding; resolveSize then caps it at an AT_MOST size or takes an
        // EXACTLY size outright.
        width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right edge of the usable area in the group's own coordinates, since l and r are in the
        // parent's.
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // x already holds the gap after the previous tag, so this test equals onMeasure's
            // lineWidth + gap + width check and the rows match the measured ones; x past the left
            // padding again keeps an over-wide tag on its own line without an empty line before
            // it.
            if (x > getPaddingLeft() && x + childWidth > right) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            // Tags are top-aligned within a row; a shorter tag is not centred against a taller
            // neighbour.
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth + horizontalSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    /**
     * 添加标签（不通知监听器）
     */
    public void addTag(CharSequence tag) {
        // The new TagView starts unchecked and goes at the end, so its text is the last entry of
        // getTags.
        TagView tagView = new TagView(getContext(), tag);
        tagView.setOnClickListener(tagClickListener);
        addView(tagView);
    }

    /**
     * 添加标签并通知监听器的 onAppend
     */
    public void appendTag(CharSequence tag) {
        addTag(tag);
        if (onTagChangeListener != null) {
            // The listener runs after the view is already in the group and gets the text as a
            // String.
            onTagChangeListener.onAppend(this, tag.toString());
        }
    }

    /**
     * Removes the first tag with this text.
     */
    public void removeTag(String tag) {
        // Matches on the shown text; with duplicate texts only the first in display order goes,
        // and a text not present changes nothing. No listener call is made.
        for (int i = 0; i < getChildCount(); i++) {
            TagView tagView = (TagView) getChildAt(i);
            if (tagView.getTagViewText().toString().equals(tag)) {
                removeView(tagView);
                return;
            }
        }
    }

    /**
     * Removes every child at once without calling onDelete for any tag.
     */
    public void clearTags() {
        removeAllViews();
    }

    /**
     * Resets every tag to the unchecked look without calling onTagUnchecked.
     */
    public void clearCheckedTags() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TagView) getChildAt(i)).setChecked(false);
        }
    }

    /**
     * Texts in display order, one per child; an empty group gives an empty array.
     */
    public String[] getTags() {
        String[] tags = new String[getChildCount()];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = ((TagView) getChildAt(i)).getTagViewText().toString();
        }
        return tags;
    }

    /**
     * A position outside the group changes nothing.
     */
    public void setTagViewChecked(int position) {
        View child = getChildAt(position);
        if (child instanceof TagView) {
            ((TagView) child).setChecked(true);
        }
    }

    /**
     * Same rule as setTagViewChecked: a position with no tag changes nothing, and the listener is
     * not called.
     */
    public void setTagViewUnChecked(int position) {
        View child = getChildAt(position);
        if (child instanceof TagView) {
            ((TagView) child).setChecked(false);
        }
    }

    public void setOnTagChangeListener(OnTagChangeListener onTagChangeListener) {
        this.onTagChangeListener = onTagChangeListener;
    }

    /**
     * onAppend comes only from appendTag, onDelete only from a tap in a deletable group, and the
     * check callbacks only from taps in a group that is not deletable; each gets the group and the
     * tag's text.
     */
    public interface OnTagChangeListener {
        void onAppend(TagGroup tagGroup, String tag);

        void onDelete(TagGroup tagGroup, String tag);

        void onTagChecked(TagGroup tagGroup, String tag);

        void onTagUnchecked(TagGroup tagGroup, String tag);
    }

    /**
     * 单个标签：未选中为白底灰边，选中为蓝底白字
     */
    public static class TagView extends TextView {

        /**
         * Read by the group's click listener to decide between check and uncheck; setChecked is
         * the only place that writes it.
         */
        private boolean checked;
        /**
         * One drawable per tag, set as its background, so setChecked can recolour the fill while
         * the corner radius and grey stroke stay.
         */
        private final GradientDrawable background = new GradientDrawable();

        public TagView(Context context, CharSequence text) {
            super(context);
            // Sizes below are dp turned into pixels by density and truncated, e.g. 12dp at density
            // 2 is 24 px.
            float density = getResources().getDisplayMetrics().density;
            setText(text);
            setGravity(Gravity.CENTER);
            // A tag never wraps its own text, so tags with the same text size share one height.
            setSingleLine(true);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            setPadding((int) (12 * density), (int) (5 * density), (int) (12 * density), (int) (5 * density));
            background.setCornerRadius(14 * density);
            background.setStroke((int) density, 0xFFCCCCCC);
            setBackgroundDrawable(background);
            // Applies the unchecked colours, white fill and grey text, since the drawable has no
            // fill until setChecked runs.
            setChecked(false);
        }

        /**
         * Returns a String copy of the text, so removeTag's equals compares plain characters
         * without any styling spans.
         */
        public CharSequence getTagViewText() {
            return getText().toString();
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
            background.setColor(checked ? 0xFF2E7DD7 : Color.WHITE);
            setTextColor(checked ? Color.WHITE : 0xFF666666);
        }
    }
}
