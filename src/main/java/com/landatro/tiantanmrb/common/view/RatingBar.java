/*
 * star holds the rating, clamped to 0..5, and drives drawing: onDraw paints each star empty and
 * then clips a filled copy to that star's share of the rating. A touch maps its x position to a
 * star and a rating by the step size. It stores the rating through setStar and only then tells the
 * listener, and only when the value changes. The size comes from a fixed star size and spacing
 * scaled by screen density.
 */
package com.landatro.tiantanmrb.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 五星评分条。A touch sets the rating from the touched star (whole or half stars, by step size)
 * while the bar is clickable; setStar only shows a rating and does not call the listener.
 */
public class RatingBar extends View {

    private static final int STAR_COUNT = 5;
    private static final int FILL_COLOR = 0xFFFFB400;
    private static final int EMPTY_COLOR = 0xFFDDDDDD;

    public enum StepSize {
        Half, Full
    }

    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private final int starSize;
    private final int starSpacing;
    private float star;
    private StepSize stepSize = StepSize.Full;
    private OnRatingChangeListener onRatingChangeListener;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 28dp and 8dp in pixels; with density 1 the bar is 5*28 + 4*8 = 172 wide plus padding.
        starSize = (int) (28 * density);
        starSpacing = (int) (8 * density);
        // A five-pointed star inside a starSize square.
        float r = starSize / 2f;
        for (int i = 0; i < 10; i++) {
            // Ten points 36 degrees apart, starting at the top and alternating between outer
            // radius r and inner radius 0.4r.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float radius = i % 2 == 0 ? r : r * 0.4f;
            float px = r + (float) (radius * Math.cos(angle));
            float py = r + (float) (radius * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(px, py);
            } else {
                starPath.lineTo(px, py);
            }
        }
        starPath.close();
    }

    public void setStar(float star) {
        this.star = Math.max(0, Math.min(STAR_COUNT, star));
        invalidate();
    }

    public void setStepSize(StepSize stepSize) {
        this.stepSize = stepSize;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + STAR_COUNT * starSize + (STAR_COUNT - 1) * starSpacing;
        int height = getPaddingTop() + getPaddingBottom() + starSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < STAR_COUNT; i++) {
            canvas.save();
            canvas.translate(getPaddingLeft() + i * (starSize + starSpacing), getPaddingTop());
            paint.setColor(EMPTY_COLOR);
            canvas.drawPath(starPath, paint);
            // Share of star i that is filled, e.g. star 2.5 fills stars 0 and 1 and the left half
            // of star 2.
            float filled = Math.max(0, Math.min(1, star - i));
            if (filled > 0) {
                canvas.clipRect(0, 0, starSize * filled, starSize);
                paint.setColor(FILL_COLOR);
                canvas.drawPath(starPath, paint);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float x = event.getX() - getPaddingLeft();
            // The stride is a star plus its spacing. With 28 and 8 px, x = 50 gives index 1 and
            // inStar 0.5, so 1.5 for half steps and 2 for full steps. A touch in a gap counts as
            // the whole star before it.
            int index = (int) (x / (starSize + starSpacing));
            float inStar = (x - index * (starSize + starSpacing)) / starSize;
            float rating;
            if (stepSize == StepSize.Half && inStar <= 0.5f) {
                rating = index + 0.5f;
            } else {
                rating = index + 1;
            }
            // A touch can never set 0: the lowest rating is 0.5 or 1, and a touch past the last
            // star gives 5.
            rating = Math.max(stepSize == StepSize.Half ? 0.5f : 1, Math.min(STAR_COUNT, rating));
            if (rating != star) {
                setStar(rating);
                if (onRatingChangeListener != null) {
                    onRatingChangeListener.onRatingChange(rating);
                }
            }
        }
        // Consuming the down event keeps move and up events coming while dragging.
        return true;
    }
}
