/*
 * Draws five stars from the stored rating. onMeasure asks for a default star size, and onDraw fits
 * the stars to the size actually given. Each star is painted grey, then painted again in the fill
 * colour, clipped to the filled share of its width.
 */
package com.echo.keepwatch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a rating as five stars, filled in proportion to the value (0 to 5, fractions allowed).
 * Display only.
 */
public class RatingBar extends View {
    private static final int STAR_COUNT = 5;
    private static final int FILL_COLOR = Color.parseColor("#FFB300");
    private static final int EMPTY_COLOR = Color.parseColor("#E0E0E0");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStarPath = new Path();
    private final int mDefaultStarSize;
    private final int mSpacing;
    private float mStar = 0;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // dp to px, rounded to nearest: at density 3, 14 * 3 + 0.5 = 42.5 gives 42.
        mDefaultStarSize = (int) (14 * density + 0.5f);
        mSpacing = (int) (2 * density + 0.5f);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Number of filled stars; values outside 0..5 are held to that range.
     */
    public void setStar(float star) {
        mStar = Math.max(0, Math.min(STAR_COUNT, star));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 3, 42 * 5 + 6 * 4 = 234 px plus padding; resolveSize then applies the
        // parent's limits.
        int width = mDefaultStarSize * STAR_COUNT + mSpacing * (STAR_COUNT - 1)
                + getPaddingLeft() + getPaddingRight();
        int height = mDefaultStarSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The star size fits both the height and a fifth of the width left after the gaps: with a
        // 234 by 42 content area, (234 - 24) / 5 = 42.
        float size = Math.min(contentHeight,
                (contentWidth - mSpacing * (STAR_COUNT - 1)) / (float) STAR_COUNT);
        // A view with no room draws nothing.
        if (size <= 0) return;
        buildStar(size);
        float top = getPaddingTop() + (contentHeight - size) / 2;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (size + mSpacing);
            // Filled share of star i: a rating of 3.5 gives 1, 1, 1, 0.5 and 0.
            float fill = Math.max(0, Math.min(1, mStar - i));
            // Save and restore keep each star's translate and clip from reaching the next star.
            canvas.save();
            canvas.translate(left, top);
            mPaint.setColor(EMPTY_COLOR);
            canvas.drawPath(mStarPath, mPaint);
            if (fill > 0) {
                // With a fill of 0.5 and a size of 42, only the left 21 px get the fill colour.
                canvas.clipRect(0, 0, size * fill, size);
                mPaint.setColor(FILL_COLOR);
                canvas.drawPath(mStarPath, mPaint);
            }
            canvas.restore();
        }
    }

    /**
     * A five-pointed star inside a square of the given size, top point up.
     */
    private void buildStar(float size) {
        // The path is rebuilt on each draw, because the size can change.
        mStarPath.reset();
        float cx = size / 2;
        // Moved down by 5% of the size, because the lowest points reach only about 0.81 of the
        // radius below the centre, while the top point reaches the full radius above it.
        float cy = size / 2 + size * 0.05f;
        float outer = size / 2;
        float inner = outer * 0.4f;
        // Ten corners 36 degrees apart, starting straight up, alternating between the outer and
        // inner radius.
        for (int i = 0; i < 10; i++) {
            double angle = Math.toRadians(-90 + i * 36);
            float radius = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            if (i == 0) {
                mStarPath.moveTo(x, y);
            } else {
                mStarPath.lineTo(x, y);
            }
        }
        mStarPath.close();
    }
}
