package com.echo.keepwatch.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers.
 */
public class BitmapHelper {

    /**
     * The last screenshot handed from one screen to the next; whoever replaces it recycles the
     * old one.
     */
    public static Bitmap tempBitmap;

    /**
     * The bitmap as PNG bytes.
     */
    public static byte[] getBitmapByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 is ignored and the bytes can be large.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
