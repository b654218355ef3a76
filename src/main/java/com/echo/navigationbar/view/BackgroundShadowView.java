package com.echo.navigationbar.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.echo.navigationbar.utils.UiUtils;

import java.util.WeakHashMap;

/**
 * A dark veil over the whole screen of an activity, put behind a popup; optionally the screen
 * under it is blurred. There is one per activity.
 */
public class BackgroundShadowView extends ImageView {
    private static final int SHADOW_COLOR = Color.parseColor("#66000000");
    private static final long FADE_MILLIS = 200;
    private static final WeakHashMap<Activity, BackgroundShadowView> INSTANCES = new WeakHashMap<>();

    private final Activity mActivity;

    private BackgroundShadowView(Activity activity) {
        super(activity);
        mActivity = activity;
        setScaleType(ScaleType.FIT_XY);
    }

    public static BackgroundShadowView getInstance(Activity activity) {
        BackgroundShadowView view = INSTANCES.get(activity);
        if (view == null) {
            view = new BackgroundShadowView(activity);
            INSTANCES.put(activity, view);
        }
        return view;
    }

    /**
     * Darkens the screen.
     */
    public void showBackgroundShadow() {
        // Removing the veil first lets it be shown again without being added twice. It also
        // cancels a fade still running.
        detach();
        // Clears what the other kind of veil set.
        setImageDrawable(null);
        clearColorFilter();
        setBackgroundColor(SHADOW_COLOR);
        attach();
    }

    /**
     * Darkens and blurs the screen as it is now.
     *
     * @param radius blur radius in px of a screenshot at a fifth of the screen's size
     */
    public void showBackgroundShadowWithBlur(float radius) {
        detach();
        setBackground(null);
        // The veil is detached at this point, so it is not part of the screenshot. A fifth of the
        // size makes the blur cheaper, and each pixel of radius spans about five screen pixels.
        setImageBitmap(UiUtils.blur(mActivity,
                UiUtils.getSmallSizeBitmap(UiUtils.getScreenImage(mActivity), 0.2f), radius));
        // SRC_ATOP darkens only the image's own pixels.
        setColorFilter(SHADOW_COLOR, PorterDuff.Mode.SRC_ATOP);
        attach();
    }

    /**
     * Fades the veil out and takes it off the screen.
     */
    public void hideBackgroundShadow() {
        if (getParent() == null) return;
        // The view stays attached until the fade ends. Showing it again meanwhile cancels the
        // fade.
        animate().alpha(0).setDuration(FADE_MILLIS).withEndAction(this::detach).start();
    }

    private void attach() {
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        // The veil starts fully transparent and fades in from there.
        setAlpha(0);
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        animate().alpha(1).setDuration(FADE_MILLIS).start();
    }

    private void detach() {
        animate().cancel();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
