package com.echo.navigationbar.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Sizes, screenshots and blur.
 */
public class UiUtils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest pixel. At density 2.75, 15dp is 41.25 +
        // 0.5 = 41.75, which gives 41 px. Negative values end up rounded toward zero.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, int pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Screen width in px.
     */
    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in px.
     */
    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The height the view wants, measured now, so it also works before the first layout.
     */
    public static int getViewHeight(View view) {
        // UNSPECIFIED sets no limit, so the result is the height the view wants, not the height a
        // parent would allow.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredHeight();
    }

    /**
     * Closes the soft keyboard of the activity's window.
     */
    public static void hideInputMethod(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view gives a token of the same window.
            view = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The whole screen of the activity as a bitmap.
     */
    public static Bitmap getScreenImage(Activity activity) {
        return normalShot(activity.getWindow().getDecorView());
    }

    /**
     * The view as it is drawn now, as a bitmap (same as normalShot).
     */
    public static Bitmap getScreenImage(View view) {
        return normalShot(view);
    }

    /**
     * Draws the view into a new bitmap of its size; a view not laid out yet gives a 1x1 bitmap.
     */
    public static Bitmap normalShot(View view) {
        // createBitmap throws for a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A copy scaled by the given factor, e.g. 0.1f for a tenth of the width and height.
     */
    public static Bitmap getSmallSizeBitmap(Bitmap bitmap, float scale) {
        // For example, 1080x1920 at 0.2 gives 216x384. Neither side drops below 1.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A blurred copy of the bitmap. The radius is in px and held to 1..25; the blur is a box blur
     * run twice in each direction, which is close to a Gaussian one.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, float radius) {
        // Radii are clamped to 1..25: 0.4 rounds to 0 and becomes 1, and 30 becomes 25.
        int r = Math.max(1, Math.min(25, Math.round(radius)));
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each round goes pixels to buffer to pixels, so the result always ends in pixels.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, width, height, r, true);
            boxBlur(buffer, pixels, width, height, r, false);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One box blur pass along rows (horizontal) or columns, from src into dst. Pixels beyond the
     * edge count as the edge pixel.
     */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        // Every sum covers 2r+1 pixels, with edge pixels counted again where the window runs past
        // the edge. For r = 25, a channel sum is at most 51 * 255, which fits an int easily.
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = horizontal ? line * width : line;
            int a = 0, red = 0, green = 0, blue = 0;
            // The running sums start with the window centred on the first pixel.
            for (int i = -r; i <= r; i++) {
                int p = src[base + clamp(i, length) * step];
                // The unsigned shift keeps alpha in 0..255 even when the top bit is set.
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Integer division truncates each channel.
                dst[base + i * step] = ((a / window) << 24) | ((red / window) << 16)
                        | ((green / window) << 8) | (blue / window);
                // The window slides by one: the pixel at i+r+1 enters and the pixel at i-r leaves,
                // so the sums cover i+1-r..i+1+r for the next output.
                int in = src[base + clamp(i + r + 1, length) * step];
                int out = src[base + clamp(i - r, length) * step];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                green += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                blue += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
