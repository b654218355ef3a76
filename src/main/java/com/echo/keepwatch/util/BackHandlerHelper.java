package com.echo.keepwatch.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Offers the Back key to the visible fragments that implement FragmentBackHandler, children
 * first; each fragment's own child fragments come before the fragment itself.
 */
public class BackHandlerHelper {

    /**
     * @return true if a fragment took the Back key, so the activity must not handle it
     */
    public static boolean handleBackPress(FragmentActivity activity) {
        return handleBackPress(activity.getSupportFragmentManager());
    }

    private static boolean handleBackPress(FragmentManager fragmentManager) {
        // Entries may be null; isFragmentBackHandled skips those.
        List<Fragment> fragments = fragmentManager.getFragments();
        // The last added fragment is on top, so it is asked first.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (isFragmentBackHandled(fragments.get(i))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isFragmentBackHandled(Fragment fragment) {
        // Hidden fragments and pager pages that are not current are skipped, so off-screen pages
        // never take Back.
        if (fragment == null || !fragment.isVisible() || !fragment.getUserVisibleHint()) {
            return false;
        }
        // Deeper fragments get Back before their parent.
        if (handleBackPress(fragment.getChildFragmentManager())) {
            return true;
        }
        // Implementing the interface is not enough: the fragment takes Back only when
        // onBackPressed returns true.
        return fragment instanceof FragmentBackHandler
                && ((FragmentBackHandler) fragment).onBackPressed();
    }
}
