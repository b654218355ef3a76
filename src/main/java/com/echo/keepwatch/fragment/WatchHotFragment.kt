/*
 * Shows up to 30 records from the AVOSCloud "Movie" class, most-watched first, and lets a
 * logged-in user add one to their watch lists. onCreateView builds the list and, for the HOT type,
 * calls initHotData. Its query result goes to getMovieInfo, which stores movieList and attaches or
 * refreshes WatchAdapter. OpenMovieView and OpenMenuView show a pair of popups for the record held
 * in movie, which getView sets each time it binds a row. The menu either asks the user to log in,
 * says the movie is already listed, or offers three choices. Each choice goes through onClick,
 * which saves a "WatchContent" record and bumps a counter on the movie. Dismissing the menu also
 * closes the movie popup.
 */
package com.echo.keepwatch.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.CardView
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
import com.echo.keepwatch.model.MovieModel
import com.echo.keepwatch.util.MovieHelper
import com.echo.navigationbar.utils.UiUtils
import com.echo.navigationbar.view.BackgroundShadowView
import com.facebook.drawee.view.SimpleDraweeView

import java.util.Date

@SuppressLint("ValidFragment")
class WatchHotFragment : Fragment() {

    /**
     * Assigned in onCreateView; both popups anchor to it, so they can only open after the view
     * exists.
     */
    private lateinit var lvWatch: ListView

    /**
     * Null means no adapter is attached yet; getMovieInfo then creates one instead of notifying.
     */
    private var watchAdapter: WatchAdapter? = null

    /**
     * Null means nobody is logged in; OpenMenuView branches on it. It is re-read in onCreateView
     * and onResume, so a login made in LoginActivity is seen on return.
     */
    private var currentUser: AVUser? = null

    /**
     * Backs WatchAdapter; it is assigned before the adapter is created, because getCount
     * dereferences it.
     */
    private var movieList: List<AVObject>? = null

    /**
     * The record that OpenMovieView, OpenMenuView and onClick act on; getView overwrites it on
     * every HOT bind, so it holds the most recently bound row.
     */
    private var movie: AVObject? = null

    /**
     * Placeholder layout shown when a query succeeds but returns no rows.
     */
    private var llContentNull: LinearLayout? = null

    /**
     * The quick-view popup and the menu popup below it; dismissing popupMenu also dismisses
     * popupMovie if it is still showing.
     */
    var popupMovie: PopupWindow? = null
    var popupMenu: PopupWindow? = null

    /**
     * Only HOT loads data in onCreateView, fills rows in getView and opens details on a row click.
     */
    private var watchType: Int = WatchType.HOT

    /**
     * Returns a new fragment rather than configuring this one; onCreateView reads the "watchType"
     * argument set here.
     */
    fun newInstance(type: Int): WatchHotFragment {
        val bundle = Bundle()
        bundle.putInt("watchType", type);
        val fragment = WatchHotFragment()
        fragment.arguments = bundle
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        currentUser = AVUser.getCurrentUser()
        val rootView: View = inflater.inflate(R.layout.fragment_watch_hot, container, false)

        lvWatch = rootView.findViewById(R.id.lv_watch)
        // An adapter from an earlier view is not on this new list, so the first result makes one.
        watchAdapter = null

        // A zero-height header in the background colour, added before the adapter is set. The
        // adapter still gets positions without the header, so its position 0 is the first movie.
        val headerView: View = View(activity)
        headerView.setBackgroundColor(resources.getColor(R.color.colorBackground))
        headerView.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UiUtils.dip2px(activity, 0.0f))
        lvWatch.addHeaderView(headerView)

        llContentNull = rootView.findViewById(R.id.ll_content_null)

        // The type comes from newInstance's arguments; without them (as from a layout) it stays HOT.
        arguments?.let { watchType = it.getInt("watchType", WatchType.HOT) }
        // For any other type no query runs, so no adapter is attached and the list stays empty.
        if(watchType == WatchType.HOT){
            initHotData()
        }

        return rootView
    }

    //------------------------------------------------------------------------------------热门电影----------------------------------------------------------------------------

    fun initHotData(){
        // 设置查询条件
        val query = AVQuery<AVObject>("Movie")
        // With descending "watching", rows 0–2 are the three most-watched movies, which getView
        // marks with the hot badge.
        query.limit = 30 // 限制返回结果数量为30个
        query.orderByDescending("watching")
        query.findInBackground(object :FindCallback<AVObject>(){
            override fun done(avObjects: MutableList<AVObject>?, e: AVException?) {
                getMovieInfo(avObjects,e)
            }
        })
    }

    /**
     * On error nothing changes, so the previous list and placeholder state stay as they were. Null
     * or empty input only shows the placeholder and keeps any older movieList. Otherwise the list
     * is stored, then an adapter is attached the first time or told to refresh later.
     */
    fun getMovieInfo(list: List<AVObject>?, e: AVException?) {
        if(e == null){
            if (list == null || list.isEmpty()){
                llContentNull!!.visibility = View.VISIBLE
            }else{
                llContentNull!!.visibility = View.GONE

                movieList = list

                if (watchAdapter == null){
                    watchAdapter = WatchAdapter()
                    lvWatch.adapter = watchAdapter
                }else{
                    watchAdapter!!.notifyDataSetChanged()
                }
            }
        }
    }

    //------------------------------------------------------------------------------------热门电影----------------------------------------------------------------------------

    //打开快速浏览
    fun OpenMovieView(){
        // 获取布局文件view
        val popView = LayoutInflater.from(activity).inflate(R.layout.popup_movie_fast, null)

        val tvTitle:TextView = popView.findViewById(R.id.tv_watch_title)
        val rbStar:RatingBar = popView.findViewById(R.id.rb_watch_star)
        val tvActors:TextView = popView.findViewById(R.id.tv_watch_actors)
        val tvDirecter:TextView = popView.findViewById(R.id.tv_watch_directer)
        val tvPlot:TextView = popView.findViewById(R.id.tv_watch_plot)
        val svImg:SimpleDraweeView = popView.findViewById(R.id.iv_watch_img)

        // Needs movie to be non-null, which holds only after getView has bound at least one HOT
        // row.
        val movieModel: MovieModel = MovieHelper.getMovieFromAVObject(movie!!)

        tvTitle.text = movieModel.title

        // Strips brackets and double quotes from the string form, so a value printed as ["A","B"]
        // shows as A,B; the same is done for actors.
        if (movieModel.directer != null) tvDirecter.text = "导演：" + movieModel.directer.toString()
                .replace("[", "")
                .replace("]", "")
                .replace("\"", "")

        if(movieModel.actors != null){
            val sbActor= movieModel.actors.toString()
            tvActors.text = "主演："+ sbActor
                    .replace("[", "")
                    .replace("]", "")
                    .replace("\"", "")
        }

        // The stored rating is divided by 10 for the bar; for example, "75" becomes 7.5. A missing
        // rating shows 0, and a non-numeric string throws NumberFormatException.
        var star : Float = (movieModel.dbStars ?: "0").toFloat() / 10
        rbStar.rating = star

        // SimpleDraweeView loads the image from this URI itself, so no bitmap handling is done
        // here.
        val uri = Uri.parse(movieModel.imagesLUrl)
        svImg.setImageURI(uri)

        tvPlot.text = movieModel.plot

        // Focusable, so the popup takes touches and the back key while shown.
        popupMovie = PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        // An empty background drawable lets the back key and outside touches dismiss the window on
        // older platform versions.
        popupMovie!!.setBackgroundDrawable(BitmapDrawable())

        popupMovie!!.animationStyle = R.style.PopupFastMovieAnimation

        // 获取黑色背景透明View
        val backgroundShadowView:BackgroundShadowView = BackgroundShadowView.getInstance(activity)
        // Dims and blurs the screen behind the popup; tapping that shadow dismisses the popup, and
        // the dismiss listener hides the shadow again.
        backgroundShadowView.showBackgroundShadowWithBlur(14f)
        backgroundShadowView.setOnClickListener {
            popupMovie!!.dismiss()
        }

        // Anchored at the top of the list; OpenMenuView then places the menu at the bottom, so
        // both show at once.
        popupMovie!!.showAtLocation(lvWatch, Gravity.TOP, 0, 0)

        popupMovie!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                backgroundShadowView?.hideBackgroundShadow()
            }
        })

        OpenMenuView()
    }

    //打开菜单
    fun OpenMenuView(){

        // Logged-out path: a single tip that opens LoginActivity. It needs no server query, so it
        // shows at once.
        if (currentUser == null){
            // 获取布局文件view
            val popTipView = LayoutInflater.from(activity).inflate(R.layout.popup_bottom_tip, null)

            // 初始化PopupWindow
            popupMenu = PopupWindow(popTipView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

            val tvPopTip:TextView = popTipView.findViewById(R.id.tv_pop_tip)
            tvPopTip.setText("去登录")

            tvPopTip.setOnClickListener {
                startActivity(Intent(activity, LoginActivity::class.java))
                popupMenu!!.dismiss()
            }

            popupMenu!!.animationStyle = R.style.PopupDBMovieAnimation
            // Outside touches do not close the menu, so it goes away only through its own actions
            // or the back key.
            popupMenu!!.isOutsideTouchable = false
            popupMenu!!.setBackgroundDrawable(BitmapDrawable())
            popupMenu!!.showAtLocation(lvWatch, Gravity.BOTTOM, 0, 0)

            // Closing the menu closes the quick view too; popupMovie is non-null here because
            // OpenMovieView sets it before calling this method.
            popupMenu!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    if (popupMovie!!.isShowing){
                        popupMovie!!.dismiss()
                    }
                }
            })
        }else {
            // 设置查询条件
            val query = AVQuery<AVObject>("WatchContent")
            // Looks for an existing record with this movie and owner. Zero matches offers the
            // three add choices; one or more shows the "already listed" tip.
            query.whereEqualTo("movie", movie)
            query.whereEqualTo("owner", currentUser)
            query.findInBackground(object : FindCallback<AVObject>() {
                override fun done(avObjects: MutableList<AVObject>?, e: AVException?) {
                    // On a failed query neither popup is built, so the quick view stays open
                    // without a menu.
                    if (e == null) {
                        if (avObjects!!.size == 0) {
                            // 获取布局文件view
                            val popView = LayoutInflater.from(activity).inflate(R.layout.popup_movie_fast_menu, null)

                            // 初始化PopupWindow
                            popupMenu = PopupWindow(popView,
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

                            // 设置弹窗内元素事件
                            val tvWatchPlan: TextView = popView.findViewById(R.id.tv_pop_watch_plan)
                            val tvWatching: TextView = popView.findViewById(R.id.tv_pop_watching)
                            val tvWatched: TextView = popView.findViewById(R.id.tv_pop_watched)

                            // All three choices go to onClick, which tells them apart by view id.
                            tvWatchPlan.setOnClickListener {
                                onClick(it)
                            }

                            tvWatching.setOnClickListener {
                                onClick(it)
                            }

                            tvWatched.setOnClickListener {
                                onClick(it)
                            }
                        } else {
                            // 获取布局文件view
                            val popTipView = LayoutInflater.from(activity).inflate(R.layout.popup_bottom_tip, null)

                            // 初始化PopupWindow
                            popupMenu = PopupWindow(popTipView,
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

                            val tvPopTip: TextView = popTipView.findViewById(R.id.tv_pop_tip)
                            tvPopTip.text = "已在追剧列表"
                        }

                        // Both branches above have just assigned popupMenu, so the menu shows once
                        // the query succeeds, with the same setup as the logged-out tip.
                        if (popupMenu != null) {
                            popupMenu!!.animationStyle = R.style.PopupDBMovieAnimation

                            popupMenu!!.isOutsideTouchable = false
                            popupMenu!!.setBackgroundDrawable(BitmapDrawable())
                            popupMenu!!.showAtLocation(lvWatch, Gravity.BOTTOM, 0, 0)

                            popupMenu!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
                                override fun onDismiss() {
                                    if (popupMovie!!.isShowing){
                                        popupMovie!!.dismiss()
                                    }
                                }
                            })
                        }
                    }
                }

            })
        }
    }

    // 弹窗内容点击事件
    fun onClick(view: View?) {

        // 创建一个WatchContent对象
        var watchContent = AVObject("WatchContent")

        // 设置属性
        watchContent.put("movie", movie)
        // The new record links the movie and the current user, which is what the duplicate check
        // in OpenMenuView queries on.
        watchContent.put("owner", currentUser)
        // "count" is copied as a string; only the watched branch turns it into a number.
        watchContent.put("count", movie!!.getString("count"))

        // Each branch bumps one counter on the movie in memory and sets the list type; the counter
        // is stored by the separate movie save below.
        when (view!!.id) {
            R.id.tv_pop_watch_plan -> {
                println("添加到追剧计划")
                // 自增watchPlan
                movie!!.increment("watchPlan",1)

                // A planned entry starts with zero episodes watched.
                watchContent.put("watchType", WatchType.WATCH_PLAN)
                watchContent.put("watchCount", 0)
            }
            R.id.tv_pop_watching -> {
                println("添加到追剧列表")
                // 自增watching
                movie!!.increment("watching",1)

                watchContent.put("watchType", WatchType.WATCHING)
                // A watching entry also records when watching began, with zero episodes watched so
                // far.
                watchContent.put("startWatchAt", Date(System.currentTimeMillis()))
                watchContent.put("watchCount", 0)

            }
            R.id.tv_pop_watched -> {
                println("添加到已看完")
                // 自增watched
                movie!!.increment("watched",1)

                watchContent.put("watchType", WatchType.WATCHED)
                // A finished entry counts every episode, for example count "12" gives watchCount
                // 12. A missing count stores null, and a non-numeric one throws
                // NumberFormatException before anything is saved.
                if(movie!!.getString("count") == null){
                    watchContent.put("watchCount", null)
                }else{
                    watchContent.put("watchCount", movie!!.getString("count").toInt())
                }

            }
        }

        // 异步保存各属性
        watchContent.saveInBackground(object : SaveCallback() {
            // Reports only the WatchContent save; the movie's counter save has no callback, so its
            // outcome is not shown.
            override fun done(e: AVException?) {
                if (e == null) {
                    Toast.makeText(activity, "添加成功", Toast.LENGTH_SHORT).show()
                }else{
                    Toast.makeText(activity, "添加失败，请重试", Toast.LENGTH_SHORT).show()
                    println(e.code)
                    println(e.message)
                }
            }
        })

        // 异步保存
        movie!!.saveInBackground()

        // Closes the menu without waiting for either save. Its dismiss listener also closes the
        // quick view.
        popupMenu!!.dismiss()
    }

    //---------------------------------------------------------------ListView适配器-----------------------------------------------------------

    /**
     * 电影适配器
     */
    inner class WatchAdapter : BaseAdapter() {
        /**
         * Rows are recycled: a new view gets its child views cached in a ViewHolder tag, and a
         * reused one reads them back instead of searching again.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            var view: View
            var viewHolder:ViewHolder

            if (convertView == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.item_default_movie, null, true)
                viewHolder = ViewHolder()

                viewHolder.mMovieView = view.findViewById(R.id.ll_add_view)
                viewHolder.mTitle = view.findViewById(R.id.tv_watch_title)
                viewHolder.mStars = view.findViewById(R.id.rb_watch_star)
                viewHolder.mDirecter = view.findViewById(R.id.tv_watch_directer)
                viewHolder.mActors = view.findViewById(R.id.tv_watch_actors)
                viewHolder.mImg = view.findViewById(R.id.iv_watch_img)
                viewHolder.mWatchHot = view.findViewById(R.id.iv_watch_hot)
                viewHolder.mCVDBStars = view.findViewById(R.id.cv_db_stars)

                view.tag = viewHolder
            } else {
                view = convertView
                viewHolder = view.tag as ViewHolder
            }

            // The badge is set on both paths, because a recycled view may still show it from an
            // earlier top-three row.
            if (position < 3){
                viewHolder.mWatchHot!!.visibility = View.VISIBLE
            }else{
                viewHolder.mWatchHot!!.visibility = View.GONE
            }

            // 设置数据
            if (movieList != null && movieList!!.size > position) {
                var movieModel: MovieModel? =null

                if (watchType == WatchType.HOT){
                    // Each bind makes this row's record the one the popups and onClick use.
                    movie = movieList!![position]

                    movieModel = MovieHelper.getMovieFromAVObject(movieList!![position])
                }
                movieModel = movieModel as MovieModel
                viewHolder.mTitle!!.text = movieModel.title

                if (movieModel.directer != null) viewHolder.mDirecter!!.text = "导演：" + movieModel.directer.toString()
                        .replace("[", "")
                        .replace("]", "")
                        .replace("\"", "")

                //如果主演不为null且主演的TextView不为null
                if(movieModel.actors != null && viewHolder.mActors != null){
                    val sbActor= movieModel.actors.toString()
                    viewHolder.mActors!!.text = "主演："+ sbActor
                            .replace("[", "")
                            .replace("]", "")
                            .replace("\"", "")
                }

                // Hides the rating card when there is no rating or it is "0"; otherwise divides by
                // 10, for example "82" gives a bar value of 8.2.
                if (movieModel.dbStars == null || movieModel.dbStars == "0"){
                    viewHolder.mCVDBStars!!.visibility = View.GONE
                    viewHolder.mStars!!.rating = 0f
                }else{
                    viewHolder.mCVDBStars!!.visibility = View.VISIBLE

                    val star : Float = movieModel.dbStars.toFloat() / 10
                    viewHolder.mStars!!.rating = star
                }

                val uri = Uri.parse(movieModel.imagesLUrl)
                viewHolder.mImg!!.setImageURI(uri)

                // A new listener on each bind captures this row's position and model. It passes
                // the movie's dbId and its objectId to MovieDetailsActivity.
                viewHolder.mMovieView!!.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        if (watchType == WatchType.HOT){
                            val intent = Intent(activity, MovieDetailsActivity::class.java)
                            intent.putExtra("movieId", movieModel!!.dbId)
                            intent.putExtra("objectId", movieList!![position].objectId)
                            startActivity(intent)
                        }
                    }
                })
            }
            return view
        }

        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * Dereferences movieList, which is safe only because getMovieInfo assigns it before
         * creating the adapter.
         */
        override fun getCount(): Int {
            return movieList!!.size
        }
    }

    /**
     * Holds one row's child views; the setters in getView null-check or assert each of them.
     */
    inner class ViewHolder {
        var mMovieView: LinearLayout? = null
        var mTitle: TextView? = null
        var mDirecter: TextView? = null
        var mActors: TextView? = null
        var mStars: RatingBar? = null
        var mImg: SimpleDraweeView? = null
        var mWatchHot: ImageView? = null
        var mCVDBStars: CardView? = null
    }

    //---------------------------------------------------------------ListView适配器-----------------------------------------------------------

    override fun onResume() {
        super.onResume()

        // Refreshes the login state, for example after returning from LoginActivity, so the next
        // OpenMenuView takes the right branch.
        currentUser = AVUser.getCurrentUser()

        println(watchType.toString() + "：onResume")
    }

}
