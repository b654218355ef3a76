package com.echo.keepwatch.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * A rounded card with a soft shadow, drawn as a view's background. The card is inset by the
 * shadow radius, so the view's padding should leave room for the shadow.
 */
public class ShadowDrawable extends Drawable {
    private final Paint mShadowPaint;
    private final Paint mBgPaint;
    private final int mShapeRadius;
    private final int mShadowRadius;
    private final int mOffsetX;
    private final int mOffsetY;
    private RectF mRect;

    private ShadowDrawable(int bgColor, int shapeRadius, int shadowColor, int shadowRadius,
                           int offsetX, int offsetY) {
        mShapeRadius = shapeRadius;
        mShadowRadius = shadowRadius;
        mOffsetX = offsetX;
        mOffsetY = offsetY;

        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setColor(bgColor);
        // The shadow paint fills the card in the card colour too; the shadow layer is drawn only
        // under what this paint draws.
        mShadowPaint.setShadowLayer(shadowRadius, offsetX, offsetY, shadowColor);

        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setColor(bgColor);
    }

    /**
     * Sets the card as the view's background. The view is drawn in software, which the shadow
     * layer needs.
     *
     * @param bgColor      card colour
     * @param shapeRadius  corner radius in px
     * @param shadowColor  shadow colour
     * @param shadowRadius shadow blur radius in px
     * @param offsetX      shadow offset to the right in px
     * @param offsetY      shadow offset downwards in px
     */
    public static void setShadowDrawable(View view, int bgColor, int shapeRadius, int shadowColor,
                                         int shadowRadius, int offsetX, int offsetY) {
        ShadowDrawable drawable = new ShadowDrawable(bgColor, shapeRadius, shadowColor,
                shadowRadius, offsetX, offsetY);
        // On many platform versions hardware drawing shows no shadow layer for shapes, only for
        // text, so the view is drawn in software.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, drawable);
    }

    @Override
    protected void onBoundsChange(android.graphics.Rect bounds) {
        super.onBoundsChange(bounds);
        // The card is moved against the offset so the offset shadow still ends at the bounds.
        // Bounds 0,0,200,100, radius 10 and offset 0,4 give a card of 10,6,190,86, whose shadow
        // spans 0..100 vertically.
        mRect = new RectF(bounds.left + mShadowRadius - mOffsetX,
                bounds.top + mShadowRadius - mOffsetY,
                bounds.right - mShadowRadius - mOffsetX,
                bounds.bottom - mShadowRadius - mOffsetY);
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing can come before the first bounds change.
        if (mRect == null) return;
        canvas.drawRoundRect(mRect, mShapeRadius, mShapeRadius, mShadowPaint);
        canvas.drawRoundRect(mRect, mShapeRadius, mShapeRadius, mBgPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mShadowPaint.setAlpha(alpha);
        mBgPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mShadowPaint.setColorFilter(colorFilter);
        mBgPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The shadow and the rounded corners leave pixels that are partly or not covered.
        return PixelFormat.TRANSLUCENT;
    }
}
