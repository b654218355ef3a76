/*
 * Shows one tracked title together with the current user's progress record for it, and lets the
 * user change that progress. setContentView reads the title and the progress record from the
 * intent and then runs initView, initData and initOperation in that order. Each step relies on the
 * one before it: initData fills views that initView found, and initOperation notifies the grid
 * adapter that initData created. Episode progress is kept in one of two forms, either per season
 * in the record's watchSeasons or as a flat watchCounts list, and the grid adapter and count text
 * choose between them the same way. Each edit is saved with saveInBackground, after which
 * updateTvWdCount rebuilds the text and the grid is bound again.
 */
package com.echo.keepwatch.activity

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Parcelable
import android.support.design.widget.TabLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVObject
import com.avos.avoscloud.AVQuery
import com.avos.avoscloud.AVUser
import com.avos.avoscloud.DeleteCallback
import com.avos.avoscloud.FindCallback
import com.avos.avoscloud.SaveCallback
import com.echo.keepwatch.R
import com.echo.keepwatch.logic.ContentType
import com.echo.keepwatch.logic.WatchType
import com.echo.keepwatch.model.WatchSeasonsModel
import com.echo.keepwatch.model.WatchSeasonsModel.WatchSeasonsBean
import com.echo.keepwatch.model.WatchSeasonsModel.WatchSeasonsBean.WatchSiteBean
import com.echo.keepwatch.`object`.ContentObj
import com.echo.keepwatch.`object`.MovieObj
import com.echo.keepwatch.`object`.MovieUpdateSetObj
import com.echo.keepwatch.`object`.WatchContentObj
import com.echo.keepwatch.util.MovieHelper
import com.echo.keepwatch.view.RatingBar
import com.echo.navigationbar.utils.StatusBarMode
import com.echo.navigationbar.utils.StatusBarUtil
import com.echo.navigationbar.utils.UiUtils
import com.echo.navigationbar.view.UiListSheetView
import com.echo.navigationbar.view.UiSheetView
import com.echo.navigationbar.view.UiTipView
import com.facebook.drawee.view.SimpleDraweeView
import com.wx.wheelview.adapter.ArrayWheelAdapter
import com.wx.wheelview.widget.WheelView
import com.yinglan.scrolllayout.ScrollLayout
import com.yinglan.scrolllayout.content.ContentRecyclerView

import java.util.ArrayList
import java.util.Collections
import java.util.Date

/**
 * Most view fields are nullable and are assigned in initView, but the code reads them with !!.
 * They can be used only after setContentView has run initView; an earlier access throws a
 * NullPointerException.
 */
class WatchDetailsActivity : BaseActivity() {
    private var sdvMovieBg: SimpleDraweeView? = null
    private var sdvWDImg: SimpleDraweeView? = null
    private var ivWDClose: ImageView? = null
    internal var ivWDMenu: ImageView? = null
    private var ivWDCollection: ImageView? = null
    private var tvWdTitle: TextView? = null
    private var tvWdTitleEn: TextView? = null
    private var tvWdYear: TextView? = null
    private var tvWdGenres: TextView? = null
    private var tvWdCount: TextView? = null
    private var tvWdDirecter: TextView? = null
    private var tvWdActors: TextView? = null
    private var tvWdAverage: TextView? = null
    private var rbWdStar: RatingBar? = null
    private var btnWdSet: Button? = null
    private var btnWdNotify: Button? = null
    internal var ivWDWatched: ImageView? = null

    private var tvWdBP: TextView? = null
    private var ivWdBP:ImageView? = null
    private var ivWdSetUpdate: ImageView? = null
    private  var flWdOpenApp:FrameLayout? =null
    private  var btnWdOpenAppName:TextView? = null

    private var tvAdd:TextView? = null
    private var tvComment:TextView? = null


    private var tvFavoriteTitle:TextView? = null

    /**
     * Assigned in initView. onBackPressed reads its status to decide whether a back press opens
     * the panel or leaves the screen.
     */
    internal lateinit var scrollDown: ScrollLayout


    /**
     * Taken from the "movie" intent extra. Although the type is nullable, every use dereferences
     * it with !!, so the extra is required.
     */
    internal var movie: MovieObj? = null
    /**
     * This user's progress record for the title: watch type, watched episodes, per-season data,
     * the chosen site and the update schedule. Every editing path in this class ends in a
     * saveInBackground on it.
     */
    internal var mWatchContent: WatchContentObj? = null
    private var viewPager: ViewPager? = null
    private var viewPagerTab: TabLayout? = null
    private var rvWdVPCount: ContentRecyclerView? = null
    private var lvFavorite: ListView? = null
    /**
     * Holds the two pager pages, episode page first and "more" page second. WDPagerAdapter indexes
     * them by position, and the tab titles set in initView follow the same order.
     */
    private var vpView:MutableList<View>? = null


    /**
     * Created on the first setWatchType call and reused after that. Each call replaces its message
     * and both buttons, so only the latest handlers are active.
     */
    internal var sheetView:UiSheetView? = null


    private var llRoot: LinearLayout? = null
    internal lateinit var viewWdBg: View
    internal lateinit var flWdBackgroud: FrameLayout
    private var flRoot: FrameLayout? = null

    /**
     * Read and written only through getPopupWindow and setPopupWindow.
     */
    internal var popupWindow:PopupWindow? = null


    /**
     * Total episode count copied from the record. A value of 0 is a separate case: the grid shows
     * a single cell, the count text leaves out the total, and marking the title watched sets
     * progress to [1].
     */
    var mCount: Int? = 0
    /**
     * The current state. initOperation uses it to choose the main button, and the grid adapter
     * attaches episode click handlers only when it equals WATCHING.
     */
    var watchType: Int = WatchType.ALL
    /**
     * Watched episode numbers, starting at 1, used in flat mode when the record has no
     * watchSeasons. The count text shows the maximum, so the order of entries does not matter.
     */
    internal var watchCounts: ArrayList<Int>? = ArrayList()
    private var watchMark: String? = null

    /**
     * The update schedule. setContentView sets it first, and each updateTvWdCount call reads it
     * again from the record. The grid adapter reads this field to grey out episodes that have not
     * yet been released.
     */
    private var updateSetObj: MovieUpdateSetObj? = null

    /**
     * Read once when the activity is built. Both queries use it as the owner filter.
     */
    private var currentUser: AVUser = AVUser.getCurrentUser()
    /**
     * Index of the selected season tab. The season click handler uses it to choose which
     * watchSeasons entry to write.
     */
    internal var tabPosition: Int = -1
    private var favoriteList:List<AVObject>? = null
    /**
     * Created on the first favorites result. Later results only notify it, so the list keeps the
     * same adapter instance.
     */
    private var favoriteAdapter:FavoriteAdapter? = null


    /**
     * The two casts are non-null casts, so a missing or differently typed "movie" or
     * "watchContent" extra throws before any view is built.
     */
    override fun setContentView(): View {
        hideToolbar(false)
        val view: View = View.inflate(activity, R.layout.activity_watch_details,null)
        movie = intent.getParcelableExtra<Parcelable>("movie") as MovieObj
        mWatchContent = intent.getParcelableExtra<Parcelable>("watchContent") as WatchContentObj
        // Read here before initView runs. updateTvWdCount reads the record again, so a schedule
        // saved later is picked up there.
        updateSetObj = mWatchContent!!.getUpdateObj()

        // The order matters: initData writes into views found by initView, and initOperation calls
        // notifyDataSetChanged on the adapter that initData creates.
        initView(view)
        initData()
        initOperation()
        return view
    }

    /**
     * Besides finding views, this sets up the sliding panel and the season tabs. It also brings
     * the record's watchSeasons in line with the seasons listed on the title, builds both pager
     * pages, and starts the comment query.
     */
    private fun initView(view: View) {
        flWdBackgroud = view.findViewById(R.id.ll_wd_backgroud)
        viewWdBg = view.findViewById(R.id.view_wd_bg)
        scrollDown = view.findViewById(R.id.scroll_down_layout)
        viewPager = view.findViewById(R.id.viewPager)
        viewPagerTab = view.findViewById(R.id.viewPagerTab)
        llRoot = view.findViewById(R.id.ll_root)
        ivWDClose = view.findViewById(R.id.iv_watch_details_close)
        ivWDMenu = view.findViewById(R.id.iv_watch_add_plan)
        sdvMovieBg = view.findViewById(R.id.sdvMovieBg)
        sdvWDImg = view.findViewById(R.id.iv_wd_img)
        tvWdTitle = view.findViewById(R.id.tv_wd_title)
        tvWdTitleEn = view.findViewById(R.id.tv_wd_title_en)
        tvWdYear = view.findViewById(R.id.tv_wd_year)
        tvWdGenres = view.findViewById(R.id.tv_wd_genres)
        tvWdCount = view.findViewById(R.id.tv_wd_count)
        tvWdDirecter = view.findViewById(R.id.tv_wd_directer)
        tvWdActors = view.findViewById(R.id.tv_wd_actors)
        tvWdAverage = view.findViewById(R.id.tv_wd_average)
        rbWdStar = view.findViewById(R.id.rb_wd_star)
        btnWdSet = view.findViewById(R.id.btn_wd_set)
        btnWdNotify = view.findViewById(R.id.btn_wd_notify)
        btnWdNotify!!.visibility = View.GONE
        ivWDWatched = view.findViewById(R.id.iv_watch_details_watched)
        ivWDCollection = view.findViewById(R.id.iv_watch_details_collection)
        flRoot = view.findViewById(R.id.fl_root)


        // Both containers are pushed down by the status bar height so their content starts below
        // the status bar.
        llRoot!!.setPadding(0, StatusBarUtil.getStatusBarHeight(activity), 0, 0)
        scrollDown.setPadding(0, StatusBarUtil.getStatusBarHeight(activity), 0, 0)
        // The panel's largest offset is the window height minus dip2px of 360. Its smallest offset
        // is the status bar height, so when fully open it stops just under the status bar.
        scrollDown.setMaxOffset(UiUtils.getWindowHeight(activity) - UiUtils.dip2px(activity, 360f))

        scrollDown.setMinOffset(StatusBarUtil.getStatusBarHeight(this))

        // The panel starts open. onBackPressed depends on this, because it only leaves the screen
        // when the panel is not CLOSED.
        scrollDown.setToOpen()
        scrollDown.setOnScrollChangedListener(WatchDetailsScrollListener(this))

        val vpCountView = View.inflate(activity, R.layout.layout_vp_wd_count, null)
        rvWdVPCount = vpCountView.findViewById(R.id.rv_wd_count)

        // Integer division sets one grid column per 60 units of width. For example, a width of 390
        // after px2dip gives 390 / 60 = 6 columns, and the fraction is dropped.
        val columns = UiUtils.px2dip(activity, UiUtils.getWindowWidth(activity)) / 60

        val glm = GridLayoutManager(this@WatchDetailsActivity, columns)
        rvWdVPCount!!.setLayoutManager(glm)

        val seasonTab = vpCountView.findViewById(R.id.tab_seasons) as TabLayout
        // This may be null or empty for titles without seasons. In both cases the season tabs stay
        // hidden.
        val seasonsList = MovieHelper.getSeasonsFromMovieObj(movie)
        if(seasonsList != null){
            if(seasonsList.size>0){
                // tabPosition stays -1 when there are no seasons; the site handlers then store
                // one site for the whole title instead of indexing the season list.
                tabPosition = 0
                // Tabs appear only when there are two or more seasons. A single season is still
                // tracked through watchSeasons, with no tab to switch.
                if(seasonsList.size > 1){
                    seasonTab.visibility = View.VISIBLE
                    for(season in seasonsList){
                        val tab = seasonTab.newTab()
                        seasonTab.addTab(tab.setText(season.name))
                    }
                }else{
                    seasonTab.visibility = View.GONE
                }
                // On the first visit, one entry is built per season, with an empty site and
                // target. Each entry starts with the flat progress list if there is one, or an
                // empty list otherwise. The result is then saved.
                if(mWatchContent!!.getWatchSeasons() == null){
                    val watchSeasons = ArrayList<WatchSeasonsBean>()
                    for(season in seasonsList){
                        val watchSeason = WatchSeasonsBean()
                        watchSeason.setId(season.id)
                        watchSeason.setSeason(season.season_number)
                        watchSeason.setCount(season.episode_count)
                        val site = WatchSeasonsBean.WatchSiteBean()
                        site.setSite("")
                        site.setTarget("")
                        watchSeason.setWatch_site(site)

                        // Flat progress recorded before seasons existed is carried into every new
                        // season entry, so those episodes still show as watched.
                        if (mWatchContent!!.getWatchCounts() != null && mWatchContent!!.getWatchCounts().size > 0) {
                            watchSeason.setWatch_count(mWatchContent!!.getWatchCounts())
                        } else {
                            watchSeason.setWatch_count(ArrayList<Int>())
                        }

                        watchSeasons.add(watchSeason)
                    }

                    val seasonsModel = WatchSeasonsModel()
                    seasonsModel.setWatchSeasons(watchSeasons)
                    mWatchContent!!.setWatchSeasons(seasonsModel)
                    // This save has no callback. A failed save goes unreported and the entries
                    // stay in memory only.
                    mWatchContent!!.saveInBackground()

                }else{
                    val watchSeasons = mWatchContent!!.getWatchSeasons()
                    val watchSeasonsList = watchSeasons.getWatchSeasons()
                    // The lists are compared only when their sizes differ. Seasons are matched by
                    // id, and any season not found is appended at the end, so entries are added
                    // and never removed. For example, if the title lists seasons with ids A, B and
                    // C and the record has A and B, then C is appended. If the counts are equal,
                    // the stored list is left as it is.
                    if(seasonsList.size != watchSeasonsList.size){
                        for(season in seasonsList){
                            var found: Boolean = false
                            // The inner loop has no break. It only sets found, so it runs over
                            // every stored entry for each season.
                            for(watchSeason in watchSeasonsList){
                                if(season.id == watchSeason.getId()){
                                    found = true
                                }
                            }
                            if(!found){
                                val watchSeason = WatchSeasonsBean()
                                watchSeason.setId(season.id)
                                watchSeason.setSeason(season.season_number)
                                watchSeason.setCount(season.episode_count)
                                val site = WatchSeasonsBean.WatchSiteBean()
                                site.setSite("")
                                site.setTarget("")
                                watchSeason.setWatch_site(site)

                                if (mWatchContent!!.getWatchCounts() != null && mWatchContent!!.getWatchCounts().size > 0) {
                                    watchSeason.setWatch_count(mWatchContent!!.getWatchCounts())
                                } else {
                                    watchSeason.setWatch_count(ArrayList<Int>())
                                }

                                watchSeasonsList.add(watchSeason)
                            }
                        }
                        // The same model object is written back with the extended list and saved
                        // in the background.
                        val seasonsModel = mWatchContent!!.getWatchSeasons()
                        seasonsModel.setWatchSeasons(watchSeasonsList)
                        mWatchContent!!.setWatchSeasons(seasonsModel)
                        mWatchContent!!.saveInBackground()
                    }
                }

            }else{
                seasonTab.visibility = View.GONE
            }
        }else{
            seasonTab.visibility = View.GONE
        }



        // Selecting a tab builds a new grid adapter for that season index rather than changing the
        // existing one. It also shows the site icon stored for that season.
        seasonTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tabPosition = tab!!.position
                watchCountAdapter = WatchCountsAdapter(tabPosition)
                rvWdVPCount!!.adapter = watchCountAdapter

                val watchSeasonsModel = mWatchContent!!.getWatchSeasons()
                val watchSeasonList = watchSeasonsModel.getWatchSeasons()
                // If the season has an entry, its site name goes to setWatchSiteImg. If the site
                // is empty, that method returns at once, so the icon from the previous tab stays
                // visible.
                if(watchSeasonList != null && watchSeasonList.size > tabPosition){
                    val seasonModel = watchSeasonList.get(tabPosition)
                    val watchSite = seasonModel.getWatch_site()
                    val urlBp = watchSite.getSite()
                    setWatchSiteImg(urlBp)
                }else{
                    setWatchSiteImg("")
                }


            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })


        tvWdBP = vpCountView.findViewById(R.id.tv_wd_BP)
        ivWdBP = vpCountView.findViewById(R.id.iv_wd_BP)
        ivWdSetUpdate = vpCountView.findViewById(R.id.iv_wd_set_update)

        flWdOpenApp = vpCountView.findViewById(R.id.fl_wd_open_app)
        btnWdOpenAppName = vpCountView.findViewById(R.id.btn_wd_open_app_name)

        // The text label and the icon both open the same site picker. Only one of them is visible
        // at a time.
        tvWdBP!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showWatchSite()
            }
        })

        ivWdBP!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showWatchSite()
            }
        })

        // The update-schedule button is hidden when tmdbId is positive. Otherwise it is shown only
        // when the record's title has subType "tv", which overrides the VISIBLE set just before.
        if(movie!!.tmdbId > 0){
            ivWdSetUpdate!!.visibility = View.GONE
        }else{
            ivWdSetUpdate!!.visibility = View.VISIBLE
            if(mWatchContent!!.getMovie().subType == "tv"){
                ivWdSetUpdate!!.visibility = View.VISIBLE
            }else{
                ivWdSetUpdate!!.visibility = View.GONE
            }

        }

        ivWdSetUpdate!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setUpdateStatus()
            }
        })

        //更多
        val vpMoreView = View.inflate(activity, R.layout.layout_vp_wd_more,null)
        lvFavorite = vpMoreView.findViewById(R.id.lv_wd_more_favorite)

        val moreHeaderView = View.inflate(activity, R.layout.layout_vp_wd_more_header,null)
        tvComment = moreHeaderView.findViewById(R.id.tv_wd_more_comment)
        tvAdd = moreHeaderView.findViewById(R.id.tv_wd_more_add)
        // Opens the comment editor with request code 100. onActivityResult reloads the comment
        // when result 100 comes back.
        tvAdd!!.setOnClickListener(TvAddClickListener())
        tvFavoriteTitle = moreHeaderView.findViewById(R.id.tv_more_header_favorite)
        // The header holds the comment and the favorites title, and it scrolls together with the
        // favorites list.
        lvFavorite!!.addHeaderView(moreHeaderView)


        // Page order here must match the tab titles set below: page 0 is episodes and page 1 is
        // more.
        vpView = mutableListOf<View>(vpCountView, vpMoreView)
        viewPager!!.adapter = WDPagerAdapter()
        viewPagerTab!!.setupWithViewPager(viewPager)
        // getTabAt returns tabs only after setupWithViewPager has built them from the adapter's
        // count of 2, so these calls must come after that line.
        viewPagerTab!!.getTabAt(0)!!.setText("剧集")
        viewPagerTab!!.getTabAt(1)!!.setText("更多")

        //获取评论
        getMyComment()

    }

    /**
     * Finds this user's comment on this title that is marked as attached to the title. The movie
     * and owner fields are included so they arrive already loaded.
     */
    private fun getMyComment(){
        val query = AVQuery.getQuery(ContentObj::class.java)
        query.whereEqualTo("movie",movie)
        query.whereEqualTo("type",ContentType.COMMENT)
        query.whereEqualTo("isWithMovie",true)
        query.whereEqualTo("owner",currentUser)
        query.include("movie")
        query.include("owner")
        query.findInBackground(object : FindCallback<ContentObj>() {
            override fun done(list: List<ContentObj>?, e: AVException?) {
                // Only the first match is used. Once a comment exists, the add button is hidden
                // and tapping the text opens the handler for the existing comment. If nothing is
                // found, the views are left as they were, so text shown earlier stays.
                if (e == null && list != null && list.size >0){
                    println("------------------找到评论了")
                    val contentObj = list.get(0)
                    tvAdd!!.visibility = View.GONE
                    tvComment!!.setText(contentObj.content)
                    tvComment!!.setOnClickListener(MyCommentDoneClickListener)
                }else{
                    println("------------------没有评论")
                }
            }
        })
    }

    /**
     * Opens the favorites screen for one folder. The folder may be null when a link row had no
     * folder loaded, and in that case the extra is put as null.
     */
    inner class FavoriteItemClickListener(favorite: AVObject?):View.OnClickListener {
        private var favorite:AVObject? = null
        init {
            this.favorite = favorite
        }

        override fun onClick(v: View?) {
            val intent = Intent(this@WatchDetailsActivity.activity,FavoriteActivity::class.java)
            intent.putExtra("favorite",favorite)
            startActivity(intent)
        }
    }

    /**
     * Deletes the link row between this title and a favorites folder after the user confirms. The
     * folder itself is not deleted. The folder is used only for its name in the message.
     */
    inner class FavoriteDeleteClickListener(favoriteContent: AVObject?,favorite: AVObject?) :View.OnClickListener {
        private var favoriteContent:AVObject? = null
        private var favorite:AVObject? = null
        init {
            this.favoriteContent = favoriteContent
            this.favorite = favorite
        }
        override fun onClick(v: View?) {
            val uiSheetView = UiSheetView(activity, 0)
            uiSheetView.setTitle("提示")
            // favorite!! throws if the link row had no folder, so this listener needs a folder
            // that is not null.
            uiSheetView.setMessage("是否删除[ ${favorite!!.getString("name")} ]？")
            uiSheetView.setNegativeButton("算了", object : View.OnClickListener{
                override fun onClick(v: View?) {

                }

            })
            uiSheetView.setPositiveButton("确定", object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // The delete runs in the background; the list is loaded again once it is done.
                    favoriteContent!!.deleteInBackground(object : DeleteCallback() {
                        override fun done(e: AVException?) {
                            // getFavorite runs even when the delete failed, because e is not
                            // checked.
                            getFavorite()
                        }
                    })
                }

            })
            uiSheetView.setCancelable(true)
            uiSheetView.show(15f)
        }

    }


    override fun onResume() {
        // The dark status bar style is set before super.onResume on every return to this screen.
        StatusBarMode.setDarkMode(activity)
        super.onResume()
    }

    fun getPopupWindow():PopupWindow?{
        return popupWindow
    }

    fun setPopupWindow(popupWindow: PopupWindow?){
        this.popupWindow = popupWindow
    }


    /**
     * Copies progress fields from the record into activity state and fills the header and site
     * views. It then creates the grid adapter for season 0 and starts the favorites query. It
     * needs the views found by initView.
     */
    private fun initData() {
        watchCounts = mWatchContent!!.getWatchCounts()
        watchType = mWatchContent!!.getWatchType()
        mCount = mWatchContent!!.getCount()
        watchMark = mWatchContent!!.getString("watchMark")
        // Flat progress comes from getWatchCounts, and mCount from getCount. Both feed
        // updateTvWdCount and the grid adapter.
        System.out.println("--------------" + mCount)
        var site:String? = mWatchContent!!.getString("watchSite")
        // The whole-show site is preferred. The first season's site is the fallback when
        // watchSeasons is in use, because a site chosen then is stored per season.
        if(site == null ||site!!.length == 0){
            if(mWatchContent!!.getWatchSeasons() != null && mWatchContent!!.getWatchSeasons().getWatchSeasons().size > 0){
                val watchSeasons = mWatchContent!!.getWatchSeasons()
                val watchSeason = watchSeasons.getWatchSeasons().get(0)
                val watchSite = watchSeason.getWatch_site()
                site = watchSite.getSite()
            }
        }
        // When a site is known, the icon replaces the text. setWatchSiteImg shows the text again
        // for names it does not recognise, and in that case the text keeps the site name set here.
        if(site != null && site!!.length > 0){
            tvWdBP!!.visibility = View.GONE
            ivWdBP!!.visibility  = View.VISIBLE
            tvWdBP!!.setText(site)
            setWatchSiteImg(site)
        }else{
            // With no site anywhere, the text acts as a prompt to set one, and the open-app button
            // keeps its layout visibility.
            tvWdBP!!.visibility = View.VISIBLE
            ivWdBP!!.visibility = View.GONE
            tvWdBP!!.setText("点击设置")
        }
        // Both branches apply the same colour filter. Only the image changes between watched and
        // not watched.
        if (mWatchContent!!.isWatched()) {
            ivWDWatched!!.setImageResource(R.mipmap.icon_wd_looked_true)
            ivWDWatched!!.setColorFilter(resources.getColor(R.color.colorPrimary))
        } else {
            ivWDWatched!!.setImageResource(R.mipmap.icon_wd_looked_false)
            ivWDWatched!!.setColorFilter(resources.getColor(R.color.colorPrimary))
        }

        val url = Uri.parse(movie!!.getString("imagesLUrl"))
        ivWDClose!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        // The same image URL is used twice, once blurred for the background and once plain for the
        // poster.
        showUrlBlur(sdvMovieBg, url.toString(), 10, 5)
        sdvWDImg!!.setImageURI(url)
        ivWDMenu!!.setOnClickListener(WatchMenuClickListener(this))
        tvWdTitle!!.setText(movie!!.getString("title"))
        val mTitleEN = movie!!.getString("title_en")
        // The English title is shown only when it is non-empty; the != "" and length >= 1 checks
        // test the same thing. Otherwise its view is hidden rather than left blank.
        if (mTitleEN != null && mTitleEN != "" && mTitleEN.length >= 1) {
            tvWdTitleEn!!.setText(mTitleEN)
        } else {
            tvWdTitleEn!!.setVisibility(View.GONE)
        }
        // The premiere date is preferred. The year is used only when premiere is missing or empty.
        if (movie!!.getString("premiere") != null && movie!!.getString("premiere").length > 0) {
            tvWdYear!!.setText(movie!!.getString("premiere"))
        } else {
            tvWdYear!!.setText(movie!!.getString("year"))
        }
        updateTvWdCount()
        if (movie!!.getJSONArray("genres") != null) {
            val genres = movie!!.getJSONArray("genres").toString()
            // The JSON text has its brackets and quotes removed and its commas turned into
            // slashes. For example, ["Drama","Comedy"] becomes Drama/Comedy. A comma inside a
            // genre name would also become a slash.
            val strGenres = genres.replace("[", "").replace("]","").replace("\"","").replace(",","/")
            tvWdGenres!!.setText(strGenres)
        }
        if (movie!!.getJSONArray("directer") != null) {
            // Here the brackets and quotes are removed but the commas stay. For example, ["A","B"]
            // becomes A,B, with a fixed label in front.
            val directer = movie!!.getJSONArray("directer").toString().replace("[", "").replace("]", "").replace("\"", "")
            tvWdDirecter!!.setText("导演：" + directer)
        }
        if (movie!!.getJSONArray("actors") != null) {
            val actors = movie!!.getJSONArray("actors").toString().replace("[", "").replace("]", "").replace("\"", "")
            tvWdActors!!.setText("主演：" + actors)
        }
        tvWdAverage!!.setText(movie!!.getDouble("dbAverage").toString() + "")
        val stars = movie!!.getString("dbStars")
        if (stars != null && stars.length > 0) {
            // The star string is divided by 10, so "45" becomes 4.5. A value that is not a number
            // makes toFloat throw a NumberFormatException.
            val num = stars.toFloat() / 10
            rbWdStar!!.setStar(num)
        }


        val line = View(activity)
        line.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        line.setLayoutParams(AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UiUtils.dip2px(activity, 60f)))

        // The adapter starts at season index 0, which matches the tabPosition of 0 set in initView
        // when seasons exist.
        watchCountAdapter = WatchCountsAdapter(0)


        rvWdVPCount!!.adapter = watchCountAdapter

        // Runs last. Its result arrives later and fills the favorites list on the second page.
        getFavorite()
    }

    /**
     * Shows a sheet for editing the update schedule: updating or finished, release weekdays, the
     * count released so far, episodes per release, and release hour. The record is written only by
     * UpdateStatusConfirmListener. If the record has no schedule, a new MovieUpdateSetObj is used.
     */
    private fun setUpdateStatus(){
        var movieUpdate = mWatchContent!!.getUpdateObj()
        if(movieUpdate == null){
            movieUpdate = MovieUpdateSetObj()
        }

        // There are 24 hourly labels, so a label's index equals its hour. The confirm listener
        // maps the wheel position back through this list.
        val timeList = listOf("00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00", "08:00", "09:00", "10:00", "11:00",
                "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00")

        // When the stored day list is non-empty, this variable points to that same list. Day
        // toggles then change movieUpdate's list in place, and a new list is used only when none
        // is stored or it is empty.
        var updateDaysNow = ArrayList<Int>()
        if(movieUpdate.updateDays != null){
            if(movieUpdate.updateDays.size >0){
                updateDaysNow = movieUpdate.updateDays
            }
        }


        val uiSheetView = UiSheetView(this, 0)

        val updateStatusView = View.inflate(this, R.layout.dialog_set_movie_update_status, null)
        val rgStatus = updateStatusView.findViewById<RadioGroup>(R.id.rg_status)
        val llUpdateSetting = updateStatusView.findViewById<LinearLayout>(R.id.ll_update_setting)
        val tvMonday = updateStatusView.findViewById<TextView>(R.id.tv1)
        val tvTuesday = updateStatusView.findViewById<TextView>(R.id.tv2)
        val tvWednesday = updateStatusView.findViewById<TextView>(R.id.tv3)
        val tvThursday = updateStatusView.findViewById<TextView>(R.id.tv4)
        val tvFriday = updateStatusView.findViewById<TextView>(R.id.tv5)
        val tvSaturday= updateStatusView.findViewById<TextView>(R.id.tv6)
        val tvSunday = updateStatusView.findViewById<TextView>(R.id.tv7)
        val etUpdatedCount = updateStatusView.findViewById<EditText>(R.id.et_yigengxin)
        val etOneUpdateCount = updateStatusView.findViewById<EditText>(R.id.et_jiji)


        // day numbers run from 1 (Sunday) to 7 (Saturday)
        for(day in updateDaysNow){
            // Each stored day number turns its label purple. For example, [1, 4] highlights Sunday
            // and Wednesday, and the other labels keep their layout styling.
            when(day){
                1->{
                    tvSunday.setBackground(resources.getDrawable(R.drawable.bg_6dp_purple))
                    tvSunday.setTextColor(resources.getColor(R.color.color_white))
                }
                2->{
                    tvMonday.setBackground(resources.getDrawable(R.drawable.bg_6dp_purple))
                    tvMonday.setTextColor(resources.getColor(R.color.color_white))
                }
                3->{
                    tvTuesday.setBackground(resources.getDrawable(R.drawable.bg_6dp_purple))
                    tvTuesday.setTextColor(resources.getColor(R.color.color_white))
                }
                4->{
                    tvWednesday.setBackground(resources.getDrawable(R.drawable.bg_6dp_purple))
                    tvWednesday.setTextColor(resources.getColor(R.color.color_white))
                }
                5->{
                    tvThursday.setBackground(resources.getDrawable(R.drawable.bg_6dp_purple))
                    tvThursday.setTextColor(resources.getColor(R.color.color_white))
                }
                6->{
                    tvFriday.setBackground(resources.getDrawable(R.drawable.bg_6dp_purple))
                    tvFriday.setTextColor(resources.getColor(R.color.color_white))
                }
                7->{
                    tvSaturday.setBackground(resources.getDrawable(R.drawable.bg_6dp_purple))
                    tvSaturday.setTextColor(resources.getColor(R.color.color_white))
                }
            }
        }
        // Both edit fields start from the stored values. An unset schedule shows whatever defaults
        // MovieUpdateSetObj holds.
        etUpdatedCount.setText(movieUpdate.updatedCount.toString() + "")
        val llTime = updateStatusView.findViewById<LinearLayout>(R.id.ll_time)
        etOneUpdateCount.setText(movieUpdate.oneUpdate.toString())
        // The wheel is built in code and kept out of the layout. UpdateStatusCheckedListener puts
        // it into llTime only when "updating" is selected.
        var wv = WheelView<String>(activity)
        val wheelAdapter = ArrayWheelAdapter<String>(activity)
        wv.setWheelAdapter(wheelAdapter)
        wv.setSkin(WheelView.Skin.None)
        val wvStyle = WheelView.WheelViewStyle()
        wvStyle.selectedTextColor = resources.getColor(R.color.colorText)
        wvStyle.textColor = resources.getColor(R.color.colorSubText)
        wvStyle.selectedTextSize = 16
        wvStyle.textSize = 14
        wv.setStyle(wvStyle)
        // Three rows are visible. Looping lets the wheel wrap from 23:00 back to 00:00.
        wv.setWheelSize(3)
        wv.setLoop(true)
        //set string datas
        wv.setWheelData(timeList)
        if(movieUpdate.updateTime != null){
            // A stored time that is not on the hour list, such as "20:30", gives -1 and is shown
            // as index 0, which is 00:00.
            var timeIndex = timeList.indexOf(movieUpdate.updateTime)
            if(timeIndex<0){
                timeIndex = 0
            }
            wv.setSelection(timeIndex)
        }

        // The listener is attached before check() is called, so the initial selection already
        // shows or hides the settings and inserts the wheel.
        rgStatus.setOnCheckedChangeListener(UpdateStatusCheckedListener(llUpdateSetting, llTime, wv))
        if(movieUpdate.isUpdating){
            rgStatus.check(R.id.arb_update)
        }else{
            rgStatus.check(R.id.arb_over)
        }
        // Monday uses UpdateDayToggleListener, built with the same list and label. Each other
        // weekday toggles its own number inline, so the list's order follows the taps and is
        // sorted only on confirm.
        tvMonday.setOnClickListener(UpdateDayToggleListener(this, updateDaysNow, tvMonday))
        tvTuesday.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(updateDaysNow.contains(3)){
                    tvTuesday.setBackground(resources.getDrawable(R.drawable.bg_6dp_gray))
                    tvTuesday.setTextColor(resources.getColor(R.color.colorText))
                    updateDaysNow.remove(3)
                }else{
                    tvTuesday.setBackground(resources.getDrawable(R.drawable.bg_6dp_purple))
                    tvTuesday.setTextColor(resources.getColor(R.color.color_white))
                    updateDaysNow.add(3)
                }
            }
        })
        tvWednesday.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(updateDaysNow.contains(4)){
                    tvWednesday.setBackground(resources.getDrawable(R.drawable.bg_6dp_gray))
                    tvWednesday.setTextColor(resources.getColor(R.color.colorText))
                    updateDaysNow.remove(4)
                }else{
                    tvWednesday.setBackground(resources.getDrawable(R.drawable.bg_6dp_purple))
                    tvWednesday.setTextColor(resources.getColor(R.color.color_white))
                    updateDaysNow.add(4)
                }
            }
        })
        tvThursday.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(updateDaysNow.contains(5)){
                    tvThursday.setBackground(resources.getDrawable(R.drawable.bg_6dp_gray))
                    tvThursday.setTextColor(resources.getColor(R.color.colorText))
                    updateDaysNow.remove(5)
                }else{
                    tvThursday.setBackground(resources.getDrawable(R.drawable.bg_6dp_purple))
                    tvThursday.setTextColor(resources.getColor(R.color.color_white))
                    updateDaysNow.add(5)
                }
            }
        })
        tvFriday.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(updateDaysNow.contains(6)){
                    tvFriday.setBackground(resources.getDrawable(R.drawable.bg_6dp_gray))
                    tvFriday.setTextColor(resources.getColor(R.color.colorText))
                    updateDaysNow.remove(6)
                }else{
                    tvFriday.setBackground(resources.getDrawable(R.drawable.bg_6dp_purple))
                    tvFriday.setTextColor(resources.getColor(R.color.color_white))
                    updateDaysNow.add(6)
                }
            }
        })
        tvSaturday.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(updateDaysNow.contains(7)){
                    tvSaturday.setBackground(resources.getDrawable(R.drawable.bg_6dp_gray))
                    tvSaturday.setTextColor(resources.getColor(R.color.colorText))
                    updateDaysNow.remove(7)
                }else{
                    tvSaturday.setBackground(resources.getDrawable(R.drawable.bg_6dp_purple))
                    tvSaturday.setTextColor(resources.getColor(R.color.color_white))
                    updateDaysNow.add(7)
                }
            }
        })
        tvSunday.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(updateDaysNow.contains(1)){
                    tvSunday.setBackground(resources.getDrawable(R.drawable.bg_6dp_gray))
                    tvSunday.setTextColor(resources.getColor(R.color.colorText))
                    updateDaysNow.remove(1)
                }else{
                    tvSunday.setBackground(resources.getDrawable(R.drawable.bg_6dp_purple))
                    tvSunday.setTextColor(resources.getColor(R.color.color_white))
                    updateDaysNow.add(1)
                }
            }
        })
        uiSheetView.setView(updateStatusView)

        // The confirm listener receives every input view and the shared day list. It reads them
        // when tapped, so the values it saves are the ones on screen at that moment.
        uiSheetView.setPositiveButton("确认", UpdateStatusConfirmListener(rgStatus, updateDaysNow,etUpdatedCount, etOneUpdateCount, movieUpdate, timeList, wv, uiSheetView))
        uiSheetView.setNegativeButton("取消", DismissSheetClickListener(uiSheetView))
        uiSheetView.show()
    }

    /**
     * Builds the progress line in three steps. First it picks the unit, "话" for books and "集"
     * otherwise. Next it builds a suffix, first from the update schedule and then replaced by air
     * information when a next air date exists. Last it picks a prefix based on whether progress is
     * stored per season or flat. For example, in flat mode with mCount 12, watchCounts [1, 2, 5]
     * and no schedule, the result is "看到5集/共12集".
     */
    internal fun updateTvWdCount() {
        var unit = "集"
        if(movie!!.getSubType() == "book"){
            unit = "话"
        }
        var unitStr = "" + unit
        updateSetObj = mWatchContent!!.getUpdateObj()
        if (updateSetObj != null) {
            if (updateSetObj!!.isUpdating()) {
                updateSetObj!!.getUpdatedCount()
                // A released count larger than the total is capped. For example, updatedCount 15
                // with mCount 12 gives the suffix "集(更新到12集)".
                if (updateSetObj!!.getUpdatedCount() > 0) {
                    var count = updateSetObj!!.getUpdatedCount()
                    if (count > mCount!!) {
                        count = mCount!!
                    }
                    unitStr = unit + "(更新到" + count + unit + ")"
                }
            }
        }
        // When a next air date exists, the air information replaces the schedule suffix. For a
        // title with several seasons, it finds the last aired season: if the last aired episode
        // equals that season's episode count, the season is reported finished, and otherwise the
        // text names the season and episode reached. With one season or none, only the episode is
        // named.
        if (movie!!.getNextAirDate() != null && movie!!.getNextAirDate().length > 0) {
            val seasonsList = MovieHelper.getSeasonsFromMovieObj(movie)
            if(seasonsList != null && seasonsList.size > 1){
                for(season in seasonsList){
                    if(season.season_number == movie!!.getLastAirSeason()){
                        if(season.episode_count == movie!!.getLastAirEpisode()){
                            unitStr = unit + "(第" + movie!!.getLastAirSeason() + "季已完结)"
                        }else{
                            unitStr = unit + "(更新至第" + movie!!.getLastAirSeason() + "季" + movie!!.getLastAirEpisode() + unit + ")"
                        }
                    }
                }
            }else{
                unitStr = unit + "(更新至第" + movie!!.getLastAirEpisode() + unit + ")"
            }
        }

        // In season mode with more than one season, it scans from the last season backwards and
        // reports the first season that has any watched episode, together with its highest
        // episode, then returns. For example, seasons watched as [1..10], [1, 2, 3] and [] give
        // "看到第2季3集" plus the suffix. If no season has progress, the text is left unchanged.
        if (mWatchContent!!.getWatchSeasons() != null && mWatchContent!!.getWatchSeasons().getWatchSeasons() != null) {
            val watchSeasonList = mWatchContent!!.getWatchSeasons().getWatchSeasons()
            if(watchSeasonList.size > 1){
                for (i in watchSeasonList.size-1 downTo 0){
                    val watchSeason = watchSeasonList.get(i)
                    if(watchSeason.getWatch_count() != null && watchSeason.getWatch_count().size > 0){
                        tvWdCount!!.setText("看到第" + watchSeason.getSeason() + "季" + Collections.max(watchSeason.getWatch_count()) + unitStr)
                        return
                    }
                }
            }else{
                // With a single season entry, only its highest watched episode is shown, with no
                // season number and no total.
                val watchSeason = watchSeasonList.get(0)
                if(watchSeason.getWatch_count() != null && watchSeason.getWatch_count().size > 0){
                    tvWdCount!!.setText("看到" + Collections.max(watchSeason.getWatch_count()) + unitStr)
                }
            }
        } else if (watchCounts != null && watchCounts!!.size > 0) {
            // A total of 0 leaves out the "/共N" part. A nonzero total is shown in both the watched
            // and the nothing-watched branches.
            if (mCount != null && mCount == 0) {
                tvWdCount!!.setText("看到" + Collections.max(watchCounts) + unitStr)
            } else {
                tvWdCount!!.setText("看到" + Collections.max(watchCounts) + unit + "/共" + mCount + unitStr)
            }
        } else {
            if (mCount != null && mCount == 0) {
                tvWdCount!!.setText("看到0" + unit)
            } else {
                tvWdCount!!.setText("看到0" + unit + "/" + "共" + mCount + unitStr)
            }
        }
    }

    /**
     * Sets the main button from watchType: WATCHING leads to WATCHED, while WATCH_PLAN, WATCHED
     * and GIVE_UP each lead to WATCHING, and every change goes through setWatchType for
     * confirmation. Any other type leaves the button as it was. This method runs again after a
     * type change, which is why it also refreshes the watched icon and the grid.
     */
    internal fun initOperation() {
        if (watchType == WatchType.WATCHING) {
            // Only the WATCHING branch recomputes the count text here. initData has already built
            // it once for the first display.
            updateTvWdCount()
            btnWdSet!!.setText("看完啦")
            btnWdSet!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    setWatchType(WatchType.WATCHED)
                }
            })
        } else if (watchType == WatchType.WATCH_PLAN) {
            btnWdSet!!.setText("开始追剧")
            btnWdSet!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    setWatchType(WatchType.WATCHING)
                }
            })
        } else if (watchType == WatchType.WATCHED) {
            btnWdSet!!.setText("再看一遍")
            btnWdSet!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    setWatchType(WatchType.WATCHING)
                }
            })
        } else if (watchType == WatchType.GIVE_UP) {
            btnWdSet!!.setText("开始追剧")
            btnWdSet!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    setWatchType(WatchType.WATCHING)
                }
            })
        }
        if (mWatchContent!!.isWatched()) {
            ivWDWatched!!.setImageResource(R.mipmap.icon_wd_looked_true)
            ivWDWatched!!.setColorFilter(resources.getColor(R.color.colorPrimary))
        } else {
            ivWDWatched!!.setImageResource(R.mipmap.icon_wd_looked_false)
            ivWDWatched!!.setColorFilter(resources.getColor(R.color.colorPrimary))
        }
        ivWDWatched!!.setOnClickListener(WatchedClickListener())
        // The grid is bound again, so its cells take the click listeners of the current type.
        watchCountAdapter!!.notifyDataSetChanged()
        // The add-to-favorites screen is started without a result. The favorites list reloads only
        // after a delete here, not on return from that screen.
        ivWDCollection!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, AddToFavoriteActivity::class.java)
                intent.putExtra("movie",movie)
                startActivity(intent)
            }
        })
    }

    /**
     * Opens the comment editor for this title. The extra "comment" is put as an explicit null
     * String; the cast is needed so Kotlin can choose putExtra(String, String) instead of another
     * overload.
     */
    inner class TvAddClickListener() : View.OnClickListener{
        override fun onClick(v: View?) {
            val intent = Intent(this@WatchDetailsActivity, AddCommentActivity::class.java)
            intent.putExtra("movie",movie)
            intent.putExtra("comment",null as String?)
            startActivityForResult(intent,100)
        }
    }

    /**
     * Offers a list of correction topics and dispatches on the tapped item's text. The
     * count-correction item shows a toast, opens setEditCount and closes the list.
     */
    inner class MenuClickListener:View.OnClickListener{
        override fun onClick(v: View?) {
                val uiListSheetView = UiListSheetView(activity, 1)
                val planList = ArrayList<String>()
            planList.add("纠正集数讨论版")
                planList.add("修改片名讨论版")
                planList.add("修改评分讨论版")
                planList.add("修改简介讨论版")
                planList.add("修改主演、导演讨论版")
                uiListSheetView.setDataList(planList)
                uiListSheetView.setOnItemClickListener(object : UiListSheetView.OnItemClickListener<String> {
                    override fun onClick(t: String, position: Int) {
                        when(t){
                            "纠正集数讨论版"->{
                                Toast.makeText(this@WatchDetailsActivity,"纠正集数",Toast.LENGTH_SHORT).show()
                                setEditCount()
                                uiListSheetView.dismiss()
                            }
                            "修改片名讨论版"->{

                            }
                            "修改评分讨论版"->{

                            }
                            "修改简介讨论版"->{

                            }
                            "修改主演、导演讨论版"->{

                            }
                        }
                    }

                })
                uiListSheetView.show()
        }
    }

    /**
     * Asks for a new total episode count using a numeric keyboard. Blank input only shows a toast
     * and leaves the sheet open.
     */
    fun setEditCount() {
        val uiSheetView = UiSheetView(this, 0)
        uiSheetView.setTitle("纠正集数")
        val editText = EditText(this)
        editText.setInputType(EditorInfo.TYPE_CLASS_NUMBER)
        uiSheetView.setView(editText)
        uiSheetView.setNegativeButton("取消", null)
        uiSheetView.setPositiveButton("确定", object : View.OnClickListener {
            override fun onClick(v: View?) {
                val count = editText.getText().toString()
                if (count.trim().isNotEmpty()) {
                    // The count is stored on the record as the typed string and saved before
                    // mCount is parsed. notifyDataSetChanged then resizes the grid to the new
                    // total.
                    mWatchContent!!.setCount(count)
                    mWatchContent!!.saveInBackground()
                    mCount = Integer.parseInt(count)
                    uiSheetView.dismiss()
                    UiTipView.makeTip(activity, "更新成功", R.mipmap.icon_tip, 0).show(15f)
                    watchCountAdapter!!.notifyDataSetChanged()
                } else {
                    Toast.makeText(activity, "请输入集数", Toast.LENGTH_SHORT).show()
                }
            }
        })
        uiSheetView.setCancelable(true)
        uiSheetView.show(15f)
    }

    /**
     * Lists ten named sites plus a custom entry. The item handler receives the sheet and the list
     * so it can map the tapped position to a name and close the sheet. The single button closes
     * the sheet without choosing.
     */
    fun showWatchSite() {
        val listSheet = UiListSheetView(this, 1)
        var siteList = ArrayList<String>()
        siteList.add("爱奇艺")
        siteList.add("优酷")
        siteList.add("腾讯视频")
        siteList.add("芒果TV")
        siteList.add("哔哩哔哩")
        siteList.add("Acfun")
        siteList.add("土豆")
        siteList.add("乐视")
        siteList.add("搜狐")
        siteList.add("PPTV")
        siteList.add("自定义")
        listSheet.setDataList(siteList)
        listSheet.setOnItemClickListener(WatchSiteItemClickListener(this, listSheet, siteList))
        listSheet.setPositiveButton("取消", DismissSheetListener(listSheet))
        listSheet.show()
    }

    /**
     * Shows the icon for a site name and sets up a button that opens that site's app. An empty
     * name returns before any view changes. A name that is not on the list shows the text label,
     * hides the icon and hides the open-app button.
     */
    fun setWatchSiteImg(site: String) {
        if (site.length == 0) return
        tvWdBP!!.setVisibility(View.GONE)
        ivWdBP!!.setVisibility(View.VISIBLE)
        var packageName = ""
        var appName = ""
        // Each known name maps to an icon, an app package and the class of its launch activity.
        // The name strings must match the labels built in showWatchSite exactly.
        when(site){
            "爱奇艺" ->{
                ivWdBP!!.setImageResource(R.mipmap.iqiyi)
                packageName = "com.qiyi.video"
                appName = "com.qiyi.video.WelcomeActivity"
            }
            "优酷" ->{
                ivWdBP!!.setImageResource(R.mipmap.youku)
                packageName = "com.youku.phone"
                appName = "com.youku.phone.ActivityWelcome"
            }
            "腾讯视频" ->{
                ivWdBP!!.setImageResource(R.mipmap.tencent_video)
                packageName = "com.tencent.qqlive"
                appName = "com.tencent.qqlive.ona.activity.WelcomeActivity"
            }
            "芒果TV" ->{
                ivWdBP!!.setImageResource(R.mipmap.imgo)
                packageName = "com.hunantv.imgo.activity"
                appName = "com.hunantv.imgo.activity.SplashActivity"
            }
            "哔哩哔哩" ->{
                ivWdBP!!.setImageResource(R.mipmap.bilibili)
                packageName = "tv.danmaku.bili"
                appName = "tv.danmaku.bili.ui.splash.SplashActivity"
            }
            "Acfun" ->{
                ivWdBP!!.setImageResource(R.mipmap.acfun)
                packageName = "tv.acfundanmaku.video"
                appName = "tv.acfun.core.view.activity.SplashActivity"
            }
            "土豆" ->{
                ivWdBP!!.setImageResource(R.mipmap.tudou)
                packageName = "com.tudou.android"
                appName = "com.tudou.android.ui.activity.welcome.WelcomeActivity"
            }
            "乐视" ->{
                ivWdBP!!.setImageResource(R.mipmap.letv)
                packageName = "com.letv.android.client"
                appName = "com.letv.android.client.activity.SplashActivity"
            }
            "搜狐" ->{
                ivWdBP!!.setImageResource(R.mipmap.souhuvideo)
                packageName = "com.sohu.sohuvideo"
                appName = "com.sohu.sohuvideo.FirstNavigationActivityGroup"
            }
            "PPTV" ->{
                ivWdBP!!.setImageResource(R.mipmap.pplive_androidphone)
                packageName = "com.pplive.androidphone"
                appName = "com.pplive.androidphone.ui.FirstActivity"

            }


            else -> {
                tvWdBP!!.setVisibility(View.VISIBLE)
                ivWdBP!!.setVisibility(View.GONE)
            }
        }
        // Package and activity names stay empty only in the else branch above, so the button
        // appears only for the ten known sites.
        if(packageName.length ==0 || appName.length ==0){
            flWdOpenApp!!.setVisibility(View.GONE)
        }else{
            flWdOpenApp!!.setVisibility(View.VISIBLE)
            // The button label names the chosen site. Its click listener captures the package and
            // class values set in this call.
            btnWdOpenAppName!!.setText("打开" + site + "观看")
            btnWdOpenAppName!!.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    try {
                        // An explicit component intent starts that exact activity. If the app is
                        // not installed, ActivityNotFoundException is caught and a toast is shown
                        // instead of crashing.
                        val componentName = ComponentName(packageName, appName)
                        val intent = Intent()
                        intent.setComponent(componentName)
                        startActivity(intent)
                    }catch (e: ActivityNotFoundException){
                        Toast.makeText(this@WatchDetailsActivity, "没有找到应用", Toast.LENGTH_SHORT).show()
                    }

                }

            })
        }


    }

    /**
     * Shows a confirm sheet for moving to another watch type. The counter changes on the movie and
     * the watched fields are staged on the object only when the user confirms, just before the
     * confirm listener (SetWatchTypeListener) sets the type and saves mWatchContent, then the movie;
     * a cancelled sheet leaves both as they were.
     */
    internal fun setWatchType(type: Int) {
        // The sheet is built once and kept in sheetView. Because the title, message and both
        // buttons are set again on every call, a sheet reused from an earlier type change shows
        // only the new handlers.
        if(sheetView == null){
            sheetView = UiSheetView(activity, 0)
        }
        sheetView!!.setTitle("提示")
        // Starts as a no-op. DEL therefore stages nothing, and only the confirm listener acts on
        // it.
        var stage = {}
        if (type == WatchType.WATCH_PLAN) {
            sheetView!!.setMessage("确定要撤回到追剧计划吗？您当前的进度不会消失")
            // Returning to the plan adds one to the watchPlan counter and removes one from the
            // counter of the type being left, but only when that type is WATCHING or GIVE_UP.
            stage = {
                movie!!.increment("watchPlan")
                if (watchType == WatchType.WATCHING) {
                    movie!!.increment("watching", -1)
                }
                if (watchType == WatchType.GIVE_UP) {
                    movie!!.increment("giveup", -1)
                }
            }
        } else if (type == WatchType.WATCHED) {
            // For a film, or when the total is 0, progress is replaced by [1]. The finish time is
            // stamped, watchTime goes up by one (for example 2 to 3), and the watched flag is set.
            // The watched counter rises, and watching drops if that was the previous type.
            sheetView!!.setMessage("确定追完了吗")
            stage = {
                if (movie!!.getString("subType").equals("movie") || mCount != null && mCount == 0) {
                    watchCounts!!.clear()
                    watchCounts!!.add(1)
                    mWatchContent!!.setWatchCounts(watchCounts)
                }
                mWatchContent!!.put("endWatchAt", Date(System.currentTimeMillis()))
                mWatchContent!!.put("watchTime", mWatchContent!!.getInt("watchTime") + 1)
                mWatchContent!!.setWatched(true)
                movie!!.increment("watched")
                if (watchType == WatchType.WATCHING) {
                    movie!!.increment("watching", -1)
                }
            }
        } else if (type == WatchType.WATCHING) {
            sheetView!!.setMessage("确定要加入追剧列表吗？")
            // Starting sets both the last-watched time and the start time to now. It adds one to
            // watching and removes one from watchPlan only when the title was in the plan.
            stage = {
                mWatchContent!!.put("lastWatchedAt", Date(System.currentTimeMillis()))
                mWatchContent!!.put("startWatchAt", Date(System.currentTimeMillis()))
                movie!!.increment("watching")
                if (watchType == WatchType.WATCH_PLAN) {
                    movie!!.increment("watchPlan", -1)
                }
            }
            // The grid is notified when the sheet is shown, not after confirming. watchType has
            // not changed yet at this point, so the cell click wiring stays the same.
            if (watchCountAdapter != null) {
                watchCountAdapter!!.notifyDataSetChanged()
            }
        } else if (type == WatchType.GIVE_UP) {
            sheetView!!.setMessage("我很好看的，确定不看了吗？")
            // Giving up adds one to the giveup counter and removes one from whichever of watchPlan
            // or watching was the previous type.
            stage = {
                movie!!.increment("giveup")
                if (watchType == WatchType.WATCH_PLAN) {
                    movie!!.increment("watchPlan", -1)
                }
                if (watchType == WatchType.WATCHING) {
                    movie!!.increment("watching", -1)
                }
            }
        } else if (type == WatchType.DEL) {
            sheetView!!.setMessage("此操作不可恢复，确定删除吗？")
        }
        sheetView!!.setNegativeButton("点错了", object : View.OnClickListener {
            override fun onClick(v: View?) {
                sheetView!!.dismiss()
            }
        })
        // stage() runs before the confirm listener, so the counter and field changes are already
        // on the objects when that listener saves them.
        sheetView!!.setPositiveButton("确定", View.OnClickListener { v -> stage(); SetWatchTypeListener(this, type).onClick(v) })
        sheetView!!.show(15f)
    }

    /**
     * Loads this user's links between the title and favorites folders, leaving out rows with
     * follow equal to true. The favorite field is included so each row's folder name can be read
     * without another fetch. If the query fails, the views are left unchanged.
     */
    internal fun getFavorite(){
        val query = AVQuery<AVObject>("FavoriteContent")
        query.whereEqualTo("owner",currentUser)
        query.whereEqualTo("movie",movie)
        query.whereNotEqualTo("follow",true)
        query.include("favorite")
        query.findInBackground(object : FindCallback<AVObject>(){
            override fun done(avObjects: MutableList<AVObject>?, avException: AVException?) {
                if(avException == null){
                    if(avObjects != null){
                        // The header title says saved or not saved depending on whether any link
                        // row exists. The list is then replaced with the new result.
                        if(avObjects.size > 0){
                            tvFavoriteTitle!!.setText("已收藏")
                        }else{
                            tvFavoriteTitle!!.setText("未收藏")
                        }
                        favoriteList = avObjects
                        if(favoriteAdapter == null){
                            favoriteAdapter = FavoriteAdapter()
                            lvFavorite!!.adapter = favoriteAdapter
                        }else{
                            favoriteAdapter!!.notifyDataSetChanged()
                        }

                    }
                    else{
                        tvFavoriteTitle!!.setText("未收藏")
                    }
                }
            }
        })
    }

    /**
     * Created in initData for season 0 and replaced whenever a season tab is selected. Edit
     * handlers notify whichever instance is current.
     */
    internal var watchCountAdapter: WatchCountsAdapter? = null

    /**
     * Returns the live list, not a copy. The grid adapter and the click listeners read it and
     * change it through this getter.
     */
    fun getWatchCounts(): ArrayList<Int>? {
        return watchCounts
    }

    fun setWatchCounts(watchCounts: ArrayList<Int>?) {
        this.watchCounts = watchCounts
    }

    /**
     * When the panel is closed, the first back press opens it. Only when the panel is open or
     * scrolling does a back press set the dark status bar and leave the screen.
     */
    override fun onBackPressed() {
        if (scrollDown.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
            scrollDown.scrollToOpen()
        } else {
            StatusBarMode.setDarkMode(activity)
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request 16 is the review screen: result 0 with data (the stored title, now watched) sets
        // the watched icon, result 1 clears it, and the comment is reloaded either way. The menu's
        // details page also uses 16 and comes back with 0 and no data.
        if (requestCode == 16) {
            if (resultCode == 0 && data != null) {
                mWatchContent!!.setWatched(true)
                ivWDWatched!!.setImageResource(R.mipmap.icon_wd_looked_true)
                ivWDWatched!!.setColorFilter(resources.getColor(R.color.colorPrimary))
            }
            if (resultCode == 1) {
                ivWDWatched!!.setImageResource(R.mipmap.icon_wd_looked_false)
                ivWDWatched!!.setColorFilter(resources.getColor(R.color.colorPrimary))
            }
            getMyComment()
        }
        // The comment editor returns result 100 after a save. Any other result from it leaves the
        // shown comment as it is.
        if (requestCode == 100 && resultCode == 100) {
            getMyComment()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Follows the panel's scroll progress. Only the progress callback has a body.
     */
    private inner class ScrollChangedListener : ScrollLayout.OnScrollChangedListener {

        override fun onScrollProgressChanged(currentProgress: Float) {
            if (currentProgress >= 0) {
                // Progress is scaled to the range 0 to 255 and clamped. For example, 0.4 becomes
                // 102 and 1.3 is held at 255.
                var precent = 255 * currentProgress
                if (precent > 255) {
                    precent = 255f
                } else if (precent < 0) {
                    precent = 0f
                }
                UiUtils.dip2px(activity, 20f)
            }
        }

        override fun onScrollFinished(currentStatus: ScrollLayout.Status) {
        }

        override fun onChildScroll(top: Int) {
        }

    }


    /**
     * When the title is marked watched, the icon offers to mark it unwatched. That choice saves at
     * once and updates the icon without waiting for the save. When it is not watched, the review
     * screen opens with request code 16, and onActivityResult handles the reply.
     */
    private inner class WatchedClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            if (mWatchContent!!.isWatched()) {
                val uiListSheetView = UiListSheetView(this@WatchDetailsActivity, 1)
                val list = ArrayList<String>()
                list.add("标为未看")
                uiListSheetView.setDataList(list)
                uiListSheetView.setOnItemClickListener(object : UiListSheetView.OnItemClickListener<String> {
                    override fun onClick(t: String, position: Int) {
                        mWatchContent!!.setWatched(false)
                        mWatchContent!!.saveInBackground()
                        uiListSheetView.dismiss()
                        Toast.makeText(this@WatchDetailsActivity, "标记成功", Toast.LENGTH_SHORT).show()
                        ivWDWatched!!.setImageResource(R.mipmap.icon_wd_looked_false)
                        ivWDWatched!!.setColorFilter(resources.getColor(R.color.colorPrimary))
                    }
                })
                uiListSheetView.show()

            } else {
                val addReviewIntent = Intent(this@WatchDetailsActivity, AddReviewActivity::class.java)
                addReviewIntent.putExtra("watchContent", mWatchContent)
                startActivityForResult(addReviewIntent, 16)
            }
        }
    }

    /**
     * Holds the two setting sections and the wheel it moves between them. "Finished" hides both
     * sections and leaves the wheel where it is.
     */
    private inner class UpdateStatusCheckedListener( var llUpdateSetting:LinearLayout?,
                                                     var llTime:LinearLayout?,
                                                     var wheel:WheelView<String>?) : RadioGroup.OnCheckedChangeListener{
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            when(checkedId){
                R.id.arb_over ->{
                    llUpdateSetting!!.setVisibility(View.GONE)
                    llTime!!.setVisibility(View.GONE)
                }
                R.id.arb_update -> {
                    llUpdateSetting!!.setVisibility(View.VISIBLE)
                    llTime!!.setVisibility(View.VISIBLE)
                    // The wheel is taken out before it is added, so every switch to "updating" (and
                    // RadioGroup.check, which reports the change twice) leaves it in llTime once.
                    llTime!!.removeView(wheel)
                    wheel!!.setLayoutParams(AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT))
                    llTime!!.addView(wheel)
                }
            }
        }
    }

    /**
     * Toggles Monday, which is number 2 in the 1-is-Sunday numbering. It changes the shared day
     * list and the label's look together, so they stay in step.
     */
    private inner class MondayToggleListener(var updateDaysNow:ArrayList<Int>? = null,
                                                 var tvMonday:TextView? = null) : View.OnClickListener{
        override fun onClick(v: View?) {
            if(updateDaysNow!!.contains(2)){
                tvMonday!!.setBackground(resources.getDrawable(R.drawable.bg_6dp_gray))
                tvMonday!!.setTextColor(resources.getColor(R.color.colorText))
                updateDaysNow!!.remove(2)
            }else{
                tvMonday!!.setBackground(resources.getDrawable(R.drawable.bg_6dp_purple))
                tvMonday!!.setTextColor(resources.getColor(R.color.color_white))
                updateDaysNow!!.add(2)
            }
        }
    }

    /**
     * Writes the sheet's inputs into the schedule and saves the record. Choosing "finished" only
     * clears isUpdating and keeps the stored days, counts and time.
     */
    private inner class UpdateStatusConfirmListener (var rgStatus: RadioGroup? = null,
                                                     var updateDaysNow:ArrayList<Int>? = null,
                                                     var etUpdatedCount: EditText? = null,
                                                     var etOneUpdateCount: EditText? = null,
                                                     var movieUpdate: MovieUpdateSetObj? = null,
                                                     var timeList:List<String>? = null,
                                                     var wheel:WheelView<String>? = null,
                                                     var uiSheetView: UiSheetView? = null ):View.OnClickListener{
        override fun onClick(v: View?) {
            if(rgStatus!!.getCheckedRadioButtonId() == R.id.arb_over){
                movieUpdate!!.isUpdating = false
            }else{
                movieUpdate!!.isUpdating = true
                // Days are sorted before storing, so [6, 2, 4] becomes [2, 4, 6]. An empty
                // selection leaves the previous updateDays in place.
                if(updateDaysNow != null && updateDaysNow!!.size > 0){
                    Collections.sort(updateDaysNow)
                    movieUpdate!!.updateDays = updateDaysNow
                }
                // Blank fields fall back to an updated count of 0 and one episode per release.
                // Text that cannot be read as an Int makes toInt throw.
                val updatedCount = etUpdatedCount!!.text.toString()
                if(updatedCount.trim().isNotEmpty()){
                    movieUpdate!!.updatedCount =  updatedCount.toInt()
                }else{
                    movieUpdate!!.updatedCount = 0
                }
                val oneUpdateCount = etOneUpdateCount!!.text.toString()
                if(oneUpdateCount.trim().isNotEmpty()){
                    movieUpdate!!.oneUpdate =  oneUpdateCount.toInt()
                }else{
                    movieUpdate!!.oneUpdate = 1
                }
                // The wheel position indexes the hour list, so position 20 stores "20:00".
                // setUpdateSetAt runs only on this branch.
                val currentTime = timeList!!.get(wheel!!.getCurrentPosition())
                movieUpdate!!.updateTime = currentTime
                movieUpdate!!.setUpdateSetAt()

            }
            mWatchContent!!.setUpdateObj(movieUpdate!!)
            // The sheet closes only after a successful save, and the count text is then rebuilt
            // from the saved schedule. On failure the sheet stays open and the error message is
            // shown as a tip.
            mWatchContent!!.saveInBackground(object : SaveCallback() {
                override fun done(e: AVException?) {
                    if(e == null){
                        uiSheetView!!.dismiss()
                        UiTipView.makeTip(this@WatchDetailsActivity,"设置成功",R.mipmap.icon_tip,0).show(15f)
                        updateTvWdCount()
                    }else{
                        UiTipView.makeTip(this@WatchDetailsActivity,e.message,R.mipmap.icon_tip,0).show(15f)
                    }
                }
            })

        }
    }

    /**
     * Only closes the sheet it was given. The schedule object is left as it is.
     */
    private inner class UpdateStatusCancelListener(var uiSheetView: UiSheetView):View.OnClickListener{
        override fun onClick(v: View?) {
            uiSheetView.dismiss()
        }
    }

    /**
     * Stores the chosen type on the record and saves without waiting for the result. After 1000 ms
     * it either finishes the screen for DEL or adopts the type and reruns initOperation. The delay
     * lets the success tip appear before the screen changes.
     */
    private inner class  WatchTypeConfirmListener(val type: Int) : View.OnClickListener {
        override fun onClick(view: View) {
            if (type == WatchType.WATCH_PLAN) {
                mWatchContent!!.setWatchType(WatchType.WATCH_PLAN)
            } else if (type == WatchType.WATCHED) {
                mWatchContent!!.setWatchType(WatchType.WATCHED)
            } else if (type == WatchType.WATCHING) {
                mWatchContent!!.setWatchType(WatchType.WATCHING)
            } else if (type == WatchType.GIVE_UP) {
                mWatchContent!!.setWatchType(WatchType.GIVE_UP)
            } else if (type == WatchType.DEL) {
                mWatchContent!!.setWatchType(WatchType.DEL)
            }
            mWatchContent!!.saveInBackground()
            sheetView!!.dismiss()
            UiTipView.makeTip(this@WatchDetailsActivity, "操作成功", R.mipmap.icon_tip, 0).show(15f)
            // Handler() binds to the looper of the thread running onClick, which is the main
            // thread, so the delayed block can touch views.
            val handler = Handler()
            handler.postDelayed({
                if (type == WatchType.DEL) {
                    activity.finish()
                } else {
                    watchType = type
                    initOperation()
                }
            }, 1000)

        }
    }


    /**
     * tabCurr is the season index this adapter shows, fixed when it is built. Selecting a tab
     * creates a new adapter instead of changing this value.
     */
    inner class WatchCountsAdapter(var tabCurr: Int): RecyclerView.Adapter<EpisodeViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
            val itemView =
                    View.inflate(activity, R.layout.item_watch_count, null);
            return EpisodeViewHolder(itemView);
        }
        /**
         * In season mode the cell count is that season's episode count. In flat mode a total of 0
         * gives one cell. Otherwise two extra rows of blank cells are added after the total: with
         * 6 columns and mCount 10, that is 10 + 12 = 22 cells.
         */
        override fun getItemCount(): Int {
            if(mWatchContent!!.getWatchSeasons() != null){
                val watchSeasonList = mWatchContent!!.getWatchSeasons().getWatchSeasons()
                return watchSeasonList.get(tabCurr).getCount()
            }else if(mCount != null && mCount == 0){
                return 1
            }else{
                return mCount!! + UiUtils.px2dip(activity, UiUtils.getWindowWidth(activity)) / 60 * 2
            }
        }
        override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
            // Cells at or past mCount are blank and cannot be clicked. This includes the padding
            // cells counted in getItemCount.
            if (position >= mCount!!) {
                holder.getMEpisode()!!.setBackgroundColor(0)
                holder.getMEpisode()!!.setClickable(false)
            } else {
                holder.getMEpisode()!!.setText("" + (position + 1))
                val watchSeasonsModel = mWatchContent!!.getWatchSeasons()
                if(watchSeasonsModel != null){
                    // Season mode colours a cell by whether its episode number, position + 1, is
                    // in that season's list. A null list is treated as empty.
                    val watchSeason = watchSeasonsModel.getWatchSeasons()[tabCurr]
                    val watchList = if (watchSeason.getWatch_count() != null) watchSeason.getWatch_count() else ArrayList<Int>()
                    if (watchList!!.contains(position + 1)) {
                        holder.getMEpisode()!!.setBackground(resources.getDrawable(R.drawable.bg_6dp_purple))
                        holder.getMEpisode()!!.setTextColor(resources.getColor(R.color.color_white))
                        holder.getMEpisode()!!.setEnabled(true)
                    } else {
                        holder.getMEpisode()!!.setBackground(resources.getDrawable(R.drawable.bg_6dp_gray))
                        holder.getMEpisode()!!.setTextColor(resources.getColor(R.color.colorText))
                        holder.getMEpisode()!!.setEnabled(true)
                    }
                    // Episode clicks are wired only while watching. In other states the cells show
                    // progress and are not given a handler here.
                    if(watchType == WatchType.WATCHING){
                        holder.getMEpisode()!!.setOnClickListener(WatchCountsEpisodeClickListener(this@WatchDetailsActivity, watchList, position, holder, watchSeasonsModel))
                    }
                }else{

                    if (getWatchCounts() != null) {
                        if (getWatchCounts()!!.contains(position + 1)) {
                            holder.getMEpisode()!!.setBackground(resources.getDrawable(R.drawable.bg_6dp_purple))
                            holder.getMEpisode()!!.setTextColor(resources.getColor(R.color.color_white))
                            holder.getMEpisode()!!.setEnabled(true)
                        } else {
                            holder.getMEpisode()!!.setBackground(resources.getDrawable(R.drawable.bg_6dp_gray))
                            holder.getMEpisode()!!.setTextColor(resources.getColor(R.color.colorText))
                            holder.getMEpisode()!!.setEnabled(true)
                        }
                        // While the show is updating with an announced updated count, episodes at
                        // or past it are greyed and disabled even if marked watched. For example,
                        // with updatedCount 5, positions 5 and up (episodes 6+) are disabled.
                        if (updateSetObj != null && updateSetObj!!.isUpdating() && updateSetObj!!.getUpdatedCount() > 0) {
                            if (position >= updateSetObj!!.getUpdatedCount()) {
                                holder.getMEpisode()!!.setBackground(resources.getDrawable(R.drawable.bg_6dp_gray))
                                holder.getMEpisode()!!.setTextColor(resources.getColor(R.color.colorSubLine))
                                holder.getMEpisode()!!.setEnabled(false)
                            }
                        }
                    } else {
                        // A null flat list is replaced with an empty one, so the next bind and the
                        // click handlers have a list to work on.
                        setWatchCounts(ArrayList())
                    }
                    if(watchType == WatchType.WATCHING){
                        // The flat-mode handler gets the activity and the cell's position and
                        // holder. It toggles that episode in the activity's watch list.
                        holder.getMEpisode()!!.setOnClickListener(WatchCountsClickListener(this@WatchDetailsActivity, position, holder))
                    }
                }
            }
        }
    }
    /**
     * Wraps the single episode button from item_watch_count. itemView must not be null, because
     * the constructor dereferences it with !!.
     */
    inner class EpisodeViewHolder : RecyclerView.ViewHolder {
        private var mEpisode: Button? = null
        constructor(itemView: View?) : super(itemView) {
            mEpisode = itemView!!.findViewById(R.id.btn_wc_episode)
        }

        fun getMEpisode(): Button? {
            return mEpisode
        }

        fun setMEpisode(mEpisode: Button?) {
            this.mEpisode = mEpisode
        }
    }

    /**
     * Toggles one episode in a season's list and saves the whole season model. It writes into the
     * entry at the activity's tabPosition, not at an index of its own.
     */
    private inner class  WatchCountEpisodeClickListener: View.OnClickListener{
        var watchCounts: MutableList<Int>? = null
        var position: Int? = null
        var holder: EpisodeViewHolder? = null
        var watchSeasonsModel: WatchSeasonsModel? = null

        constructor(watchCounts: MutableList<Int>, position: Int, holder: EpisodeViewHolder, watchSeasonsModel:WatchSeasonsModel) : super() {
            this.watchCounts = watchCounts
            this.position = position
            this.holder = holder
            this.watchSeasonsModel = watchSeasonsModel
        }

        override fun onClick(v: View?) {
            // Removing builds a new list without every copy of the episode. For example, [1, 2, 3]
            // with position 1 becomes [1, 3], and the list held by this listener keeps its old
            // contents.
            if (watchCounts!!.contains(position!! +1) ){
                holder!!.getMEpisode()!!.setBackground(resources.getDrawable(R.drawable.bg_6dp_gray))
                holder!!.getMEpisode()!!.setTextColor(resources.getColor(R.color.colorText))
                val mWatchCounts = ArrayList<Int>()
                for (i in watchCounts!!.indices) {
                    if (watchCounts!![i] != position!! + 1) {
                        mWatchCounts.add(watchCounts!![i])
                    }
                }
                val currSeasonModel = watchSeasonsModel!!.getWatchSeasons().get(tabPosition)

                currSeasonModel.setWatch_count(mWatchCounts)
                watchSeasonsModel!!.getWatchSeasons().set(tabPosition,currSeasonModel)
                mWatchContent!!.setWatchSeasons(watchSeasonsModel!!)
                mWatchContent!!.saveInBackground()
            } else {
                holder!!.getMEpisode()!!.setBackground(resources.getDrawable(R.drawable.bg_6dp_purple))
                holder!!.getMEpisode()!!.setTextColor(resources.getColor(R.color.color_white))
                // Adding appends to the held list, then stores a copy of it in the season entry.
                // The held list and the saved list start out equal.
                watchCounts!!.add(position!!+1)
                val mWatchCounts = ArrayList<Int>()
                mWatchCounts.addAll(watchCounts!!)

                val currSeasonModel = watchSeasonsModel!!.getWatchSeasons().get(tabPosition)
                currSeasonModel.setWatch_count(mWatchCounts)
                watchSeasonsModel!!.getWatchSeasons().set(tabPosition,currSeasonModel)
                mWatchContent!!.setWatchSeasons(watchSeasonsModel!!)
                mWatchContent!!.saveInBackground()
            }
            // The text and the grid are refreshed right away, without waiting for the background
            // save.
            updateTvWdCount()
            watchCountAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * The flat-mode version of the episode toggle. It works on the activity's watchCounts and
     * stores the result through setWatchCounts.
     */
    private inner class WatchCountPlainClickListener : View.OnClickListener {
        internal var position: Int = 0
        internal var holder: EpisodeViewHolder

        constructor(position: Int, holder: EpisodeViewHolder) {
            this.position = position
            this.holder = holder
        }

        override fun onClick(view: View) {
            if (watchCounts!!.contains(position + 1)) {
                holder.getMEpisode()!!.setBackground(resources.getDrawable(R.drawable.bg_6dp_gray))
                holder.getMEpisode()!!.setTextColor(resources.getColor(R.color.colorText))
                val mWatchCounts = ArrayList<Int>()
                for (i in watchCounts!!.indices) {
                    if (watchCounts!![i] != position + 1) {
                        mWatchCounts.add(watchCounts!![i])
                    }
                }
                // The remove branch replaces the activity's list with the new filtered list, and
                // the record gets that same instance.
                watchCounts = mWatchCounts
                mWatchContent!!.setWatchCounts(watchCounts)
                mWatchContent!!.saveInBackground()
            } else {
                holder.getMEpisode()!!.setBackground(resources.getDrawable(R.drawable.bg_6dp_purple))
                holder.getMEpisode()!!.setTextColor(resources.getColor(R.color.color_white))
                // The add branch changes the activity's list in place and saves a copy. The field
                // and the record then hold different but equal lists.
                watchCounts!!.add(position + 1)
                val mWatchCounts = ArrayList<Int>()
                mWatchCounts.addAll(watchCounts!!)
                mWatchContent!!.setWatchCounts(mWatchCounts)
                mWatchContent!!.saveInBackground()
            }
            updateTvWdCount()
            watchCountAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Serves the two fixed pages from vpView. The page views serve as their own keys, so
     * isViewFromObject compares by equality and destroyItem removes the same view that
     * instantiateItem added.
     */
    inner class WDPagerAdapter : PagerAdapter() {
        override fun isViewFromObject(view: View, o: Any): Boolean {
            return view == o
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(vpView!!.get(position))
            return vpView!!.get(position)
        }

        override fun getCount(): Int {
            return 2
        }
    }

    /**
     * Lists the favorites-folder link rows from getFavorite. Each row shows the folder name and
     * has two actions: delete and open.
     */
    inner class  FavoriteAdapter:BaseAdapter(){
        override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
            // A new row is inflated on every call and the recycled view is ignored. Each row's
            // listeners therefore always belong to the current link row.
            val itemView = View.inflate(activity, R.layout.item_wd_favorite,null)
            val llMoreToF = itemView.findViewById(R.id.ll_more_tof) as LinearLayout
            val tvMoreTitle = itemView.findViewById(R.id.tv_more_title) as TextView
            val ivMoreDelete = itemView.findViewById(R.id.iv_more_del) as ImageView
            val favoriteContent = favoriteList!!.get(position)
            val favoriteObj = favoriteContent.getAVObject<AVObject>("favorite")
            // If a link row has no folder loaded, its title keeps the text from the layout.
            if(favoriteObj != null){
                tvMoreTitle.setText(favoriteObj.getString("name"))
            }

            // This is the package-level FavoriteDeleteClickListener, which takes the activity as
            // its first argument. It is not the inner class of the same name declared above.
            ivMoreDelete!!.setOnClickListener(com.echo.keepwatch.activity.FavoriteDeleteClickListener(this@WatchDetailsActivity, favoriteContent, favoriteObj))

            llMoreToF.setOnClickListener(FavoriteItemClickListener(favoriteObj))

            return itemView
        }

        /**
         * getItem returns the position and getItemId always returns 0. Neither one is used to
         * identify rows here.
         */
        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            // A null or empty result gives 0 rows, which leaves only the header visible.
            if(favoriteList != null && favoriteList!!.isNotEmpty()){
                return favoriteList!!.size
            }else{
                return 0
            }
        }
    }
}
