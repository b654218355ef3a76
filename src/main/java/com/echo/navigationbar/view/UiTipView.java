package com.echo.navigationbar.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.echo.navigationbar.utils.StatusBarUtil;
import com.echo.navigationbar.utils.UiUtils;

/**
 * A short tip over the screen: an icon above a message on a dark rounded box. It lets touches
 * through and goes away by itself.
 */
public class UiTipView {
    private final Context mContext;
    private final View mView;
    private final int mGravity;

    /**
     * Instances come only from makeTip, which builds the view.
     */
    private UiTipView(Context context, View view, int gravity) {
        mContext = context;
        mView = view;
        mGravity = gravity;
    }

    /**
     * @param context the activity to show the tip on
     * @param icon    drawable resource of the icon
     * @param gravity 0: middle of the screen; 1: near the top; 2: near the bottom
     */
    public static UiTipView makeTip(Context context, String message, int icon, int gravity) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = UiUtils.dip2px(context, 16);
        box.setPadding(padding, padding, padding, padding);
        box.setMinimumWidth(UiUtils.dip2px(context, 120));
        GradientDrawable background = new GradientDrawable();
        // Black with alpha 0xCC, roughly 80% opaque.
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(UiUtils.dip2px(context, 8));
        box.setBackground(background);

        ImageView iconView = new ImageView(context);
        iconView.setImageResource(icon);
        int size = UiUtils.dip2px(context, 32);
        box.addView(iconView, new LinearLayout.LayoutParams(size, size));

        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, UiUtils.dip2px(context, 8), 0, 0);
        box.addView(textView);
        return new UiTipView(context, box, gravity);
    }

    /**
     * @param duration how long the tip stays, in tenths of a second (15 is 1.5 s)
     */
    public void show(float duration) {
        // mContext must be an Activity, or this cast throws. Tenths become milliseconds: 15 * 100
        // = 1500 ms, and fractions of a millisecond are dropped.
        showOnScreen((Activity) mContext, mView, mGravity, (long) (duration * 100));
    }

    /**
     * Lays the view over the activity's screen at the given place (see makeTip), fades it in and
     * takes it away after durationMillis.
     */
    static void showOnScreen(Activity activity, final View view, int gravity, long durationMillis) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Keeps the width of any layout params the view already has. The box from makeTip has
        // none, so it wraps its content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                view.getLayoutParams() != null ? view.getLayoutParams().width : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = UiUtils.dip2px(activity, 64);
        // Gravity values other than 1 and 2 fall through to the centre.
        if (gravity == 1) {
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // Puts the tip 8 dp below the status bar so it does not cover it.
            params.topMargin = StatusBarUtil.getStatusBarHeight(activity) + UiUtils.dip2px(activity, 8);
        } else if (gravity == 2) {
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.bottomMargin = margin;
        } else {
            params.gravity = Gravity.CENTER;
        }
        // Detaching from an earlier parent lets the same tip be shown again. Adding a view that
        // still has a parent throws.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Alpha is set to 0 before adding so the tip never appears at full opacity before the
        // fade-in.
        view.setAlpha(0);
        decor.addView(view, params);
        view.animate().alpha(1).setDuration(200).start();
        // The delay is counted from the start of the fade-in. The view stays on screen for
        // durationMillis plus the 200 ms fade-out, and it is removed only after that fade ends.
        view.postDelayed(() -> view.animate().alpha(0).setDuration(200)
                .withEndAction(() -> decor.removeView(view)).start(), durationMillis);
    }
}
