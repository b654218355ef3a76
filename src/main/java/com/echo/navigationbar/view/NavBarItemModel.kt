/*
 * Holds one tab's optional fragment, title, icons and colors for BottomNavBarView.
 */
package com.echo.navigationbar.view

import android.graphics.drawable.Drawable
import android.support.v4.app.Fragment

class NavBarItemModel(val fragment: Fragment? = null, var title: String? = null, var inactiveIcon: Drawable) {
    var mActiveIcon: Drawable? = null
    var mInactiveColor: Int = -1
    var mActiveColor: Int = -1

    val inActiveIcon: Drawable
        get() = inactiveIcon
}
