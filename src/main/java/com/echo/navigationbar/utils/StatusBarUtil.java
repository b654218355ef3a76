package com.echo.navigationbar.utils;

import android.content.Context;

/**
 * Status bar measures.
 */
public class StatusBarUtil {

    /**
     * Height of the system status bar in px, 0 if the system does not tell it.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when there is no such resource.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
