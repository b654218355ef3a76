package com.echo.keepwatch.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pages of MainActivity, which its bottom navigation switches.
 */
public class CustomViewPager extends ViewPager {

    /**
     * Adds no behaviour of its own to ViewPager.
     */
    public CustomViewPager(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this two-argument constructor.
     */
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
