// Stand-in for AVLoadingIndicatorView's com.wang.avi.AVLoadingIndicatorView: a small spinning ring of dots shown while loading.
package com.wang.avi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** show() makes it visible and hide() takes it away (GONE); it animates while it is shown. */
public class AVLoadingIndicatorView extends View {

    /**
     * This stub always draws one dot ring. AVLoadingIndicatorView draws the indicator style named
     * by its indicatorName attribute.
     */
    private static final int DOTS = 8;
    private static final long TURN_MILLIS = 1000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mDefaultSize;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The theme's accent colour, or grey where the theme has none.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        mPaint.setColor(a.getColor(0, Color.GRAY));
        a.recycle();
        mDefaultSize = Math.round(48 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * This shows at once. AVLoadingIndicatorView can hold back both show and hide for a short
     * minimum time.
     */
    public void show() {
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(mDefaultSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(mDefaultSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float dot = Math.min(w, h) / 10f;
        float radius = Math.min(w, h) / 2f - dot;
        // The head dot moves one step every TURN_MILLIS / DOTS; the dots behind it fade and shrink.
        int head = (int) ((SystemClock.uptimeMillis() % TURN_MILLIS) * DOTS / TURN_MILLIS);
        for (int i = 0; i < DOTS; i++) {
            int behind = (head - i + DOTS) % DOTS;
            float fraction = 1f - behind / (float) DOTS;
            double angle = 2 * Math.PI * i / DOTS - Math.PI / 2;
            mPaint.setAlpha(Math.round(255 * fraction));
            canvas.drawCircle(cx + (float) (radius * Math.cos(angle)),
                    cy + (float) (radius * Math.sin(angle)), dot * (0.5f + fraction / 2), mPaint);
        }
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(TURN_MILLIS / DOTS);
        }
    }
}
