package com.echo.navigationbar.activity;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.echo.navigationbar.R;
import com.echo.navigationbar.utils.StatusBarMode;
import com.echo.navigationbar.utils.StatusBarUtil;
import com.echo.navigationbar.utils.UiUtils;

/**
 * Base screen: a toolbar on top and the view from onCreatView below it. The screen is drawn
 * beneath a transparent status bar; the toolbar keeps clear of it by its top padding.
 * <p>
 * Toolbar slots: image 0 is the back button on the left, image 1 sits on the right; text 0 is
 * on the left, text 1 is the title in the middle, text 2 is on the right. Every slot but the
 * back button and the title stays hidden until it is asked for.
 */
public abstract class LocalActivity extends AppCompatActivity {
    /**
     * Height of the toolbar row. It is also the size of each image slot and the title's side
     * padding.
     */
    private static final int TOOLBAR_HEIGHT_DP = 48;

    private LinearLayout mRootView;
    private FrameLayout mToolbar;
    private final ImageView[] mToolbarImageViews = new ImageView[2];
    private final TextView[] mToolbarTextViews = new TextView[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar becomes transparent and the layout runs beneath it, so the toolbar's top
        // padding must make room for it.
        StatusBarMode.setLightMode(this);
        mRootView = new LinearLayout(this);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        mToolbar = createToolbar();
        mRootView.addView(mToolbar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The root is set before onCreatView runs, so a subclass can already reach the window's
        // content view there.
        setContentView(mRootView);
        View content = onCreatView();
        if (content != null) {
            // A height of 0 with weight 1 gives the content all the height the toolbar leaves.
            mRootView.addView(content, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    /**
     * The screen's content, shown below the toolbar.
     */
    public abstract View onCreatView();

    private FrameLayout createToolbar() {
        FrameLayout toolbar = new FrameLayout(this);
        toolbar.setBackgroundColor(themeColor(R.attr.colorPrimary));
        // The colour spans the area behind the status bar, while the row of slots starts below it.
        toolbar.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        // The toolbar is raised over the content so that it casts a shadow onto it.
        toolbar.setTranslationZ(UiUtils.dip2px(this, 2));
        int height = UiUtils.dip2px(this, TOOLBAR_HEIGHT_DP);
        int textColor = themeColor(android.R.attr.textColorPrimary);

        LinearLayout left = new LinearLayout(this);
        left.setGravity(Gravity.CENTER_VERTICAL);
        // The side groups are only as wide as their visible slots, pinned to the start and to the
        // end.
        toolbar.addView(left, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                height, Gravity.START));
        LinearLayout right = new LinearLayout(this);
        right.setGravity(Gravity.CENTER_VERTICAL);
        toolbar.addView(right, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                height, Gravity.END));

        ImageView back = createImageView(height);
        back.setImageResource(R.drawable.abc_ic_ab_back_material);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(v -> onBackPressed());
        mToolbarImageViews[0] = back;
        left.addView(back);
        mToolbarTextViews[0] = createTextView(textColor, 15);
        left.addView(mToolbarTextViews[0]);

        TextView title = createTextView(textColor, 18);
        title.setVisibility(View.VISIBLE);
        title.getPaint().setFakeBoldText(true);
        title.setSingleLine(true);
        title.setGravity(Gravity.CENTER);
        // One row height of padding on each side keeps the centred title clear of a single image
        // slot at either edge.
        title.setPadding(height, 0, height, 0);
        mToolbarTextViews[1] = title;
        toolbar.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height));

        mToolbarTextViews[2] = createTextView(textColor, 15);
        right.addView(mToolbarTextViews[2]);
        mToolbarImageViews[1] = createImageView(height);
        right.addView(mToolbarImageViews[1]);
        return toolbar;
    }

    private ImageView createImageView(int size) {
        ImageView imageView = new ImageView(this);
        int padding = UiUtils.dip2px(this, 12);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        imageView.setVisibility(View.GONE);
        return imageView;
    }

    private TextView createTextView(int color, int sizeSp) {
        TextView textView = new TextView(this);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        int padding = UiUtils.dip2px(this, 16);
        textView.setPadding(padding, 0, padding, 0);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setVisibility(View.GONE);
        return textView;
    }

    private int themeColor(int attr) {
        TypedArray a = obtainStyledAttributes(new int[]{attr});
        // White is used when the theme does not define the attribute.
        int color = a.getColor(0, 0xFFFFFFFF);
        a.recycle();
        return color;
    }

    /**
     * Shows the title in the toolbar.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // This is null until onCreate has built the toolbar. An earlier title is then only kept by
        // the activity and not shown.
        if (mToolbarTextViews[1] != null) {
            mToolbarTextViews[1].setText(title);
        }
    }

    /**
     * Hides the toolbar; the content keeps clear of the status bar.
     */
    public void hideToolbar() {
        hideToolbar(true);
    }

    /**
     * Hides the toolbar.
     *
     * @param keepStatusBarSpace true: the content starts below the status bar; false: it starts
     *                           at the top of the screen, beneath the status bar
     */
    public void hideToolbar(boolean keepStatusBarSpace) {
        mToolbar.setVisibility(View.GONE);
        // The hidden toolbar's top padding no longer applies, so the root takes the status bar
        // space itself when asked to.
        mRootView.setPadding(0, keepStatusBarSpace ? StatusBarUtil.getStatusBarHeight(this) : 0, 0, 0);
    }

    /**
     * @param colorRes a colour resource, e.g. R.color.colorYellow
     */
    public void setToolbarColor(int colorRes) {
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, colorRes));
    }

    /**
     * Height of the toolbar above the content in px; 0 draws no shadow.
     */
    public void setTranslationZ(float translationZ) {
        mToolbar.setTranslationZ(translationZ);
    }

    /**
     * The image slot at that position (0 left, 1 right), made visible.
     */
    public ImageView getToolbarImageView(int position) {
        // Positions outside 0..1 throw. Every call makes the slot visible, even a call that only
        // reads it.
        ImageView imageView = mToolbarImageViews[position];
        imageView.setVisibility(View.VISIBLE);
        return imageView;
    }

    /**
     * The text slot at that position (0 left, 1 title, 2 right), made visible.
     */
    public TextView getToolbarTextView(int position) {
        // Positions outside 0..2 throw. Every call makes the slot visible.
        TextView textView = mToolbarTextViews[position];
        textView.setVisibility(View.VISIBLE);
        return textView;
    }

    /**
     * Adds the status bar's height to the view's top padding, for views drawn beneath it.
     */
    public void setPadding(View view) {
        // The height is added on each call, so calling this twice on one view pads it twice.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + StatusBarUtil.getStatusBarHeight(this),
                view.getPaddingRight(), view.getPaddingBottom());
    }
}
