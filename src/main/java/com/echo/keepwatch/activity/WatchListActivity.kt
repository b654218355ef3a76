/*
 * Shows four watch-list pages, one WatchFragment per WatchType, in a ViewPager linked to a
 * TabLayout, plus a close button that finishes the activity. setContentView caches the views in
 * fields before calling initViewPager, which dereferences them with !!.
 */
package com.echo.keepwatch.activity

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import com.echo.keepwatch.R
import com.echo.keepwatch.adapter.ViewPagerAdapter
import com.echo.keepwatch.fragment.WatchFragment
import com.echo.keepwatch.logic.WatchType

class WatchListActivity : BaseActivity() {

    override fun setContentView(): View {
        hideToolbar()
        val view = View.inflate(this, R.layout.activity_watch_list, null)
        close = view.findViewById(R.id.iv_list_close)
        viewPager = view.findViewById(R.id.viewPager)
        viewPagerTab = view.findViewById(R.id.viewPagerTab)

        close!!.setOnClickListener {
            finish()
        }
        initViewPager()
        return view
    }

    private var close : ImageView? = null
    private var viewPager : ViewPager? = null
    private var viewPagerTab : TabLayout? = null
    var adapter : ViewPagerAdapter? = null

    /**
     * List order fixes the page indexes that the tab labels and the starting page rely on.
     */
    fun initViewPager() {
        val fragmentList = ArrayList<Fragment>()
        fragmentList.add(WatchFragment().newInstance(WatchType.GIVE_UP))
        fragmentList.add(WatchFragment().newInstance(WatchType.ALL))
        fragmentList.add(WatchFragment().newInstance(WatchType.WATCH_PLAN))
        fragmentList.add(WatchFragment().newInstance(WatchType.WATCHED))

        adapter = ViewPagerAdapter(supportFragmentManager, fragmentList)
        viewPager!!.adapter = adapter
        // With four pages, a limit of 3 keeps all of them alive while swiping.
        viewPager!!.offscreenPageLimit = 3
        // Index 1 is the WatchType.ALL page, so the screen opens there.
        viewPager!!.currentItem = 1

        // This rebuilds the tabs from the adapter, so the labels must be set after it; fewer than
        // four pages makes getTabAt(3)!! throw.
        viewPagerTab!!.setupWithViewPager(viewPager)
        viewPagerTab!!.getTabAt(0)!!.text = "弃剧"
        viewPagerTab!!.getTabAt(1)!!.text = "全部"
        viewPagerTab!!.getTabAt(2)!!.text = "计划"
        viewPagerTab!!.getTabAt(3)!!.text = "追完"

        // All three callbacks do nothing.
        viewPagerTab!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {

            }

        })
    }
}
