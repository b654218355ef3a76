/*
 * Shows a ranked list of up to 20 movies from the cloud "Movie" class, with a long-press preview
 * popup and a bottom menu that adds the movie to the current user's watch list. onCreateView
 * builds the list and, for HOT, starts initHotData, whose background query result goes to
 * getMovieInfo; that method fills movieList and creates or refreshes WatchAdapter, or shows the
 * empty layout. A long press stores the row's object in movie and calls OpenMovieView, which ends
 * by calling OpenMenuView. That menu prompts a login, reports the movie is already tracked, or
 * offers three choices that onClick saves. The fields movie, currentUser, popupMovie and popupMenu
 * are shared by these steps in that order, and dismissing the menu also closes the preview.
 */
package com.echo.keepwatch.fragment

import android.annotation.SuppressLint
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
import com.echo.keepwatch.model.MovieModel
import com.echo.keepwatch.util.MovieHelper
import com.echo.navigationbar.utils.UiUtils
import com.echo.navigationbar.view.BackgroundShadowView
import com.facebook.drawee.view.SimpleDraweeView
import java.util.Date

/**
 * watchType picks which list this fragment fills; only WatchType.HOT loads any data here. It is
 * kept in the arguments, which the framework gives back when it recreates the fragment through the
 * no-argument constructor.
 */
@SuppressLint("ValidFragment")
class WatchTopFragment(watchType: Int = WatchType.HOT) : Fragment() {

    /**
     * Reads the value from arguments, not from the constructor parameter, so it holds after the
     * fragment is recreated; the !! holds because init always sets a bundle.
     */
    val watchType: Int get() = arguments!!.getInt("watchType")

    init {
        arguments = Bundle().apply { putInt("watchType", watchType) }
    }

    /**
     * Refreshed in onCreateView and onResume, so a login finished in LoginActivity is seen on
     * return.
     */
    private var currentUser: AVUser? = null
    private var lvWatch: ListView? = null
    private var watchAdapter: WatchAdapter? = null
    private var llContentNull: LinearLayout? = null
    /**
     * Set only by getMovieInfo with a non-empty list; the adapter is created only after that, so
     * its reads find it non-null.
     */
    private var movieList: List<AVObject>? = null
    /**
     * The movie that OpenMovieView, OpenMenuView and onClick act on; set both when a HOT row is
     * bound and when a row is long-pressed.
     */
    private var movie: AVObject? = null
    var popupMenu: PopupWindow? = null
    var popupMovie: PopupWindow? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        currentUser = AVUser.getCurrentUser()
        val view = inflater.inflate(R.layout.fragment_watch_hot, container, false)
        lvWatch = view.findViewById(R.id.lv_watch)
        // An adapter from an earlier view is not on this new list, so the first result makes one.
        watchAdapter = null
        // A 6dp spacer row in the background color sits above the first movie.
        val header = View(activity)
        header.setBackgroundColor(resources.getColor(R.color.colorBackground))
        val headerParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UiUtils.dip2px(activity, 6f))
        header.layoutParams = headerParams
        lvWatch!!.addHeaderView(header)
        llContentNull = view.findViewById(R.id.ll_content_null)
        // Any other watchType starts no query, so the list gets no adapter and the empty layout
        // keeps its state from the layout file.
        when (watchType) {
            WatchType.HOT -> initHotData()
        }
        return view
    }

    fun initHotData() {
        val query = AVQuery<AVObject>("Movie")
        // At most 20 movies are fetched, ranked by the watching counter, then watched, then
        // watchPlan.
        query.limit = 20
        query.orderByDescending("watching")
        query.addDescendingOrder("watched")
        query.addDescendingOrder("watchPlan")
        // The result arrives later through this callback and is handed to getMovieInfo.
        query.findInBackground(object : FindCallback<AVObject>() {
            override fun done(list: List<AVObject>?, e: AVException?) {
                getMovieInfo(list, e)
            }
        })
    }

    /**
     * On an error nothing changes. A null or empty list shows the empty layout and keeps any
     * earlier movieList. A non-empty list replaces movieList and creates the adapter on the first
     * result or refreshes it on later ones.
     */
    fun getMovieInfo(list: List<AVObject>?, e: AVException?) {
        if (e == null) {
            if (list != null && list.isNotEmpty()) {
                llContentNull!!.visibility = View.GONE
                movieList = list
                if (watchAdapter == null) {
                    watchAdapter = WatchAdapter()
                    lvWatch!!.adapter = watchAdapter
                } else
                    watchAdapter!!.notifyDataSetChanged()
            } else
            //没有数据时显示空内容布局
                llContentNull!!.visibility = View.VISIBLE
        }
    }

    /**
     * Requires movie to be set, since it is read with !!.
     */
    fun OpenMovieView() {
        val popupWindowView = LayoutInflater.from(activity).inflate(R.layout.popup_movie_fast, null)
        val mTitle = popupWindowView.findViewById(R.id.tv_watch_title) as TextView
        val mStars = popupWindowView.findViewById(R.id.rb_watch_star) as RatingBar
        val mActors = popupWindowView.findViewById(R.id.tv_watch_actors) as TextView
        val mDirecter = popupWindowView.findViewById(R.id.tv_watch_directer) as TextView
        val mPlot = popupWindowView.findViewById(R.id.tv_watch_plot) as TextView
        val mImg = popupWindowView.findViewById(R.id.iv_watch_img) as SimpleDraweeView
        //解析
        val movieInfo = MovieHelper.getMovieFromAVObject(movie!!)
        //番剧信息赋值
        mTitle.text = movieInfo.title
        // Strips brackets and double quotes from the text form, so text such as ["A","B"] is shown
        // as A,B; the same is done for actors.
        if (movieInfo.directer != null) mDirecter.text = "导演：" + movieInfo.directer.toString().replace("[", "").replace("]", "").replace("\"", "")
        if (movieInfo.actors != null)
            mActors.text = "主演：" + movieInfo.actors.toString().replace("[", "").replace("]", "").replace("\"", "")
        // dbStars is text divided by 10: "75" gives 7.5 and null gives 0. Text that is not a
        // number throws NumberFormatException.
        val stars = (movieInfo.dbStars ?: "0").toFloat() / 10
        mStars.rating = stars
        val uri = Uri.parse(movieInfo.imagesLUrl)
        mImg.setImageURI(uri)
        mPlot.text = movieInfo.plot
        popupMovie = PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupMovie!!.setBackgroundDrawable(BitmapDrawable())
        popupMovie!!.animationStyle = R.style.PopupFastMovieAnimation
        // A blurred shadow covers the screen behind the preview. Tapping it dismisses the preview,
        // and the dismiss listener then hides the shadow.
        val shadow = BackgroundShadowView.getInstance(activity)
        shadow.showBackgroundShadowWithBlur(14f)
        shadow.setOnClickListener { popupMovie!!.dismiss() }
        popupMovie!!.showAtLocation(lvWatch, Gravity.TOP, 0, 0)
        popupMovie!!.setOnDismissListener { shadow?.hideBackgroundShadow() }
        // The action menu opens at the bottom while the preview stays at the top.
        OpenMenuView()
    }

    fun OpenMenuView() {
        // When no user is logged in, only a login tip is offered. Tapping it opens LoginActivity
        // and closes the menu.
        if (currentUser == null) {
            val popupWindowView = LayoutInflater.from(activity).inflate(R.layout.popup_bottom_tip, null)
            popupMenu = PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            val tvPopTip = popupWindowView.findViewById(R.id.tv_pop_tip) as TextView
            tvPopTip.text = "去登录"

            tvPopTip.setOnClickListener {
                startActivity(Intent(activity, LoginActivity::class.java))
                popupMenu!!.dismiss()
            }
            popupMenu!!.animationStyle = R.style.PopupDBMovieAnimation
            popupMenu!!.isOutsideTouchable = false
            popupMenu!!.setBackgroundDrawable(BitmapDrawable())
            popupMenu!!.showAtLocation(lvWatch, Gravity.BOTTOM, 0, 0)
            // Closing the menu also closes the preview, so the two popups go away together.
            popupMenu!!.setOnDismissListener({
                if (popupMovie!!.isShowing)
                    popupMovie!!.dismiss()
            })
        } else {
            // Looks for an existing record that links this movie to this user. Any match shows an
            // "already in list" tip, and no match shows the three add choices.
            val query = AVQuery<AVObject>("WatchContent")
            query.whereEqualTo("movie", movie)
            query.whereEqualTo("owner", currentUser)
            query.findInBackground(object : FindCallback<AVObject>() {
                override fun done(list: List<AVObject>?, e: AVException?) {
                    if (e == null) {
                        val popupWindowView: View
                        // Assumes the list is non-null whenever there is no error.
                        if (list!!.size != 0) {
                            //番剧在数据库
                            popupWindowView = LayoutInflater.from(activity).inflate(R.layout.popup_bottom_tip, null)
                            popupMenu = PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
                            val tvPopTip = popupWindowView.findViewById(R.id.tv_pop_tip) as TextView
                            tvPopTip.text = "已在追剧列表"
                        } else {
                            //番剧不在数据库，显示添加菜单
                            popupWindowView = LayoutInflater.from(activity).inflate(R.layout.popup_movie_fast_menu, null)
                            popupMenu = PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
                            val tvPopWatchplan = popupWindowView.findViewById<View>(R.id.tv_pop_watch_plan)
                            val tvPopWatching = popupWindowView.findViewById<View>(R.id.tv_pop_watching)
                            val tvPopWatched = popupWindowView.findViewById<View>(R.id.tv_pop_watched)
                            tvPopWatchplan.setOnClickListener { v -> onClick(v) }
                            tvPopWatching.setOnClickListener { v -> onClick(v) }
                            tvPopWatched.setOnClickListener { v -> onClick(v) }
                        }
                        // popupMenu has been set in both branches above, so this block always runs
                        // once the query succeeds.
                        popupMenu?.let {
                            popupMenu!!.animationStyle = R.style.PopupDBMovieAnimation
                            popupMenu!!.isOutsideTouchable = false
                            popupMenu!!.setBackgroundDrawable(BitmapDrawable())
                            popupMenu!!.showAtLocation(lvWatch, Gravity.BOTTOM, 0, 0)
                            popupMenu!!.setOnDismissListener {
                                if (popupMovie!!.isShowing)
                                    popupMovie!!.dismiss()
                            }
                        }
                    }
                }
            })

        }
    }

    /**
     * Creates a new WatchContent record for movie and currentUser, copying the movie's count. The
     * id of the pressed view picks the category and which counter on the movie is incremented;
     * these are the same counters that initHotData sorts by.
     */
    fun onClick(v: View?) {
        val watchContent = AVObject("WatchContent")
        watchContent.put("movie", movie)
        watchContent.put("owner", currentUser)
        watchContent.put("count", movie!!.getString("count"))
        when (v!!.id) {
            R.id.tv_pop_watch_plan -> {
                println("添加到追剧计划")
                movie!!.increment("watchPlan", 1)
                watchContent.put("watchType", WatchType.WATCH_PLAN)
                watchContent.put("watchCount", 0)
            }
            R.id.tv_pop_watching -> {
                println("添加到追剧列表")
                movie!!.increment("watching", 1)
                watchContent.put("watchType", WatchType.WATCHING)
                // Only the watching choice records a start time, set to now.
                watchContent.put("startWatchAt", Date(System.currentTimeMillis()))
                watchContent.put("watchCount", 0)
            }
            R.id.tv_pop_watched -> {
                println("添加到已看完")
                movie!!.increment("watched", 1)
                watchContent.put("watchType", WatchType.WATCHED)
                // Marking a movie as watched sets watchCount to the full count, so "12" stores 12.
                // A missing count stores null, and text that is not a number throws
                // NumberFormatException.
                if (movie!!.getString("count") == null) {
                    watchContent.put("watchCount", null)
                } else {
                    watchContent.put("watchCount", Integer.parseInt(movie!!.getString("count")))
                }
            }

        }
        // Save errors are only printed, and the menu is closed whether or not the save succeeds.
        watchContent.saveInBackground(object : SaveCallback() {
            override fun done(e: AVException?) {
                if (e != null) {
                    println(e.code)
                    println(e.message)
                }
            }
        })

        // Sends the incremented counter without a callback.
        movie!!.saveInBackground()
        // Dismissing the menu also closes the preview through the menu's dismiss listener.
        popupMenu!!.dismiss()
    }

    override fun onResume() {
        super.onResume()
        currentUser = AVUser.getCurrentUser()
        println("$watchType：onResume")
    }

    /**
     * Stored in each row's tag, so recycled rows skip the findViewById lookups.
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

    inner class WatchAdapter : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val v: View
            val holder: ViewHolder
            if (convertView == null) {
                v = LayoutInflater.from(activity).inflate(R.layout.item_add_search, null, true)
                holder = ViewHolder().apply {
                    mMovieView = v.findViewById(R.id.ll_add_view)  //搜索页和热门列表页使用的同一个ITEM
                    mTitle = v.findViewById(R.id.tv_watch_title)
                    mStars = v.findViewById(R.id.rb_watch_star)
                    mDirecter = v.findViewById(R.id.tv_watch_directer)
                    mActors = v.findViewById(R.id.tv_watch_actors)
                    mImg = v.findViewById(R.id.iv_watch_img)
                    mWatchHot = v.findViewById(R.id.iv_watch_hot)
                }
                v.tag = holder
            } else {
                v = convertView
                holder = v.tag as ViewHolder
            }
            //此页前三个热门item都有此小图标
            if (position < 3) {
                holder.mWatchHot!!.visibility = View.VISIBLE
            } else {
                holder.mWatchHot!!.visibility = View.GONE
            }
            if (movieList != null && movieList!!.size > position) {
                val movie: MovieModel? = if (watchType == WatchType.HOT) {
                    // Binding a row overwrites the fragment's movie, so between long presses that
                    // field holds the row drawn last.
                    this@WatchTopFragment.movie = movieList!![position]
                    MovieHelper.getMovieFromAVObject(movieList!![position])
                } else
                    null

                holder.mTitle!!.text = movie!!.title
                if (movie.directer != null) holder.mDirecter!!.text = "导演：" + movie.directer.toString().replace("[", "").replace("]", "").replace("\"", "")
                movie.actors?.let { _ ->
                    if (holder.mActors != null)
                        holder.mActors!!.text = "主演：" + movie.actors.toString().replace("[", "").replace("]", "").replace("\"", "")
                }
                val stars = (movie.dbStars ?: "0").toFloat() / 10
                holder.mStars!!.rating = stars
                val uri = Uri.parse(movie.imagesLUrl)
                holder.mImg!!.setImageURI(uri)
                // Opens the details screen with the parsed model, its dbUrl and the cloud objectId
                // of the row.
                holder.mMovieView!!.setOnClickListener(View.OnClickListener {
                    if (watchType == WatchType.HOT) {
                        val intent = Intent(activity, MovieDetailsActivity::class.java)
                        intent.putExtra("movie", movie)
                        intent.putExtra("url", movie.dbUrl)
                        intent.putExtra("objectId", movieList!![position].objectId)
                        startActivity(intent)
                    }
                })
                //长按显示番剧快速预览
                holder.mMovieView!!.setOnLongClickListener(View.OnLongClickListener {
                    if (watchType == WatchType.HOT)
                        this@WatchTopFragment.movie = movieList!![position]
                    OpenMovieView()
                    true
                })


            }
            return v
        }

        /**
         * Returns the position, not the movie; getView reads movieList directly instead.
         */
        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return movieList!!.size
        }
    }
}
