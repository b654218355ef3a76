package com.echo.navigationbar.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.echo.navigationbar.utils.UiUtils

/**
 * One tab of BottomNavBarView: the item's icon over its title, in the item's active or inactive
 * colour, with a badge in its top corner.
 */
class BottomNavBarItemView : FrameLayout {

    private val mIconView = ImageView(context)
    private val mTitleView = TextView(context)
    private val mBadgeView = TextView(context)
    private var mActiveIcon: Drawable? = null
    private var mInactiveIcon: Drawable? = null
    /**
     * -1 means the colour was not set. Since -1 is also opaque white, white given as a colour is
     * treated as not set.
     */
    private var mActiveColor = -1
    private var mInactiveColor = -1

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Takes the item's icons and colours as they are now, so one model may be changed and given
     * to the next item.
     */
    fun initialise(navBarItem: NavBarItemModel) {
        // Without an active icon, the inactive one serves both states.
        mActiveIcon = navBarItem.mActiveIcon ?: navBarItem.inActiveIcon
        mInactiveIcon = navBarItem.inActiveIcon
        mActiveColor = navBarItem.mActiveColor
        mInactiveColor = navBarItem.mInactiveColor
        // initialise can run again. The reused child views must be free of their old parent before
        // they are added anew.
        removeAllViews()
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.gravity = Gravity.CENTER
        val size = UiUtils.dip2px(context, 24f)
        column.addView(mIconView, LinearLayout.LayoutParams(size, size))
        mTitleView.text = navBarItem.title
        mTitleView.textSize = 12f
        // Only a null title hides the row; an empty title still takes its height.
        mTitleView.visibility = if (navBarItem.title == null) GONE else VISIBLE
        column.addView(mTitleView)
        addView(column, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))

        val badge = GradientDrawable()
        badge.shape = GradientDrawable.OVAL
        badge.setColor(Color.RED)
        mBadgeView.background = badge
        mBadgeView.setTextColor(Color.WHITE)
        mBadgeView.textSize = 10f
        mBadgeView.gravity = Gravity.CENTER
        mBadgeView.minWidth = UiUtils.dip2px(context, 8f)
        mBadgeView.minHeight = UiUtils.dip2px(context, 8f)
        mBadgeView.visibility = GONE
        addView(mBadgeView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // The badge's centre moves half an icon size right and up from the item's centre.
        mBadgeView.translationX = size / 2f
        mBadgeView.translationY = -size / 2f
        // Every item starts out inactive.
        inActive()
    }

    fun active() {
        show(mActiveIcon, mActiveColor)
    }

    fun inActive() {
        show(mInactiveIcon, mInactiveColor)
    }

    /**
     * A number shows in the badge; null shows it as a plain dot.
     */
    fun showBadge(count: Int?) {
        // Empty text within the 8dp minimum size shows as a plain dot.
        mBadgeView.text = count?.toString() ?: ""
        mBadgeView.visibility = VISIBLE
    }

    /**
     * -1 is a colour that was not set: the icon keeps its own colours then.
     */
    private fun show(icon: Drawable?, color: Int) {
        mIconView.setImageDrawable(icon)
        if (color != -1) {
            mIconView.setColorFilter(color)
            // Without a colour, the title keeps whatever text colour it had before.
            mTitleView.setTextColor(color)
        } else {
            mIconView.clearColorFilter()
        }
    }
}
