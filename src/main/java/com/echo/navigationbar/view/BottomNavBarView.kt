/*
 * Builds a row of tab views from item models, swaps each tab's fragment in an activity container
 * and can slide the bar off screen. Items are collected with add and turned into equal-width child
 * views by commit, which needs at least one item and a FragmentActivity context, then selects tab
 * 0. Clicks, setCurrent and commit all go through selectTabInternal, which marks the item views,
 * runs the fragment transaction and notifies the listener. mSelectPosition ties these calls
 * together and stays -1 until the first selection. show and hide move the bar by its own height,
 * either at once or with one reused animator.
 */
package com.echo.navigationbar.view

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPropertyAnimatorCompat
import android.support.v4.view.ViewPropertyAnimatorListener
import android.support.v4.view.animation.LinearOutSlowInInterpolator
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.echo.navigationbar.R

@SuppressLint("RestrictedApi")
class BottomNavBarView : LinearLayout {

    /**
     * Created on the first animated show or hide, then reused and cancelled before each new slide.
     */
    private var mTranslationAnimator: ViewPropertyAnimatorCompat? = null
    private var mContext: Context? = null
    private var mNavBarItems: ArrayList<NavBarItemModel>? = null
    private var mTabSelectedListener: OnTabSelectedListener? = null
    private var mIsHidden = false
    /**
     * Index of the active tab. -1 means nothing is selected yet, which makes the next selection
     * replace the container instead of switching.
     */
    private var mSelectPosition: Int = -1
    @get:JvmName("isAutoHideEnabled")
    var autoHideEnabled: Boolean = true
    private val DEFAULT_ANIMATION_DURATION = 200
    /**
     * 200 * 2.5 gives a 500 ms slide.
     */
    private val mSlideAnimationDuration = (DEFAULT_ANIMATION_DURATION * 2.5).toInt()
    private val INTERPOLATOR = LinearOutSlowInInterpolator()

    /**
     * Called by sendListenerCall after every selection, including the one made by commit.
     */
    interface OnTabSelectedListener {
        fun onTabSelected(position: Int)
        fun onTabUnselected(position: Int)
        fun onTabReselected(position: Int)
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Every constructor calls this, so the bar always gets its elevation from the dimension
     * resource.
     */
    private fun init() {
        ViewCompat.setElevation(
                this,
                resources.getDimension(R.dimen.bottom_navbar_elevation_size)
        )
    }

    /**
     * Returns this so calls can be chained. Items only become views when commit runs.
     */
    fun add(navBarItem: NavBarItemModel): BottomNavBarView {
        if (mNavBarItems == null)
            mNavBarItems = ArrayList()
        mNavBarItems!!.add(navBarItem)
        return this
    }

    /**
     * Stores the context, which fragment transactions later cast to FragmentActivity. Then it
     * rebuilds one child view per item, in list order, and selects the first tab.
     */
    fun commit(context: Context) {
        this.mContext = context
        removeAllViews()
        mNavBarItems!!.forEach { item ->
            val view = BottomNavBarItemView(context)
            setUp(view, item)
        }
        selectTabInternal(0)
    }

    /**
     * A target tab with no fragment produces no transaction, so the fragment already shown stays
     * visible.
     */
    private fun switchFragment(from: Fragment?, to: Fragment?) {
        if (to == null)
            return
        val fragmentTransaction = (mContext as FragmentActivity).supportFragmentManager.beginTransaction()
        // Coming from a tab without a fragment, the one still shown is an earlier tab's, if any.
        val shown = from ?: mNavBarItems!!.mapNotNull { it.fragment }.firstOrNull { it.isAdded && !it.isHidden }
        if (shown != null) fragmentTransaction.hide(shown)
        // The first visit to a tab adds its fragment to R.id.fragment_parent. Later visits only
        // show it, so its state is kept.
        if (!to.isAdded) {
            fragmentTransaction.add(R.id.fragment_parent, to).commit() // 隐藏当前的fragment，add下一个到Activity中
            println("从未添加过")
        } else {
            fragmentTransaction.show(to).commit() // 隐藏当前的fragment，显示下一个
            println("只是切换")
        }

    }

    fun showBadge(navBarItem: NavBarItemModel, count: Int? = null) {
        val view = getChildView(navBarItem)
        view.showBadge(count)
    }

    /**
     * Child index equals list index because commit adds one view per item in order. indexOf
     * matches by reference, since NavBarItemModel does not override equals.
     */
    fun getChildView(navBarItem: NavBarItemModel): BottomNavBarItemView {
        val index = mNavBarItems!!.indexOf(navBarItem)
        return getChildAt(index) as BottomNavBarItemView
    }

    private fun setUp(itemView: BottomNavBarItemView, item: NavBarItemModel) {
        itemView.initialise(item)
        // A width of 0 with weight 1 splits the bar evenly among all items.
        val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
        params.weight = 1f
        addView(itemView, params)
        // The index is looked up when the click happens, using the same path as setCurrent.
        itemView.setOnClickListener {
            selectTabInternal(mNavBarItems!!.indexOf(item))
        }
    }

    /**
     * Goes through the same selection path as a click, so the item views, the fragments and the
     * listener are all updated.
     */
    fun setCurrent(navBarItem: NavBarItemModel?) {
        selectTabInternal(mNavBarItems!!.indexOf(navBarItem))
    }

    /**
     * For example, selecting 2 while 0 is active deactivates view 0 and switches fragment 0 to
     * fragment 2. It then activates view 2, stores 2, and calls onTabSelected(2) followed by
     * onTabUnselected(0).
     */
    private fun selectTabInternal(newPosition: Int) {
        val oldPosition = mSelectPosition
        if (oldPosition != -1) {
            (getChildAt(oldPosition) as BottomNavBarItemView).inActive()
            // Hides the shown fragment and adds or shows the new one, so fragments already added
            // keep their state; a new tab without a fragment skips the switch.
            switchFragment(mNavBarItems!![oldPosition].fragment, mNavBarItems!![newPosition].fragment)
            println("从${oldPosition}切换到${newPosition}")
        } else if (mNavBarItems!![newPosition].fragment != null) {
            val fragmentTransaction = (mContext as FragmentActivity).supportFragmentManager.beginTransaction()
            // First selection only (mSelectPosition still -1): replace clears whatever the
            // container held before the first tab's fragment goes in; a tab without one leaves it.
            fragmentTransaction.replace(R.id.fragment_parent, mNavBarItems!![newPosition].fragment).commit() // 替换掉Activity中整个fragment容器
            println("添加${newPosition}")
        }
        (getChildAt(newPosition) as BottomNavBarItemView).active()
        mSelectPosition = newPosition
        sendListenerCall(oldPosition, newPosition)
    }

    private fun sendListenerCall(oldPosition: Int, newPosition: Int) {
        if (mTabSelectedListener != null) {
            // Tapping the active tab again reports only onTabReselected. On the first selection,
            // old is -1, so no onTabUnselected is sent.
            if (oldPosition == newPosition) {
                mTabSelectedListener!!.onTabReselected(newPosition)
            } else {
                mTabSelectedListener!!.onTabSelected(newPosition)
                if (oldPosition != -1) {
                    mTabSelectedListener!!.onTabUnselected(oldPosition)
                }
            }
        }
    }

    fun setTabSelectedListener(onTabSelectedListener: OnTabSelectedListener) {
        mTabSelectedListener = onTabSelectedListener
    }

    fun show() {
        show(true)
    }

    fun show(animate: Boolean) {
        mIsHidden = false
        setTranslationY(0, animate)
    }

    fun hide() {
        hide(true)
    }

    fun hide(animate: Boolean) {
        mIsHidden = true
        // Slides the bar down by its own measured height.
        setTranslationY(height, animate)
    }

    private fun setTranslationY(offset: Int, animate: Boolean) {
        if (animate) {
            animateOffset(offset)
        } else {
            // Without animation, visibility changes right away; any running slide is cancelled
            // first, so neither its end nor its translation overrides the new state.
            if (mTranslationAnimator != null) {
                mTranslationAnimator!!.cancel()
            }
            // An offset of 0 means shown. Any other offset hides the bar.
            visibility = if (offset == 0) View.VISIBLE else View.GONE
            translationY = offset.toFloat()
        }
    }

    private fun animateOffset(offset: Int) {
        if (mTranslationAnimator == null) {
            mTranslationAnimator = ViewCompat.animate(this)
            mTranslationAnimator!!.setDuration(mSlideAnimationDuration.toLong())
            mTranslationAnimator!!.setInterpolator(INTERPOLATOR)
        } else {
            mTranslationAnimator!!.cancel()
        }

        // The listener is replaced on each call, so only the latest offset decides visibility.
        // Showing sets VISIBLE at the start so the bar can be seen while it slides in. Hiding sets
        // GONE only at the end, so the bar stays visible while it slides out.
        mTranslationAnimator!!
                .setListener(object : ViewPropertyAnimatorListener {
                    override fun onAnimationStart(view: View) {
                        if (offset == 0) {
                            setVisibility(VISIBLE)
                        }
                    }

                    override fun onAnimationEnd(view: View) {
                        if (offset != 0) {
                            setVisibility(GONE)
                        }
                    }

                    // A cancelled slide leaves visibility unchanged; the call that cancelled it
                    // sets the new state.
                    override fun onAnimationCancel(view: View) {}
                }).translationY(offset.toFloat()).start()
    }

    /**
     * Reflects the last show or hide request, even while a slide is still running.
     */
    val isHidden: Boolean
        get() = mIsHidden
}
