package com.echo.keepwatch.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * With a translucent or layout-fullscreen status bar, adjustResize does not shrink the screen
 * when the soft keyboard opens (Android issue 5497). This sets the height of the content view to
 * the part of the window the keyboard leaves visible, and gives it back when the keyboard closes.
 */
public class AndroidBug5497Workaround {
    private final FrameLayout mContent;
    private int mUsableHeightPrevious;

    /**
     * May be called before the content view is set; the view is looked up at each layout.
     */
    public static void assistActivity(Activity activity) {
        // No reference is kept: the layout listener holds the instance for as long as the content
        // view lives.
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        mContent = activity.findViewById(android.R.id.content);
        mContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        if (mContent.getChildCount() == 0) return;
        View child = mContent.getChildAt(0);
        int usableHeightNow = computeUsableHeight();
        // Starts at 0, so the first layout always runs; after that only real changes resize, which
        // keeps requestLayout from looping.
        if (usableHeightNow == mUsableHeightPrevious) return;
        ViewGroup.LayoutParams params = child.getLayoutParams();
        int fullHeight = mContent.getHeight();
        // E.g. content 2000 high, keyboard leaves 1200: 800 > 500, so the child is set to 1200.
        if (fullHeight - usableHeightNow > fullHeight / 4) {
            // The keyboard covers more than a quarter of the window: fit above it.
            params.height = usableHeightNow;
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        child.requestLayout();
        mUsableHeightPrevious = usableHeightNow;
    }

    /**
     * Height from the top of the content view to the bottom of the visible window area.
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        mContent.getWindowVisibleDisplayFrame(r);
        int[] location = new int[2];
        mContent.getLocationOnScreen(location);
        // Visible bottom 1200 with the content's top at 80 on screen gives 1120.
        return r.bottom - location[1];
    }
}
