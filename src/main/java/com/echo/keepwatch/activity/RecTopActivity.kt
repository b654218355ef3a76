/*
 * Shows a ranked list of movies and lets a logged-in user add one of them to their own watch list.
 * setContentView builds the list. initHotData either takes a list passed in the launching Intent
 * or asks the backend for the ten movies with the highest upCount, and both paths end in
 * getMovieInfo, which stores movieList and attaches or refreshes WatchAdapter. OpenMovieView shows
 * a detail popup and then OpenMenuView adds a bottom menu whose buttons reach onClick, which saves
 * a WatchContent record and increments a counter on the movie. These three methods all read the
 * shared movie field, which is assigned only inside getView, so it holds the last row bound.
 */
package com.echo.keepwatch.activity

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListPopupWindow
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
import com.echo.keepwatch.logic.WatchType
import com.echo.keepwatch.`object`.MovieObj
import com.echo.keepwatch.util.MovieHelper
import com.echo.navigationbar.utils.UiUtils
import com.echo.navigationbar.view.BackgroundShadowView
import com.facebook.drawee.view.SimpleDraweeView

import java.util.Date

class RecTopActivity : BaseActivity() {

    /**
     * 影视类别
     */
    @WatchType.WatchTypeAnnotation
    private var watchType =WatchType.HOT

    /**
     * Assigned only in setContentView; null means nobody is logged in, which sends OpenMenuView to
     * the login-tip branch.
     */
    private var currentUser: AVUser? = null

    /**
     * Stays null until data arrives; WatchAdapter.getCount dereferences it with !!, so the adapter
     * must not exist before this is set.
     */
    private var movieList: List<MovieObj>? = null

    private lateinit var lvWatch: ListView

    private var llContentNull: LinearLayout? = null

    private var watchAdapter: WatchAdapter? = null

    /**
     * Overwritten each time getView binds a row with data; OpenMovieView, OpenMenuView and onClick
     * all use its current value.
     */
    private var movie:MovieObj? = null

    /**
     * popupMenu's dismiss listener also closes popupMovie, so the two popups disappear together.
     */
    var popupMovie: PopupWindow? = null
    var popupMenu: PopupWindow? = null
    /**
     * Caches the current user before initView so the user is known by the time any popup can open.
     */
    override fun setContentView(): View? {
        val contentView = View.inflate(activity, R.layout.activity_rec_top, null)
        setTitle("推荐TOP")
        setToolbarColor(R.color.colorYellow)
        setTranslationZ(0f)
        currentUser = AVUser.getCurrentUser()
        initView(contentView)
        return contentView
    }

    private fun initView(contentView: View) {
        lvWatch = contentView.findViewById(R.id.lv_watch)
        // A header view sized by UiUtils.dip2px(activity, 0f); it sits above the movie rows in the
        // ListView.
        val empty = View(activity)
        empty.setBackgroundColor(resources.getColor(R.color.colorBackground))
        val mListPadding = UiUtils.dip2px(activity, 0f)
        empty.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                mListPadding)
        // Row clicks use listeners set inside getView with the adapter position, so the header
        // does not shift which movie a click opens.
        lvWatch.addHeaderView(empty)
        llContentNull = contentView.findViewById(R.id.ll_content_null)
        // Only HOT starts loading; any other type leaves the list without an adapter.
        if (watchType == WatchType.HOT) {
            initHotData()
        }
    }

    private fun initHotData() {
        // A list supplied by the caller under "movieList" skips the network query entirely.
        movieList = intent.getParcelableArrayListExtra("movieList")

        if (movieList == null) {
            val query = AVQuery<MovieObj>("Movie")
            query.limit = 10
            // With limit 10 and descending upCount, a movie with upCount 50 comes before one with
            // 12, and only the top ten are fetched.
            query.orderByDescending("upCount") //按推荐数将最火热的排到前面
            query.findInBackground(object : FindCallback<MovieObj>() {
                override fun done(list: List<MovieObj>?, e: AVException?) {
                    getMovieInfo(list, e)
                }
            })
        } else {
            getMovieInfo(movieList, null)
        }
    }

    /**
     * Does nothing on error, leaving the previous list and empty-view state in place. A null or
     * empty list shows llContentNull. The first non-empty list creates and attaches the adapter,
     * and later lists replace movieList and notify the existing adapter.
     */
    fun getMovieInfo(list: List<MovieObj>?, e: AVException?) {
        if (e == null) {
            if (list == null || list.size == 0) {
                llContentNull!!.visibility = View.VISIBLE
            } else {
                llContentNull!!.visibility = View.GONE
                movieList = list
                // The adapter is created lazily because getCount would throw on a null movieList.
                if (watchAdapter == null) {
                    watchAdapter = WatchAdapter()
                    lvWatch.adapter = watchAdapter
                } else {
                    watchAdapter!!.notifyDataSetChanged()
                }
            }
        }
    }
    /*定义View内部类用于绑定item列表Holder*/
    inner class ViewHolder {
        var mMovieView: LinearLayout? = null
        var mImg: SimpleDraweeView? = null
        var mTitle: TextView? = null
        var mStars: RatingBar? = null
        var mDirecter: TextView? = null
        var mActors: TextView? = null
        var mWatchHot: ImageView? = null
    }

    /**
     * getItem returns the position and getItemId always returns 0, so rows read movieList directly
     * instead of going through these methods.
     */
    inner class WatchAdapter : BaseAdapter() {


        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return movieList!!.size
        }

        override fun getItem(position: Int): Any {
            return position
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            val holder: ViewHolder
            var convertView = convertView
            // New row views get a ViewHolder stored in their tag; recycled views reuse it and skip
            // the findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_default_movie, null, true)
                holder = ViewHolder()
                holder.mMovieView = convertView!!.findViewById(R.id.ll_add_view)
                holder.mTitle = convertView.findViewById(R.id.tv_watch_title)
                holder.mStars = convertView.findViewById(R.id.rb_watch_star)
                holder.mDirecter = convertView.findViewById(R.id.tv_watch_directer)
                holder.mActors = convertView.findViewById(R.id.tv_watch_actors)
                holder.mImg = convertView.findViewById(R.id.iv_watch_img)
                holder.mWatchHot = convertView.findViewById(R.id.iv_watch_hot)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            // Both branches set visibility because a recycled view keeps its old state; for
            // example, the view used for row 0 could be reused for row 9 and would still show the
            // hot badge.
            when (position) {
                0, 1, 2 -> holder.mWatchHot!!.visibility = View.VISIBLE
                else -> holder.mWatchHot!!.visibility = View.GONE
            }
            // Guards against a position past the end of the list, for example if movieList was
            // replaced with a shorter one.
            if (movieList != null && movieList!!.size > position) {
                movie = movieList!![position]
                val model = MovieHelper.getMovieFromAVObject(movie!!)
                holder.mTitle!!.text = model.title
                // The premiere date is preferred, then the year, and the placeholder text is shown
                // only when both are null.
                var date = "未知年份"
                if (movie!!.premiere != null) {
                    date = movie!!.premiere.toString() + ""
                } else if (movie!!.year != null) {
                    date = movie!!.year.toString() + ""
                }
                holder.mDirecter!!.text = date
                // Combines two counters, so watched 30 and upCount 5 read as "共30看过，5人推荐".
                holder.mActors!!.text = "共" + movie!!.watched + "看过，" + movie!!.upCount + "人推荐"
                val imgUrl = Uri.parse(model.imagesLUrl)
                holder.mImg!!.setImageURI(imgUrl)
                // The listener is reassigned on every bind and indexes movieList by the captured
                // position instead of using movie, which changes as other rows bind.
                holder.mMovieView!!.setOnClickListener {
                    if (watchType == WatchType.HOT) {
                        val intent = Intent(activity, MovieDetailsActivity::class.java)
                        intent.putExtra("movie", movieList!![position] as Parcelable)
                        intent.putExtra("objectId", movieList!![position].objectId)
                        startActivity(intent)
                    }
                }
            }

            return convertView
        }
    }

    /**
     * Depends on movie being non-null; each !! throws if no row has been bound yet. After showing
     * the detail popup, it immediately opens the bottom menu.
     */
    fun OpenMovieView() {
        val popupView = LayoutInflater.from(activity).inflate(R.layout.popup_movie_fast, null)
        val tvTitle = popupView.findViewById<TextView>(R.id.tv_watch_title)
        val ratingBar = popupView.findViewById<RatingBar>(R.id.rb_watch_star)
        val tvActors = popupView.findViewById<TextView>(R.id.tv_watch_actors)
        val tvDirecter = popupView.findViewById<TextView>(R.id.tv_watch_directer)
        val tvPlot = popupView.findViewById<TextView>(R.id.tv_watch_plot)
        val img = popupView.findViewById<SimpleDraweeView>(R.id.iv_watch_img)
        val model = MovieHelper.getMovieFromAVObject(movie!!)

        tvTitle.text = model!!.title
        // Strips brackets and double quotes from the string form, so ["A","B"] becomes A,B.
        tvDirecter.text = "导演：" + model.directer.toString().replace("[", "").replace("]", "").replace("\"", "")
        if (model.actors != null) {
            tvActors.text = "主演：" + model.actors.toString().replace("[", "").replace("]", "").replace("\"", "")
        }
        val dbScore = model.dbStars
        // Float division scales the score, so a dbStars of 85 gives a rating of 8.5.
        val dbStars = dbScore.toFloat() / 10
        ratingBar.rating = dbStars
        img.setImageURI(Uri.parse(model.imagesLUrl))
        tvPlot.text = model.plot
        //添加PopupWindow,设置各种参数
        popupMovie = PopupWindow(popupView, ListPopupWindow.MATCH_PARENT, ListPopupWindow.WRAP_CONTENT, true)
        popupMovie!!.setBackgroundDrawable(BitmapDrawable())
        popupMovie!!.animationStyle = R.style.PopupFastMovieAnimation
        // A blurred shadow is drawn behind the popup; tapping it dismisses the popup, and the
        // dismiss listener hides the shadow again.
        val backgroundShadowView = BackgroundShadowView.getInstance(activity)
        backgroundShadowView.showBackgroundShadowWithBlur(14f)
        backgroundShadowView.setOnClickListener { popupMovie!!.dismiss() }
        popupMovie!!.showAtLocation(lvWatch, Gravity.TOP, 0, 0)
        popupMovie!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                backgroundShadowView?.hideBackgroundShadow()
            }
        })
        OpenMenuView()
    }

    private fun OpenMenuView() {
        // There are three outcomes: logged out shows a login tip, an existing WatchContent for
        // this movie and user shows an "already listed" tip, and otherwise the plan, watching and
        // watched buttons appear.
        if (currentUser==null) {
            val popupView = LayoutInflater.from(activity).inflate(R.layout.popup_bottom_tip,null)
            this.popupMenu = PopupWindow(popupView, ListPopupWindow.MATCH_PARENT, ListPopupWindow.WRAP_CONTENT, true)
            val tvTip = popupView.findViewById<TextView>(R.id.tv_pop_tip)
            tvTip.text = "去登录"
            tvTip.setOnClickListener {
                startActivity(Intent(activity, LoginActivity::class.java))
                this.popupMenu!!.dismiss()
            }
            with(this.popupMenu!!) {
                animationStyle = R.style.PopupDBMovieAnimation
                isOutsideTouchable = false
                this.setBackgroundDrawable(BitmapDrawable())
                showAtLocation(lvWatch, Gravity.BOTTOM, 0, 0)
                // Dismissing the bottom menu also closes the detail popup if it is still showing.
                this.setOnDismissListener { if (popupMovie!!.isShowing) popupMovie!!.dismiss() }
            }
        } else {
            // Looks for an existing WatchContent that matches both the movie and the owner.
            val query = AVQuery<AVObject>("WatchContent")
            query.whereEqualTo("movie", movie)
            query.whereEqualTo("owner", currentUser)
            query.findInBackground(object : FindCallback<AVObject?>() {
                override fun done(list: MutableList<AVObject?>, e: AVException?) {
                    if (e == null){
                        if (list.size!= 0){
                            val popupView = LayoutInflater.from(activity).inflate(R.layout.popup_bottom_tip,null)
                            this@RecTopActivity.popupMenu = PopupWindow(popupView, ListPopupWindow.MATCH_PARENT, ListPopupWindow.WRAP_CONTENT, true)
                            val tvTip = popupView.findViewById<TextView>(R.id.tv_pop_tip)
                            tvTip.text = "已在追剧列表"
                        }else{
                            val popupFastMenu = LayoutInflater.from(activity).inflate(R.layout.popup_movie_fast_menu, null)
                            this@RecTopActivity.popupMenu = PopupWindow(popupFastMenu, ListPopupWindow.MATCH_PARENT, ListPopupWindow.WRAP_CONTENT, true)
                            val plan = popupFastMenu.findViewById<TextView>(R.id.tv_pop_watch_plan)
                            val watching = popupFastMenu.findViewById<TextView>(R.id.tv_pop_watching)
                            val watched = popupFastMenu.findViewById<TextView>(R.id.tv_pop_watched)

                            plan.setOnClickListener({ view -> onClick(view) })
                            watching.setOnClickListener({ view -> onClick(view) })
                            watched.setOnClickListener({ view -> onClick(view) })
                        }
                        // Skipped when the query returns an error, in which case only the detail
                        // popup stays on screen.
                        if (this@RecTopActivity.popupMenu!=null) {
                            with(this@RecTopActivity.popupMenu!!) {
                                animationStyle = R.style.PopupDBMovieAnimation
                                isOutsideTouchable = false
                                this.setBackgroundDrawable(BitmapDrawable())
                                showAtLocation(lvWatch, Gravity.BOTTOM, 0, 0)
                                this.setOnDismissListener { if (popupMovie!!.isShowing) popupMovie!!.dismiss() }
                            }
                        }

                    }
                }
            })

        }

    }

    /**
     * Builds a new WatchContent with the movie, owner and count. The tapped button's id then sets
     * watchType and the counter fields, and the matching counter on movie is incremented. Both
     * objects are saved in the background, and the menu is dismissed right away without waiting
     * for either save.
     */
    fun onClick(v: View?){
        val watchContent = AVObject("WatchContent")
        watchContent.put("movie",movie)
        watchContent.put("owner",currentUser)
        watchContent.put("count",movie!!.getString("count"))
        when (v!!.id) {
            R.id.tv_pop_watch_plan -> {
                println("添加到追剧计划")
                movie!!.increment("watchPlan", 1)
                watchContent.put("watchType", WatchType.WATCH_PLAN)
                watchContent.put("watchCount", 0)
            }

            R.id.tv_pop_watched -> {
                println("添加到已看完")
                movie!!.increment("watched", 1)
                watchContent.put("watchType", WatchType.WATCHED)
                // A null count stores a null watchCount; otherwise the string is parsed, so "12"
                // stores 12, marking every episode as watched.
                if (movie!!.getString("count")==null){
                    watchContent.put("watchCount",null)
                }else{
                    val count = movie!!.getString("count").toInt()
                    watchContent.put("watchCount",count)
                }
            }

            R.id.tv_pop_watching -> {
                println("添加到追剧列表")
                movie!!.increment("watching", 1)
                watchContent.put("watchType", WatchType.WATCHING)
                // Only the watching button records a start time; the other two buttons set
                // watchCount to 0 or to the full count instead.
                watchContent.put("startWatchAt", Date(System.currentTimeMillis())) //获取从1970年到现在的毫秒数
                watchContent.put("watchCount",0)
            }
        }

        // The toast reports only the WatchContent save; the movie save below has no callback, so
        // its failures are not shown.
        watchContent.saveInBackground(object : SaveCallback(){
            override fun done(e: AVException?) {
                if (e==null){
                    Toast.makeText(activity,"添加成功", Toast.LENGTH_SHORT).show()
                }else{
                    Toast.makeText(activity,"添加失败，请重试", Toast.LENGTH_SHORT).show()
                    println(e.code)
                    println(e.message)
                }

            }

        })
        movie!!.saveInBackground()
        // Dismissing here also fires the listener that closes popupMovie.
        popupMenu!!.dismiss()
    }
}
