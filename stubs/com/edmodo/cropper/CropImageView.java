// Stand-in for edmodo's cropper (com.edmodo.cropper.CropImageView, the version with setImageURI): shows the picture with what lies outside its crop dimmed and cuts that crop from it (all of it, or the largest centred part of a fixed aspect ratio).
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends AppCompatImageView {

    private Bitmap mBitmap;
    private boolean mFixedAspectRatio;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        mFixedAspectRatio = fixedAspectRatio;
        invalidate();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        invalidate();
    }

    /** Reads the picture behind the Uri and shows it; one that can't be read leaves the view empty. */
    @Override
    public void setImageURI(Uri uri) {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            mBitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            mBitmap = null;
        }
        setImageBitmap(mBitmap);
    }

    /** The crop as a new bitmap cut from the picture, in the picture's own pixels. */
    public Bitmap getCroppedImage() {
        Rect crop = cropRect();
        return Bitmap.createBitmap(mBitmap, crop.left, crop.top, crop.width(), crop.height());
    }

    /**
     * The crop here is fixed to the whole picture or its largest centred part, and only the
     * dimming is drawn. The library instead draws a crop window that the user can drag and resize.
     */
    private Rect cropRect() {
        int width = mBitmap.getWidth(), height = mBitmap.getHeight();
        if (mFixedAspectRatio) {
            if (width * mAspectRatioY > height * mAspectRatioX) width = height * mAspectRatioX / mAspectRatioY;
            else height = width * mAspectRatioY / mAspectRatioX;
        }
        int left = (mBitmap.getWidth() - width) / 2, top = (mBitmap.getHeight() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) return;
        RectF frame = new RectF(cropRect());
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        canvas.save();
        canvas.clipOutRect(frame);
        canvas.drawColor(0x99000000);
        canvas.restore();
    }
}
