package com.echo.navigationbar.view;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.echo.navigationbar.utils.UiUtils;

/**
 * A sheet from the bottom of the screen with a spinning wheel and a message, shown while
 * something loads.
 */
public class UiProgressSheetView {
    private final Dialog mDialog;
    private final TextView mMessageView;

    /**
     * @param style 0: Back and touches outside do not close it; 1: they do
     */
    public UiProgressSheetView(Activity activity, int style) {
        // The shared panel is vertical. It is turned horizontal here so the wheel and the message
        // sit side by side.
        LinearLayout panel = UiSheetView.createPanel(activity);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setGravity(Gravity.CENTER_VERTICAL);

        // The wheel is 32 dp square, and the message's 16 dp left padding keeps the text clear of
        // it.
        int size = UiUtils.dip2px(activity, 32);
        panel.addView(new ProgressBar(activity), new LinearLayout.LayoutParams(size, size));

        mMessageView = new TextView(activity);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mMessageView.setTextColor(UiSheetView.themeColor(activity, android.R.attr.textColorPrimary));
        mMessageView.setPadding(UiUtils.dip2px(activity, 16), 0, 0, 0);
        panel.addView(mMessageView);

        mDialog = UiSheetView.createDialog(activity, panel);
        // Only style 1 lets Back or an outside touch close it. Any other value behaves like 0.
        mDialog.setCancelable(style == 1);
        mDialog.setCanceledOnTouchOutside(style == 1);
    }

    public void setMessage(String message) {
        mMessageView.setText(message);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
