/*
 * Shows a list of the ten movies with the highest upCount, fetched in the background from the
 * backend's "Movie" class, and lets the user add a movie to a watch list. onCreateView reads
 * watchType; only for HOT does initHotData run the query, whose callback hands the result to
 * getMovieInfo, which stores movieList and attaches WatchAdapter. OpenMovieView shows a detail
 * popup for the movie field with a blurred shadow, then opens a bottom menu through OpenMenuView.
 * Depending on the user and an existing WatchContent record, the menu prompts a login, says the
 * movie is already listed, or offers three buttons handled by onClick. Shared fields tie this
 * together: movie is set by getView and read by the popups and onClick, and currentUser is
 * refreshed in onResume.
 */
package com.echo.keepwatch.fragment

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVObject
import com.avos.avoscloud.AVQuery
import com.avos.avoscloud.AVUser
import com.avos.avoscloud.FindCallback
import com.avos.avoscloud.SaveCallback
import com.echo.keepwatch.R
import com.echo.keepwatch.activity.LoginActivity
import com.echo.keepwatch.activity.MovieDetailsActivity
import com.echo.keepwatch.logic.WatchType
import com.echo.keepwatch.`object`.MovieObj
import com.echo.keepwatch.util.MovieHelper
import com.echo.navigationbar.utils.UiUtils
import com.echo.navigationbar.view.BackgroundShadowView
import com.facebook.drawee.view.SimpleDraweeView

import java.util.Date

/**
 * 热门fragment
 *
 */
class RecommendTopFragment : Fragment() {
    /**
     * Set in onCreateView; both popups anchor on it, so they may only be opened after the view
     * exists.
     */
    private lateinit var lvWatch: ListView
    /**
     * Defaults to HOT; only HOT loads data and only HOT rows open the details screen.
     */
    private var watchType: Int = WatchType.HOT
    private var watchAdapter: WatchAdapter? = null
    private var llContentNull: LinearLayout? = null
    var popupMenu: PopupWindow? = null
    private var currentUser: AVUser? = null
    /**
     * Null until a query returns a non-empty list, and kept when the view is rebuilt. getCount
     * dereferences it with !!, so the adapter is only attached once this is set.
     */
    private var movieList: List<MovieObj>? = null
    /**
     * The row most recently bound by getView, not necessarily the clicked one; OpenMovieView,
     * OpenMenuView and onClick all read it.
     */
    private var movie: MovieObj? = null

    /**
     * An instance method, so the caller needs an existing fragment to build another; the type is
     * stored under "watchType", the key onCreateView reads back.
     */
    fun newInstance(watchType: Int): RecommendTopFragment {
        val recommendTopFragment = RecommendTopFragment()
        val bundle = Bundle()
        bundle.putInt("watchType", watchType)
        recommendTopFragment.arguments = bundle
        return recommendTopFragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Read here and again in onResume, so OpenMenuView sees the login state as of the last
        // resume.
        currentUser = AVUser.getCurrentUser()
        val view = inflater.inflate(R.layout.fragment_recommend_top, container, false)
        lvWatch = view.findViewById(R.id.lv_watch)
        val headerView = View(activity)
        headerView.setBackgroundColor(resources.getColor(R.color.colorBackground))
        // Adds a header row whose height is dip2px of 0; getView positions are adapter positions
        // and do not count it.
        headerView.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dip2px(activity, 0f))
        lvWatch.addHeaderView(headerView)
        llContentNull = view.findViewById(R.id.ll_content_null)
        // The type comes from newInstance's arguments; without them it stays HOT.
        arguments?.let { watchType = it.getInt("watchType", WatchType.HOT) }
        if (watchType == WatchType.HOT) {
            initHotData()
        }
        return view
    }

    private fun initHotData() {
        // A cached list from an earlier view is set on the new ListView instead of being fetched
        // again.
        if (movieList == null) {
            val movieAVQuery = AVQuery<MovieObj>("Movie")
            //限制查询条数
            movieAVQuery.limit = 10
            //按upCount倒序查询
            movieAVQuery.orderByDescending("upCount")
            //异步进行查询
            movieAVQuery.findInBackground(object : FindCallback<MovieObj>() {
                // The callback gets a nullable list and error, and both are passed on unchanged.
                override fun done(list: MutableList<MovieObj>?, e: AVException?) {
                    getMovieInfo(list, e)
                }
            })
        } else {
            // Both branches set the adapter because a rebuilt view has a fresh ListView that needs
            // the cached adapter attached again.
            if (watchAdapter == null) {
                watchAdapter = WatchAdapter()
                lvWatch.adapter = watchAdapter
            } else {
                lvWatch.adapter = watchAdapter
            }
        }
    }

    /**
     * On an error nothing changes. A null or empty list only shows the empty panel and leaves any
     * earlier movieList in place. A non-empty list replaces movieList and hides the panel.
     */
    fun getMovieInfo(list: List<MovieObj>?, e: AVException?) {
        if (e == null) {
            if (list == null || list.size == 0) {
                llContentNull!!.visibility = View.VISIBLE
            } else {
                llContentNull!!.visibility = View.GONE
                movieList = list
                if (watchAdapter == null) {
                    watchAdapter = WatchAdapter()
                    lvWatch.adapter = watchAdapter
                } else {
                    // The adapter reads the movieList field on each call, so a refresh is enough
                    // after the field is replaced.
                    watchAdapter!!.notifyDataSetChanged()
                }
            }
        }
    }

    inner class WatchAdapter : BaseAdapter() {
        /**
         * Reuses recycled rows through a ViewHolder stored in the row's tag, so findViewById runs
         * only when a row is first inflated.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: ViewHolder
            var contentView: View? = null
            if (convertView == null) {
                // With a null root, attachToRoot has no effect and the inflated row itself is
                // returned.
                contentView = LayoutInflater.from(activity).inflate(R.layout.item_default_movie, null, true)
                holder = ViewHolder()
                holder.mMovieView = contentView.findViewById(R.id.ll_add_view)
                holder.mTitle = contentView.findViewById(R.id.tv_watch_title)
                holder.mStars = contentView.findViewById(R.id.rb_watch_star)
                holder.mDirecter = contentView.findViewById(R.id.tv_watch_directer)
                holder.mActors = contentView.findViewById(R.id.tv_watch_actors)
                holder.mImg = contentView.findViewById(R.id.iv_watch_img)
                holder.mWatchHot = contentView.findViewById(R.id.iv_watch_hot)
                contentView.tag = holder
            } else {
                contentView = convertView
                holder = contentView.tag as ViewHolder
            }
            // The first three rows show the hot badge.
            if (position < 3) {
                holder.mWatchHot!!.visibility = View.VISIBLE
            } else {
                holder.mWatchHot!!.visibility = View.GONE
            }
            if (movieList != null && movieList!!.size > position) {
                // Assigned on every bind, so after scrolling this field holds the last row drawn.
                movie = movieList!![position]
                val movieModel = MovieHelper.getMovieFromAVObject(movieList!![position])
                holder.mTitle!!.text = movieModel!!.title
                val dateText: String
                // The second line shows the premiere if present, else the year, else the "unknown
                // year" text.
                if (movie!!.getPremiere() != null) {
                    dateText = "" + movie!!.getPremiere()
                } else {
                    if (movie!!.getYear() != null) {
                        dateText = "" + movie!!.year
                    } else {
                        dateText = "未知年份"
                    }
                }
                holder.mDirecter!!.text = dateText
                // Builds text of the form "共N看过，M人推荐" from the watched count and upCount.
                holder.mActors!!.text = "共" + movie!!.getWatched() + "看过，" + movie!!.upCount + "人推荐"
                val uri = Uri.parse(movieModel.imagesLUrl)
                holder.mImg!!.setImageURI(uri)
                // The listener is replaced on each bind, so a recycled row opens the movie at its
                // current position.
                holder.mMovieView!!.setOnClickListener {
                    if (watchType == WatchType.HOT) {
                        val intent = Intent(activity, MovieDetailsActivity::class.java)
                        intent.putExtra("movie", movieList!![position])
                        intent.putExtra("objectId", movieList!![position].objectId)
                        this@RecommendTopFragment.startActivity(intent)
                    }
                }
            }
            return contentView
        }

        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            // Requires movieList to be non-null whenever this adapter is attached to the list.
            return movieList!!.size
        }
    }

    /**
     * Holds the views of one row, cached in the row's tag; mStars is looked up but never set in
     * getView.
     */
    inner class ViewHolder {
        var mMovieView: LinearLayout? = null
        var mTitle: TextView? = null
        var mStars: RatingBar? = null
        var mDirecter: TextView? = null
        var mActors: TextView? = null
        var mImg: SimpleDraweeView? = null
        var mWatchHot: ImageView? = null

    }

    /**
     * Created by OpenMovieView; the menu's dismiss listener reads it with !!, which holds because
     * OpenMenuView is only called from here.
     */
    var popupMovie: PopupWindow? = null

    /**
     * Builds and shows the detail popup for the movie field, so movie must have been set by
     * getView first.
     */
    fun OpenMovieView() {
        val movieView = LayoutInflater.from(activity).inflate(R.layout.popup_movie_fast, null)
        val tvTitle = movieView.findViewById<View>(R.id.tv_watch_title) as TextView
        val rbStars = movieView.findViewById<View>(R.id.rb_watch_star) as RatingBar
        val tvActors = movieView.findViewById<View>(R.id.tv_watch_actors) as TextView
        val tvDirecter = movieView.findViewById<View>(R.id.tv_watch_directer) as TextView
        val tvPlot = movieView.findViewById<View>(R.id.tv_watch_plot) as TextView
        val ivImg = movieView.findViewById<View>(R.id.iv_watch_img) as SimpleDraweeView
        val movieModel = MovieHelper.getMovieFromAVObject(movie!!)
        tvTitle.text = movieModel!!.title
        // Strips brackets and quotes from the text form, e.g. a text of ["A","B"] becomes A,B.
        if (movieModel.directer != null) tvDirecter.text = "导演：" + movieModel.directer.toString().replace("[", "").replace("]", "").replace("\"", "")
        if (movieModel.actors != null) {
            tvActors.text = "主演：" + movieModel.actors.toString().replace("[", "").replace("]", "").replace("\"", "")
        }
        val douBanStars = movieModel.dbStars
        // dbStars is divided by 10 to fit the rating bar, e.g. 85 becomes 8.5. A missing value
        // shows 0.
        val star = (douBanStars ?: "0").toFloat() / 10f
        rbStars.rating = star
        val uri = Uri.parse(movieModel.imagesLUrl)
        ivImg.setImageURI(uri)
        tvPlot.text = movieModel.plot
        // The popup is focusable, so it takes key events such as Back while shown.
        popupMovie = PopupWindow(movieView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupMovie!!.setBackgroundDrawable(BitmapDrawable())
        popupMovie!!.animationStyle = R.style.PopupFastMovieAnimation
        // 弹出时给背景加上模糊阴影，点击阴影关闭弹窗
        var shadowView: BackgroundShadowView? = BackgroundShadowView.getInstance(activity)
        shadowView!!.showBackgroundShadowWithBlur(14f)
        shadowView.setOnClickListener {
            popupMovie!!.dismiss()
        }
        // The detail popup sits at the top, while the menu opened below sits at the bottom.
        popupMovie!!.showAtLocation(lvWatch, Gravity.TOP, 0, 0)
        // Hides the shadow however the popup closes, whether by a shadow tap, Back, or the menu's
        // dismiss listener.
        popupMovie!!.setOnDismissListener {
            if (null != shadowView) {
                shadowView!!.hideBackgroundShadow()
            }
        }
        // The menu opens immediately after, so both popups are on screen together.
        OpenMenuView()
    }

    /**
     * Chooses the bottom menu from currentUser and, for a logged-in user, from whether a
     * WatchContent record already exists.
     */
    private fun OpenMenuView() {
        // Without a user, a single "go to login" tip is shown; tapping it starts LoginActivity and
        // closes the menu.
        if (currentUser == null) {
            //创建一个菜单的PopupWindow
            val popView = LayoutInflater.from(activity).inflate(R.layout.popup_bottom_tip, null)

            popupMenu = PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            val text = popView.findViewById<View>(R.id.tv_pop_tip) as TextView
            text.text = "去登录"
            text.setOnClickListener {
                val intent = Intent(activity, LoginActivity::class.java)
                startActivity(intent)
                popupMenu!!.dismiss()
            }

            popupMenu!!.animationStyle = R.style.PopupDBMovieAnimation
            popupMenu!!.isOutsideTouchable = false
            // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
            popupMenu!!.setBackgroundDrawable(BitmapDrawable())
            popupMenu!!.showAtLocation(lvWatch, Gravity.BOTTOM, 0, 0)

            // Closing the menu also closes the detail popup, which in turn hides the shadow.
            popupMenu!!.setOnDismissListener {
                if (popupMovie!!.isShowing) {
                    popupMovie!!.dismiss()
                }
            }
        } else {
            //根据用户对象查找WatchContent对象
            val addQuery = AVQuery<AVObject>("WatchContent")
            // Matches records for this movie and this owner together; any match means the movie is
            // already in the user's list.
            addQuery.whereEqualTo("movie", movie)
            addQuery.whereEqualTo("owner", currentUser)
            addQuery.findInBackground(object : FindCallback<AVObject>() {
                override fun done(list: List<AVObject>?, e: AVException?) {
                    if (e == null) {
                        // When a record exists, the tip reads "already in watch list" and has no
                        // click action.
                        if (list!!.size != 0) {
                            //创建一个菜单的PopupWindow
                            val popView = LayoutInflater.from(activity).inflate(R.layout.popup_bottom_tip, null)
                            popupMenu = PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

                            val text = popView.findViewById<View>(R.id.tv_pop_tip) as TextView
                            text.text = "已在追剧列表"
                        } else {
                            //创建一个菜单的PopupWindow
                            val popView = LayoutInflater.from(activity).inflate(R.layout.popup_movie_fast_menu, null)
                            popupMenu = PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
                            val watchPlan = popView.findViewById<View>(R.id.tv_pop_watch_plan) as TextView
                            val watching = popView.findViewById<View>(R.id.tv_pop_watching) as TextView
                            val watched = popView.findViewById<View>(R.id.tv_pop_watched) as TextView

                            // All three buttons share onClick, which tells them apart by view id.
                            watchPlan.setOnClickListener { v -> onClick(v) }
                            watching.setOnClickListener { v -> onClick(v) }
                            watched.setOnClickListener { v -> onClick(v) }
                        }
                        if (null != popupMenu) {
                            popupMenu!!.animationStyle = R.style.PopupDBMovieAnimation
                            popupMenu!!.isOutsideTouchable = false
                            // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
                            popupMenu!!.setBackgroundDrawable(BitmapDrawable())
                            // The menu is only shown once the query returns, so there can be a
                            // short gap after the detail popup appears.
                            popupMenu!!.showAtLocation(lvWatch, Gravity.BOTTOM, 0, 0)

                            popupMenu!!.setOnDismissListener {
                                if (popupMovie!!.isShowing) {
                                    popupMovie!!.dismiss()
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Builds a new WatchContent for movie and currentUser, sets a type and count by button, and
     * bumps the matching counter on the movie. The movie's "count" must be null or a decimal
     * integer string, because the watched branch passes it to parseInt, which throws otherwise.
     */
    fun onClick(view: View?) {
        //创建WatchContent对象
        val watchContent = AVObject("WatchContent")
        watchContent.put("movie", movie)
        watchContent.put("owner", currentUser)
        watchContent.put("count", movie!!.getString("count"))
        // Only the three menu buttons call this; any other id saves a record without watchType.
        when (view!!.id) {
            R.id.tv_pop_watch_plan -> {
                println("添加到追剧计划")
                movie!!.increment("watchPlan", 1)
                watchContent.put("watchType", WatchType.WATCH_PLAN)
                // Planned and watching entries start at watchCount 0, while watched takes the
                // movie's full count.
                watchContent.put("watchCount", 0)
            }
            R.id.tv_pop_watched -> {
                println("添加到已看完")
                movie!!.increment("watched", 1)
                watchContent.put("watchType", WatchType.WATCHED)
                if (movie!!.getString("count") == null) {
                    watchContent.put("watchCount", null)
                } else {
                    watchContent.put("watchCount", Integer.parseInt(movie!!.getString("count")!!))
                }
            }
            R.id.tv_pop_watching -> {
                println("添加到追剧列表")
                movie!!.increment("watching", 1)
                watchContent.put("watchType", WatchType.WATCHING)
                // Only the watching type records a start time.
                watchContent.put("startWatchAt", Date(System.currentTimeMillis()))
                watchContent.put("watchCount", 0)
            }
        }
        //正是保存数据
        watchContent.saveInBackground(object : SaveCallback() {
            override fun done(e: AVException?) {
                if (e == null) {
                    // 存储成功
                    Toast.makeText(activity, "添加成功", Toast.LENGTH_SHORT).show()
                } else {
                    // 失败的话，请检查网络环境以及 SDK 配置是否正确
                    Toast.makeText(activity, "添加失败，请重试", Toast.LENGTH_SHORT).show()
                    println(e.code)
                    println(e.message)
                }
            }
        })
        //保存电影
        movie!!.saveInBackground()
        //关闭所有pop
        popupMenu!!.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // Refreshing here lets a user who just logged in through LoginActivity get the logged-in
        // menu on the next popup.
        currentUser = AVUser.getCurrentUser()
        println(watchType.toString() + "：onResume")
    }
}
