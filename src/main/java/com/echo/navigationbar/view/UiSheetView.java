/*
 * Builds bottom sheets out of plain views and a Dialog. The constructor stacks a title, a message,
 * a content holder and a button bar into one panel and wraps the panel in a dialog. Each part
 * starts hidden, and its setter reveals it. show() puts a fresh rounded background on the panel
 * before it opens the dialog. The package-level static helpers let the list and progress sheets
 * build the same panel, dialog and theme colours.
 */
package com.echo.navigationbar.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.echo.navigationbar.R;
import com.echo.navigationbar.utils.UiUtils;

/**
 * A sheet that rises from the bottom of the screen: an optional title and message, a content
 * view and up to two buttons. A button without a listener closes the sheet; a button with one
 * leaves closing to the listener.
 */
public class UiSheetView {
    /**
     * Corner radius in dp used by show().
     */
    private static final float DEFAULT_RADIUS = 15;

    /**
     * Called whenever the dialog closes: by dismiss(), by a button without a listener, or by Back
     * or an outside touch when the sheet is cancelable.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context mContext;
    private final Dialog mDialog;
    private final LinearLayout mPanel;
    private final TextView mTitleView;
    private final TextView mMessageView;
    private final FrameLayout mContentView;
    private final LinearLayout mButtonBar;
    private final TextView mNegativeButton;
    private final TextView mPositiveButton;

    /**
     * @param style 0: the content view is shown as it is; 1: the content view scrolls, for
     *              content that may be taller than the screen
     */
    public UiSheetView(Context context, int style) {
        mContext = context;
        // The panel already has the default rounded background here; show(radius) replaces it each
        // time the sheet opens.
        mPanel = createPanel(context);

        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleView.setTextColor(themeColor(context, android.R.attr.textColorPrimary));
        mTitleView.getPaint().setFakeBoldText(true);
        // Title and message stay GONE until they get non-empty text, so a sheet without them
        // leaves no gap.
        mTitleView.setVisibility(View.GONE);
        mPanel.addView(mTitleView);

        mMessageView = new TextView(context);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mMessageView.setTextColor(themeColor(context, android.R.attr.textColorSecondary));
        mMessageView.setPadding(0, UiUtils.dip2px(context, 8), 0, 0);
        mMessageView.setVisibility(View.GONE);
        mPanel.addView(mMessageView);

        mContentView = new FrameLayout(context);
        mContentView.setPadding(0, UiUtils.dip2px(context, 8), 0, 0);
        // With style 1 the ScrollView gets height 0 and weight 1, so it takes the panel's leftover
        // height and scrolls tall content. Any other style adds the holder directly, sized to its
        // content.
        if (style == 1) {
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(mContentView);
            mPanel.addView(scrollView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        } else {
            mPanel.addView(mContentView);
        }

        mButtonBar = new LinearLayout(context);
        mButtonBar.setPadding(0, UiUtils.dip2px(context, 16), 0, 0);
        // Hidden until setButton shows a button. A sheet with no buttons then has no empty strip
        // or top padding at the bottom.
        mButtonBar.setVisibility(View.GONE);
        mNegativeButton = createButton(context, themeColor(context, android.R.attr.textColorSecondary));
        mPositiveButton = createButton(context, themeColor(context, R.attr.colorAccent));
        mButtonBar.addView(mNegativeButton);
        mButtonBar.addView(mPositiveButton);
        mPanel.addView(mButtonBar);

        mDialog = createDialog(context, mPanel);
    }

    private TextView createButton(Context context, int color) {
        TextView button = new TextView(context);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER);
        button.setVisibility(View.GONE);
        // Width 0 with weight 1 splits the bar evenly between the visible buttons. A GONE button
        // takes no share, so a lone positive button fills the whole bar.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, UiUtils.dip2px(context, 44), 1));
        return button;
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String message) {
        mMessageView.setText(message);
        mMessageView.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Puts the view in the sheet in place of any earlier one.
     */
    public void setView(View view) {
        // Clearing first keeps at most one child in the holder, so setView can be called again to
        // swap the content.
        mContentView.removeAllViews();
        mContentView.addView(view);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(mNegativeButton, text, listener);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(mPositiveButton, text, listener);
    }

    private void setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // Calling this again replaces the earlier click handler. The null check runs at click
        // time, so a null listener always closes the sheet.
        button.setOnClickListener(v -> {
            if (listener == null) {
                dismiss();
            } else {
                listener.onClick(v);
            }
        });
        mButtonBar.setVisibility(View.VISIBLE);
    }

    /**
     * Whether Back and a touch outside close the sheet.
     */
    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        // Both flags are set together, so Back and an outside touch never disagree.
        mDialog.setCanceledOnTouchOutside(cancelable);
    }

    public void setOnDismissListener(final OnDismissListener listener) {
        // Passing null clears the dialog's listener. Otherwise the wrapper hides the
        // DialogInterface argument from callers.
        mDialog.setOnDismissListener(listener == null ? null : dialog -> listener.onDismiss());
    }

    public void show() {
        show(DEFAULT_RADIUS);
    }

    /**
     * @param radius corner radius of the sheet's top corners in dp
     */
    public void show(float radius) {
        // A new drawable is made on each show, so show(0) gives square corners until the next show
        // sets another radius.
        mPanel.setBackground(panelBackground(mContext, radius));
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * The sheet's panel: a vertical layout with the kit's padding and a white rounded
     * background.
     */
    static LinearLayout createPanel(Context context) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        int padding = UiUtils.dip2px(context, 20);
        // The bottom padding is smaller (12 dp) than the 20 dp on the other sides, since the
        // buttons carry their own 44 dp height.
        panel.setPadding(padding, padding, padding, UiUtils.dip2px(context, 12));
        panel.setBackground(panelBackground(context, DEFAULT_RADIUS));
        return panel;
    }

    static GradientDrawable panelBackground(Context context, float radiusDp) {
        float radius = UiUtils.dip2px(context, radiusDp);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        // GradientDrawable takes an x,y radius pair per corner: top-left, top-right, bottom-right,
        // bottom-left. Only the top two corners are rounded; the bottom ones stay square where the
        // sheet meets the screen edge.
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        return drawable;
    }

    /**
     * A dialog without title that shows the panel across the bottom of the screen.
     */
    static Dialog createDialog(Context context, View panel) {
        Dialog dialog = new Dialog(context);
        // The platform requires this before setContentView and throws if it is requested
        // afterwards.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(panel);
        Window window = dialog.getWindow();
        // The transparent window background keeps the dialog's default frame from filling in
        // behind the panel's rounded corners.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        // Set after the content, this spans the full screen width and lets the height follow the
        // panel.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    static int themeColor(Context context, int attr) {
        // The attribute is resolved against the context's theme, with black when the theme lacks
        // it. Recycling after the read returns the array to the platform.
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        int color = a.getColor(0, Color.BLACK);
        a.recycle();
        return color;
    }
}
