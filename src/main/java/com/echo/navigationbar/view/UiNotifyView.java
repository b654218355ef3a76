package com.echo.navigationbar.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.echo.navigationbar.utils.UiUtils;

/**
 * A notice across the screen: an icon beside a message on a white card. It lets touches through
 * and goes away by itself after two seconds.
 */
public class UiNotifyView {
    /**
     * Passed to UiTipView as the time the notice stays on screen.
     */
    private static final long DURATION_MILLIS = 2000;

    private final Activity mActivity;
    private final LinearLayout mView;
    private final int mGravity;

    private UiNotifyView(Activity activity, LinearLayout view, int gravity) {
        mActivity = activity;
        mView = view;
        mGravity = gravity;
    }

    /**
     * @param icon    drawable resource of the icon
     * @param gravity 0: middle of the screen; 1: at the top, below the status bar; 2: near the
     *                bottom
     */
    public static UiNotifyView makeTip(Activity activity, String message, int icon, int gravity) {
        LinearLayout card = new LinearLayout(activity);
        card.setGravity(Gravity.CENTER_VERTICAL);
        int padding = UiUtils.dip2px(activity, 14);
        card.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(UiUtils.dip2px(activity, 8));
        card.setBackground(background);
        // The elevation lets the card cast a shadow over what lies below it.
        card.setElevation(UiUtils.dip2px(activity, 4));
        // Spans the screen less a margin on each side.
        int margin = UiUtils.dip2px(activity, 12);
        // The width is fixed when the notice is made. On a 1080 px wide screen at density 3, the
        // margin is 36 px and the card is 1008 px wide.
        card.setLayoutParams(new ViewGroup.LayoutParams(
                UiUtils.getWindowWidth(activity) - 2 * margin, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView iconView = new ImageView(activity);
        iconView.setImageResource(icon);
        int size = UiUtils.dip2px(activity, 24);
        card.addView(iconView, new LinearLayout.LayoutParams(size, size));

        TextView textView = new TextView(activity);
        textView.setText(message);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Start padding only, to space the text from the icon.
        textView.setPadding(UiUtils.dip2px(activity, 12), 0, 0, 0);
        card.addView(textView);
        // Nothing is put on screen until show is called.
        return new UiNotifyView(activity, card, gravity);
    }

    public void show() {
        UiTipView.showOnScreen(mActivity, mView, mGravity, DURATION_MILLIS);
    }
}
