// Stand-in for PhotoView 2.x's com.github.chrisbanes.photoview.PhotoView: an ImageView that shows the whole picture centred (zooming is not used here).
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // This stub never zooms, unlike PhotoView, which zooms on pinch and double tap.
        setScaleType(ScaleType.FIT_CENTER);
    }
}
