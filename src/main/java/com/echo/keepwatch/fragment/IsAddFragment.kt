/*
 * Lists the cloud "Movie" records flagged isAdd, most recently updated first, either for all users
 * or only for the signed-in user, with two buttons switching between the two. onCreateView wires
 * the buttons and list, then initAddData runs a background query whose result goes to
 * getMovieInfo, which either shows the empty placeholder or fills movieList and creates or
 * refreshes WatchAdapter. The movie field is shared state: getView overwrites it for every row it
 * binds, a row tap sets it before opening the details screen, and OpenMovieView, OpenMenuView and
 * onClick all act on whatever it holds. OpenMovieView shows a top popup and at once calls
 * OpenMenuView, whose bottom popup offers login, a tip, or three choices that onClick saves as a
 * WatchContent record. onResume refreshes the user and reloads the list.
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
import android.widget.Button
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
import com.echo.keepwatch.util.MovieHelper
import com.echo.navigationbar.utils.UiUtils
import com.echo.navigationbar.view.BackgroundShadowView
import com.facebook.drawee.view.SimpleDraweeView

import java.util.Date

/**
 * 待追剧
 */
class IsAddFragment : Fragment() {
    /**
     * Bar holding the two tab buttons; onCreateView makes it visible every time the view is built.
     */
    private var llAddType: LinearLayout? = null
    private var btnAll: Button? = null
    private var btnMy: Button? = null

    private lateinit var lvWatch: ListView
    /**
     * Current movie. It is overwritten for each row bound in getView, so after scrolling it holds
     * the last bound row unless a row tap set it. OpenMovieView and onClick require it to be
     * non-null.
     */
    private var movie: AVObject? = null
    private var currentUser: AVUser? = null
    /**
     * Rows the adapter reads on every call; getMovieInfo replaces it whole and never sets it back
     * to null once it has a value.
     */
    private var movieList : List<AVObject>? = null
    private var watchAdapter: WatchAdapter? = null
    /**
     * True queries every isAdd movie; false also requires owner to equal currentUser. Kept across
     * view rebuilds because it lives on the fragment.
     */
    private var isAll = true

    //  弹窗
    var popupMovie: PopupWindow? = null
    /**
     * Both bottom-popup variants set a dismiss listener that also closes popupMovie, so closing
     * the menu closes the movie card as well; that listener expects popupMovie to be set.
     */
    var popupMenu: PopupWindow? = null
    private var llContentNull: LinearLayout? = null

    /**
     * Called on an existing instance, it builds a new fragment and stores watchType in its
     * arguments, which Android keeps when the fragment is recreated.
     */
    fun newInstance(watchType: Int): IsAddFragment {
        val fragment = IsAddFragment()
        //  暂存数据
        val bundle = Bundle()
        bundle.putInt("watchType", watchType)
        fragment.arguments = bundle
        return fragment
    }

    /**
     * Rebuilds the whole view each time. currentUser is read first so the owner filter in
     * initAddData uses the current login.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        currentUser = AVUser.getCurrentUser()
        //  加载页面
        val viewInfo = inflater.inflate(R.layout.fragment_recommend_top, container, false)
        lvWatch = viewInfo.findViewById(R.id.lv_watch)
        // An adapter from an earlier view is not on this new list, so the first result makes one.
        watchAdapter = null
        llAddType = viewInfo.findViewById(R.id.ll_add_type)
        llAddType!!.visibility = View.VISIBLE
        btnAll = viewInfo.findViewById(R.id.btn_all)
        btnMy = viewInfo.findViewById(R.id.btn_my)
        // The two handlers mirror each other: the tapped button gets the filled background and
        // white text, the other the outline style and main colour; then the filter flag is set and
        // the list reloaded.
        btnAll!!.setOnClickListener {
            btnAll!!.background = resources.getDrawable(R.drawable.bg_gradient_color_round)
            btnAll!!.setTextColor(resources.getColor(R.color.color_white))
            btnMy!!.background = resources.getDrawable(R.drawable.bg_gradient_round)
            btnMy!!.setTextColor(resources.getColor(R.color.colorMain))
            isAll = true
            //  更新数据
            initAddData()
        }
        btnMy!!.setOnClickListener {
            btnMy!!.background = resources.getDrawable(R.drawable.bg_gradient_color_round)
            btnMy!!.setTextColor(resources.getColor(R.color.color_white))
            btnAll!!.background = resources.getDrawable(R.drawable.bg_gradient_round)
            btnAll!!.setTextColor(resources.getColor(R.color.colorMain))
            isAll = false
            //  更新数据
            initAddData()
        }
        //  添加一个头部，加上分隔区域
        val headerView = View(activity)
        headerView.setBackgroundColor(resources.getColor(R.color.colorBackground))
        headerView.layoutParams = AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, UiUtils.dip2px(activity, 0f))
        lvWatch.addHeaderView(headerView)

        llContentNull = viewInfo.findViewById(R.id.ll_content_null)
        initAddData()
        return viewInfo
    }

    //  向 ListView 中填充数据
    fun initAddData() {
        // Rebuilt on every call, so the owner condition is present only when isAll is false at
        // call time.
        val movieQuery = AVQuery<AVObject>("Movie")
        movieQuery.whereEqualTo("isAdd", true)
        if (!isAll) {
            movieQuery.whereEqualTo("owner", currentUser)
        }
        movieQuery.orderByDescending("updatedAt")
        // The result is handed straight to getMovieInfo; overlapping calls each deliver their own
        // result in whatever order they finish.
        movieQuery.findInBackground(object :  FindCallback<AVObject>(){
            override fun done(avObjects: MutableList<AVObject>?, e: AVException?) {
                getMovieInfo(avObjects, e)
            }
        })
    }

    /**
     * On error nothing changes: the list and placeholder keep their previous state. A null list is
     * treated like an empty one.
     */
    fun getMovieInfo(list : List<AVObject>?, e: AVException?) {
        if (e == null) {
            // An empty result empties the list too, so no rows of the previous tab stay under the
            // placeholder.
            if (list == null || list.isEmpty()) {
                llContentNull!!.visibility = View.VISIBLE
                movieList = emptyList()
                // Safe-call because no adapter exists until the first non-empty result; with none
                // attached, the list simply stays blank.
                watchAdapter?.notifyDataSetChanged()
            } else {
                llContentNull!!.visibility = View.GONE
                this.movieList = list
                //   适配数据
                if (watchAdapter == null) {
                    watchAdapter = WatchAdapter()
                    lvWatch.adapter = watchAdapter
                } else {
                    watchAdapter!!.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Requires movie to be non-null. It fills the top card from that record and then opens the
     * bottom menu, so both popups appear together.
     */
    fun OpenMovieView() {
        //  弹出影片弹窗
        val popView = LayoutInflater.from(activity).inflate(R.layout.popup_movie_fast, null)
        //  查找弹窗中的控件。
        val tvTitle: TextView = popView.findViewById(R.id.tv_watch_title)
        val rbStar: RatingBar = popView.findViewById(R.id.rb_watch_star)
        val tvActors: TextView = popView.findViewById(R.id.tv_watch_actors)
        val tvDirecter: TextView = popView.findViewById(R.id.tv_watch_directer)
        val tvIntro: TextView = popView.findViewById(R.id.tv_watch_plot)
        val ivMovie: SimpleDraweeView = popView.findViewById(R.id.iv_watch_img)

        val movieModel = MovieHelper.getMovieFromAVObject(movie!!)
        tvTitle.text = movieModel.title
        // The value's text form loses brackets and double quotes, so text such as ["X","Y"] shows
        // as X,Y. A null value leaves the layout's default text.
        if (movieModel.directer != null) {
            tvDirecter.text = "导演：" + movieModel.directer.toString()
                    .replace("[", "").replace("]", "").replace("\"", "")
        }
        if (movieModel.actors != null) {
            tvActors.text = "主演：" + movieModel.actors.toString()
                    .replace("[", "").replace("]", "").replace("\"", "")
        }
        if (movieModel.dbStars != null) {
            // Stored score is divided by ten, so "85" gives a rating of 8.5.
            val stars = movieModel.dbStars.toFloat() / 10
            rbStar.rating = stars
        } else {
            rbStar.rating = 0f
        }
        if (movieModel.imagesLUrl != null) {
            val uri = Uri.parse(movieModel.imagesLUrl)
            ivMovie.setImageURI(uri)
        } else {
            // Fallback image used when the record has no large image URL; the list rows use the
            // same one.
            ivMovie.setImageURI("http://file.example/d5d0bf567995ac208093.png")
        }

        tvIntro.text = movieModel.plot

        //  顶部弹窗，包含滑动效果
        popupMovie = PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        //  设置背景
        popupMovie!!.setBackgroundDrawable(BitmapDrawable())
        //  顶部滑入
        popupMovie!!.animationStyle = R.style.PopupFastMovieAnimation
        //  设置背景阴影和模糊效果
        val shadow = BackgroundShadowView.getInstance(activity)
        // Tapping the blurred shadow dismisses the card, and the card's dismiss listener hides the
        // shadow again, so the two always go away together.
        shadow.showBackgroundShadowWithBlur(14f)
        shadow.setOnClickListener { popupMovie!!.dismiss() }
        popupMovie!!.showAtLocation(lvWatch, Gravity.TOP, 0, 0)
        //  判断退出状态
        popupMovie!!.setOnDismissListener {
            //  取消背景阴影和模糊效果
            if (shadow != null) {
                shadow.hideBackgroundShadow()
            }
        }
        OpenMenuView()
    }

    /**
     * Picks one of three bottom popups: a login prompt when nobody is signed in, a tip when this
     * user already has a WatchContent record for movie, or the three-choice menu otherwise.
     */
    fun OpenMenuView() {
        if (currentUser == null) {
            //  弹出底部弹窗
            val popView = LayoutInflater.from(activity).inflate(R.layout.popup_bottom_tip, null)
            val tvTip : TextView = popView.findViewById(R.id.tv_pop_tip)
            tvTip.text = "去登录"
            tvTip.setOnClickListener {
                startActivity(Intent(activity, LoginActivity::class.java))
                // Dismissing here also closes the top card through the dismiss listener set just
                // below.
                popupMenu!!.dismiss()
            }
            popupMenu = PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            //  添加弹出、弹入的动画
            popupMenu!!.animationStyle = R.style.PopupDBMovieAnimation
            //  设置点击外部键不消亡
            popupMenu!!.isOutsideTouchable = false
            //  设置背景
            popupMenu!!.setBackgroundDrawable(BitmapDrawable())
            //  底部滑入
            popupMenu!!.showAtLocation(lvWatch, Gravity.BOTTOM, 0, 0)
            //  判断退出状态
            popupMenu!!.setOnDismissListener {
                //  在这里要退出 popupMovie
                if (popupMovie!!.isShowing) {
                    popupMovie!!.dismiss()
                }
            }
        } else {
            //  弹出底部弹窗
            //  先从 WatchContent 表中确认当前用户是否已经添加，添加应该弹出提示
            val addedQuery = AVQuery<AVObject>("WatchContent")
            addedQuery.whereEqualTo("movie", movie)
            addedQuery.whereEqualTo("owner", currentUser)
            addedQuery.findInBackground(object : FindCallback<AVObject>(){
                override fun done(avObjects: MutableList<AVObject>?, e: AVException?) {
                    // On a query error no bottom popup opens and the top card stays on its own.
                    if (e == null) {
                        val popView : View
                        // A null result also counts as already added, because null is not equal to
                        // 0.
                        if (avObjects?.size != 0) {
                            popView = LayoutInflater.from(activity).inflate(R.layout.popup_bottom_tip, null)
                            popupMenu = PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
                            val tvTips : TextView = popView.findViewById(R.id.tv_pop_tip)
                            tvTips.text = "已在追剧列表"
                        } else {
                            popView = LayoutInflater.from(activity).inflate(R.layout.popup_movie_fast_menu, null)
                            popupMenu = PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

                            val tvWatchPlan: TextView = popView.findViewById(R.id.tv_pop_watch_plan)
                            val tvWatching: TextView = popView.findViewById(R.id.tv_pop_watching)
                            val tvWatched: TextView = popView.findViewById(R.id.tv_pop_watched)
                            //  设置监听事件
                            tvWatchPlan.setOnClickListener { onClick(it) }
                            tvWatching.setOnClickListener { onClick(it) }
                            tvWatched.setOnClickListener { onClick(it) }
                        }
                        // Both branches above assign popupMenu, so the shared setup below always
                        // runs for whichever popup was built.
                        if (popupMenu != null) {
                            //  添加弹出、弹入的动画
                            popupMenu!!.animationStyle = R.style.PopupDBMovieAnimation
                            //  设置点击外部键不消亡
                            popupMenu!!.isOutsideTouchable = false
                            //  设置背景
                            popupMenu!!.setBackgroundDrawable(BitmapDrawable())
                            //  底部滑入
                            popupMenu!!.showAtLocation(lvWatch, Gravity.BOTTOM, 0, 0)
                            //  判断退出状态
                            popupMenu!!.setOnDismissListener {
                                //  在这里要退出 popupMovie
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

    //  监听器
    fun onClick(v: View?) {
        //  影片表中的相应字段会增加 1，同时要在 WatchContent 表中添加相应的操作
        // 创建 WatchContent对象，并存储
        val content = AVObject("WatchContent")
        content.put("movie", movie)
        content.put("owner", currentUser)
        // The movie's total episode count is copied as text; the watched branch below also parses
        // it.
        content.put("count", movie!!.getString("count"))
        // 判断是哪一个touch
        when (v!!.id) {
            R.id.tv_pop_watch_plan -> // 待追剧
            {
                println("添加到追剧计划")
                movie!!.increment("watchPlan", 1)
                content.put("watchType", WatchType.WATCH_PLAN)
                // A planned movie starts with zero episodes watched.
                content.put("watchCount", 0)
            }
            R.id.tv_pop_watching -> // 追剧中
            {
                println("添加到追剧列表")
                movie!!.increment("watching", 1)
                content.put("watchType", WatchType.WATCHING)
                //  开始追剧时间
                content.put("startWatchAt", Date(System.currentTimeMillis()))
                content.put("watchCount", 0)
            }
            R.id.tv_pop_watched -> // 已追完
            {
                println("添加到已看完")
                movie!!.increment("watched", 1)
                content.put("watchType", WatchType.WATCHED)
                //  已看集数
                if (movie!!.getString("count") == null) {
                    content.put("watchCount", null)
                } else {
                    val count = movie!!.getString("count")
                    content.put("watchCount", Integer.parseInt(count))
                }
            }
        }
        //  向云端保存数据
        content.saveInBackground(object : SaveCallback() {
            override fun done(e: AVException?) {
                if (e == null) {
                    Toast.makeText(activity, "添加成功", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(activity, "添加失败，请重试", Toast.LENGTH_SHORT).show()
                    println(e.code)
                    println(e.message)
                }
            }
        })
        // Independent of the record save above, so one can succeed while the other fails.
        movie!!.saveInBackground()
        // Also closes the top card through popupMenu's dismiss listener.
        popupMenu!!.dismiss()
    }

    //  创建适配器
    inner class WatchAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return movieList!!.size
        }

        /**
         * Returns the position itself, not the record; row clicks use movieList directly instead.
         */
        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * Reuses recycled rows through the ViewHolder stored in the row's tag, so findViewById
         * runs only when a new row is inflated.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val mView : View
            val holder: ViewHolder
            when (convertView) {
                null -> {
                    val movieView = LayoutInflater.from(activity)
                            .inflate(R.layout.item_default_movie, null, true)
                    holder = ViewHolder()
                    mView = movieView
                    holder.mMovieView = movieView.findViewById(R.id.ll_add_view)
                    holder.mTitle = movieView.findViewById(R.id.tv_watch_title)
                    holder.mStars = movieView.findViewById(R.id.rb_watch_star)
                    holder.mDirecter = movieView.findViewById(R.id.tv_watch_directer)
                    holder.mActors = movieView.findViewById(R.id.tv_watch_actors)
                    holder.mImg = movieView.findViewById(R.id.iv_watch_img)
                    holder.mWatchHot = movieView.findViewById(R.id.iv_watch_hot)
                    movieView.tag = holder
                }
                else -> {
                    holder = convertView.tag as ViewHolder
                    mView = convertView
                }
            }
            //  不显示热门关注度
            holder.mWatchHot!!.visibility = View.GONE
            //  数据未就绪时直接返回
            if (movieList == null || movieList!!.size <= position) {
                return mView
            }
            //  适配 ListView 中每一行的数据
            movie = movieList!![position]
            val tempMovie = MovieHelper.getMovieFromAVObject(movieList!![position])
            holder.mTitle!!.text = tempMovie.title
            if (tempMovie.directer != null && holder.mDirecter != null) {
                holder.mDirecter!!.text = "导演：" + tempMovie.directer.toString()
                        .replace("[", "").replace("]", "").replace("\"", "")
            }
            if (tempMovie.actors != null && holder.mActors != null) {
                holder.mActors!!.text = "主演：" + tempMovie.actors.toString()
                        .replace("[", "").replace("]", "").replace("\"", "")
            }
            // A score of "0" is treated like a missing score and shows an empty rating.
            if (tempMovie.dbStars != null && !tempMovie.dbStars.equals("0")) {
                val stars = tempMovie.dbStars.toFloat() / 10
                holder.mStars!!.rating = stars
            } else {
                holder.mStars!!.rating = 0f
            }
            if (tempMovie.imagesLUrl != null) {
                val uri = Uri.parse(tempMovie.imagesLUrl)
                holder.mImg!!.setImageURI(uri)
            } else {
                holder.mImg!!.setImageURI("http://file.example/d5d0bf567995ac208093.png")
            }
            // The listener captures this row's position and sets movie from it again, so the tap
            // opens the tapped row even after other rows were bound.
            holder.mMovieView!!.setOnClickListener {
                movie = movieList!![position]
                //  使用 Intent 类，指明动作，并且可以传递数据
                val intent = Intent(activity, MovieDetailsActivity::class.java)
                intent.putExtra("objectId", movie!!.objectId)
                println("movie!!.objectId = ${movie!!.objectId}")
                startActivity(intent)
            }
            return mView
        }
    }

    /**
     * Cached child views of one list row, kept in the row's tag between binds.
     */
    inner class ViewHolder {
        var mMovieView: LinearLayout? = null
        var mTitle: TextView? = null
        var mStars: RatingBar? = null
        var mDirecter: TextView? = null
        var mActors: TextView? = null
        var mImg: SimpleDraweeView? = null
        var mWatchHot : ImageView? = null
    }

    /**
     * onCreateView already loads data, so the first appearance runs the query twice; the second
     * result simply refreshes the same adapter. Returning from login or details reloads with the
     * possibly changed user.
     */
    override fun onResume() {
        super.onResume()
        //  重新获取用户数据
        currentUser = AVUser.getCurrentUser()
        //  每次回来的时候重新加载数据
        initAddData()
    }
}
