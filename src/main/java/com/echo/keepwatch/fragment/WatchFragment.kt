/*
 * Loads the signed-in user's watch entries from the cloud backend, filtered by the watchType
 * argument, and shows them in a RecyclerView through HomeWatchAdapter. Each onResume runs
 * initData, which refills watchList and watchShowList with the same entries. It then calls
 * checkMovieUpdate, which advances episode counts of airing shows by the air days passed, saves
 * them and lists the advanced entries in a bottom sheet. Next it creates or notifies the adapter,
 * and last calls refreshTmdbData, which refetches details for airing titles and notifies the
 * adapter again. The views are bound in onCreateView and must exist before initData runs.
 */
package com.echo.keepwatch.fragment

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVObject
import com.avos.avoscloud.AVQuery
import com.avos.avoscloud.AVUser
import com.avos.avoscloud.FindCallback
import com.avos.avoscloud.SaveCallback
import com.echo.keepwatch.R
import com.echo.keepwatch.activity.WatchDetailsActivity
import com.echo.keepwatch.logic.OnlineDataHelper
import com.echo.keepwatch.logic.WatchType
import com.echo.keepwatch.logic.Worker
import com.echo.keepwatch.logic.WorkerManager
import com.echo.keepwatch.model.MovieModel
import com.echo.keepwatch.`object`.MovieObj
import com.echo.keepwatch.`object`.WatchContentObj
import com.echo.keepwatch.view.ShadowDrawable
import com.echo.navigationbar.utils.UiUtils
import com.echo.navigationbar.view.UiSheetView
import com.facebook.drawee.view.SimpleDraweeView
import com.wang.avi.AVLoadingIndicatorView

import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.TimeZone

class WatchFragment : Fragment() {
    /**
     * Signed-in user, read in onCreateView and again in every onResume; when null, initData shows
     * the empty view and sends no query.
     */
    private var currentUser: AVUser? = null

    /**
     * Stays -1 until onCreateView reads it from the arguments; compared with WatchType constants
     * to choose the query filter and, in HomeWatchAdapter, the kind of row text.
     */
    private var watchType = -1

    /**
     * Full query result, refilled on each non-empty result and passed to checkMovieUpdate and
     * refreshTmdbData.
     */
    private var watchList: MutableCollection<WatchContentObj>? = null
    /**
     * Rows drawn by HomeWatchAdapter; it holds the same entries as watchList, but the empty-result
     * branch clears only this list.
     */
    private var watchShowList: MutableCollection<WatchContentObj>? = null

    private lateinit var rvWatch: RecyclerView
    private lateinit var rvManager: LinearLayoutManager
    private lateinit var aiv: AVLoadingIndicatorView
    private lateinit var llContentNull: LinearLayout

    /**
     * Returns a new fragment whose arguments carry watchType under the key that onCreateView reads
     * back; a fragment built without these arguments fails at arguments!! there.
     */
    fun newInstance(watchType: Int): WatchFragment {
        val fragment = WatchFragment()
        val bundle = Bundle()
        bundle.putInt("watchType", watchType)
        fragment.arguments = bundle
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        currentUser = AVUser.getCurrentUser()
        watchType = arguments!!.getInt("watchType")

        val view = inflater.inflate(R.layout.fragment_watch, container, false)
        rvWatch = view.findViewById(R.id.rv_watch)
        rvManager = LinearLayoutManager(context)
        rvWatch.layoutManager = rvManager

        aiv = view.findViewById(R.id.aiv)
        // The indicator stays visible until initData hides it, in the query callback or in the
        // no-user branch.
        aiv.show()
        llContentNull = view.findViewById(R.id.ll_content_null)
        return view
    }

    /**
     * Queries the user's entries and rebuilds the lists and rows from the result; isRef only
     * decides whether an empty result shows the empty view.
     */
    private fun initData(isRef: Boolean) {
        if (currentUser != null) {
            // include asks for the linked movie and updateSet objects in the same response, so
            // checkMovieUpdate and the adapters can read them off each entry.
            val query = AVObject.getQuery(WatchContentObj::class.java)
            query.include("movie")
            query.include("updateSet")
            query.whereEqualTo("owner", currentUser)
            // ALL keeps every entry whose watchType is not 0, WATCHED filters on the watched flag
            // instead of watchType, and any other value must match watchType exactly.
            if (watchType == WatchType.ALL) {
                query.whereNotEqualTo("watchType", 0)
            } else if (watchType == WatchType.WATCHED) {
                query.whereEqualTo("watched", true)
            } else {
                query.whereEqualTo("watchType", watchType)
            }
            // Newest lastWatchedAt first; both lists keep this order, so it is also the row order.
            query.orderByDescending("lastWatchedAt")

            query.findInBackground(object : FindCallback<WatchContentObj>() {
                override fun done(list: List<WatchContentObj>?, e: AVException?) {
                    // Hidden on every outcome, success, empty or error.
                    aiv.hide()
                    if (e == null) {
                        // An empty result empties watchShowList too, so the adapter drops the
                        // previous rows.
                        if (list != null && list.isNotEmpty()) {
                            llContentNull.visibility = View.GONE
                            if (watchList == null) {
                                watchList = ArrayList()
                            } else {
                                watchList!!.clear()
                            }
                            if (watchShowList == null) {
                                watchShowList = ArrayList()
                            } else {
                                watchShowList!!.clear()
                            }
                            watchList!!.addAll(list)
                            watchShowList!!.addAll(list)

                            // Runs before the adapter is set or notified; it raises updatedCount
                            // on the entries in place, so the rows bound next already show the
                            // advanced counts.
                            checkMovieUpdate(watchList!!)

                            // The adapter is created once, on the first non-empty result, and
                            // reused after that.
                            if (watchAdapter == null) {
                                watchAdapter = HomeWatchAdapter()
                                rvWatch.adapter = watchAdapter
                            } else {
                                watchAdapter!!.notifyDataSetChanged()
                            }
                            // Runs after the rows are shown; its workers notify the adapter again
                            // when their saves return.
                            refreshTmdbData(watchList!!)

                            println("____________________" + list.size)
                        } else {
                            watchShowList?.clear()
                            watchAdapter?.notifyDataSetChanged()
                            // onResume passes true, so an empty result shows the empty view there.
                            if (isRef) {
                                llContentNull.visibility = View.VISIBLE
                            }
                        }
                    } else {
                        // On an error the lists and rows keep their previous contents.
                        Toast.makeText(activity, "今日请求次数已耗尽，请明天再来吧！开发者正在努力解决，谢谢支持！", Toast.LENGTH_LONG).show()
                    }
                }
            })
        } else {
            // Without a user, no query is sent and both lists stay as they were.
            llContentNull.visibility = View.VISIBLE
            aiv.hide()
        }
    }

    /**
     * For each entry whose movie has a positive tmdbId and isUpdating set, submits one Worker: run
     * fetches fresh details, then onPostRun writes them to the MovieObj with that tmdbId and
     * redraws the rows.
     */
    private fun refreshTmdbData(watchList: Collection<WatchContentObj>) {
        for (obj in watchList) {
            val movie = obj.movie
            if (movie != null && (movie.tmdbId > 0 && movie.isUpdating)) {
                WorkerManager.submit(object : Worker() {

                    // Set in run and read in onPostRun; it carries the fetched details between the
                    // two steps, and null means the fetch returned nothing.
                    private var movieInfo: MovieModel? = null

                    override fun run() {
                        movieInfo = OnlineDataHelper.getMovieInfo(movie.tmdbId.toString(), movie.subType)
                    }

                    // Does nothing with the backend when the fetch gave no details.
                    override fun onPostRun() {
                        super.onPostRun()
                        if (movieInfo != null) {
                            val mQuery = AVQuery.getQuery(MovieObj::class.java)
                            mQuery.whereEqualTo("tmdbId", movie.tmdbId)
                            mQuery.findInBackground(object : FindCallback<MovieObj>() {
                                override fun done(list: List<MovieObj>?, e: AVException?) {
                                    if (e == null) {
                                        if (list != null && list.isNotEmpty()) {
                                            // Only the first match is updated (with the flag
                                            // true); when none exists a new MovieObj is created
                                            // from the details.
                                            list[0].addMovieWithMovieModel(movieInfo, true)
                                        } else {
                                            MovieObj().addMovieWithMovieModel(movieInfo)
                                        }
                                        // Each worker whose lookup succeeds redraws every row, so
                                        // several such workers redraw several times.
                                        watchAdapter!!.notifyDataSetChanged()
                                    }
                                }
                            })
                        } else {
                            println("从TMDB获取详细信息失败")
                        }
                    }
                })
            }
        }
    }

    /**
     * Returns a new list with the entries that have episodes out but not yet watched moved to the
     * front; the rest keep their order at the back.
     */
    private fun sort(watchList: Collection<WatchContentObj>): Collection<WatchContentObj> {
        val ret = ArrayList<WatchContentObj>()

        for (obj in watchList) {
            val updateObj = obj.updateObj
            if (updateObj != null && updateObj.isUpdating) {
                updateObj.updatedCount
                if (updateObj.updatedCount > 0) {
                    // goTo is the newest episode out, capped at the total count.
                    var goTo = obj.count
                    val watchCounts = obj.watchCounts
                    if (updateObj.updatedCount <= goTo) {
                        goTo = updateObj.updatedCount
                    }
                    // Example: count 12, updatedCount 8, highest watched 5 gives goTo 8 and 5 < 8,
                    // so the entry goes first. Each such entry is inserted at index 0, so these
                    // entries end up in reverse order.
                    if (watchCounts != null && watchCounts.size > 0 && Collections.max(watchCounts).toInt() < goTo) {
                        ret.add(0, obj)
                    } else {
                        ret.add(obj)
                    }
                } else {
                    ret.add(obj)
                }
            } else {
                ret.add(obj)
            }
        }

        return ret
    }


    /**
     * For each entry whose updateObj is updating, counts the air days since updateSetAt,
     * multiplies them by oneUpdate, raises updatedCount by that amount and saves. The advanced
     * entries are collected into list for the sheet.
     */
    private fun checkMovieUpdate(movieList: Collection<WatchContentObj>?) {
        if (movieList == null || movieList.isEmpty()) {
            return
        }
        val list = ArrayList<WatchContentObj>()

        for (obj in movieList) {
            val updateObj = obj.updateObj
            if (updateObj != null && updateObj.isUpdating) {
                val oneUpdate = updateObj.oneUpdate
                val updatedCount = updateObj.updatedCount
                val updateTime = updateObj.updateTime
                val updateDays = updateObj.updateDays
                val updateSetAt = updateObj.updateSetAt

                val date = Date(System.currentTimeMillis())
                // Weekday and hour are read in GMT+08:00 for both now and updateSetAt, so
                // updateDays and updateTime are compared in that zone.
                val nowCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"))
                val nowDayOfWeek = nowCalendar.get(Calendar.DAY_OF_WEEK)
                val nowHour = nowCalendar.get(Calendar.HOUR_OF_DAY)

                val setAtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"))
                setAtCalendar.time = updateSetAt
                val setAtDayOfWeek = setAtCalendar.get(Calendar.DAY_OF_WEEK)
                val setAtHour = setAtCalendar.get(Calendar.HOUR_OF_DAY)

                // Counted in the device's default zone, unlike the weekday and hour above.
                val elapsedDays = getDifferentDays(updateSetAt, date)

                val updateDaysList = ArrayList<Int>()
                // updateTime must begin with two digits; "08:30" gives timeHour 8, and a shorter
                // or non-numeric string throws here.
                val timeHour = Integer.valueOf(updateTime.substring(0, 2))
                val days: Int
                // Same calendar day: one air day only when today is in updateDays and the air hour
                // fell between the last update and now. In any other case with elapsedDays 0, days
                // comes out as 0.
                if (elapsedDays == 0 && updateDays.contains(nowDayOfWeek) && setAtHour < timeHour && nowHour >= timeHour) {
                    days = 1
                } else {
                    // Collect the weekdays lying strictly between the last update and today
                    var dayOfWeek = setAtDayOfWeek
                    // Walks elapsedDays - 1 weekdays after setAtDayOfWeek (Calendar numbering, 1 =
                    // Sunday to 7 = Saturday). Going past 7 resets to 0 without adding, so the
                    // next pass adds 1. Example: setAt Friday (6) and elapsedDays 4 collect 7, 1,
                    // 2.
                    while (updateDaysList.size < elapsedDays - 1) {
                        if (1 <= dayOfWeek + 1 && dayOfWeek + 1 <= 7) {
                            updateDaysList.add(++dayOfWeek)
                        } else {
                            dayOfWeek = 0
                        }
                    }

                    var airDays = 0
                    if (updateDaysList.size > 0) {
                        for (day in updateDaysList) {
                            if (updateDays.contains(day)) {
                                airDays++
                            }
                        }
                    }
                    // The day of the last update counts only if it is an air day and the update
                    // came before that day's air hour.
                    if (updateDays.contains(setAtDayOfWeek) && elapsedDays > 0 && setAtHour < timeHour) {
                        airDays++
                    }
                    // Today counts if it is an air day, the air hour has passed, and the last
                    // update was on an earlier day (the same day is the case above).
                    if (updateDays.contains(nowDayOfWeek) && elapsedDays > 0 && nowHour >= timeHour) {
                        airDays++
                    }
                    days = airDays
                }

                // Example: set Monday 21:00, now Thursday 21:00, updateDays {3, 5}, updateTime
                // "20:00". Tuesday gives 1 and Thursday after 20:00 gives 1, so days is 2, and
                // with oneUpdate 1 updatedCount rises by 2.
                val needUpdatedCount = oneUpdate * days
                val goTo = updatedCount + needUpdatedCount
                // goTo > updatedCount holds only when oneUpdate * days is positive, so nothing is
                // saved or listed when no air day has passed, nor once updatedCount has reached
                // the total count.
                if (goTo > updatedCount && updatedCount < obj.count) {
                    list.add(obj)
                    // The next pass counts air days from updateSetAt, so setUpdateSetAt runs in
                    // the same step that raises updatedCount.
                    updateObj.setUpdateSetAt()
                    if (updateObj.owner == null) {
                        updateObj.setOwner()
                    }
                    if (updateObj.movie == null) {
                        updateObj.movie = obj.movie
                    }
                    // goTo may pass obj.count; both adapters cap it at count when showing it.
                    updateObj.updatedCount = goTo

                    // The entry is saved from inside the first save's callback, whatever e holds
                    // there, so its save starts only after updateObj's save returns.
                    updateObj.saveInBackground(object : SaveCallback() {
                        override fun done(e: AVException?) {
                            obj.updateObj = updateObj
                            obj.saveInBackground(object : SaveCallback() {
                                override fun done(e: AVException?) {

                                }
                            })
                        }
                    })
                }
                println("需要更新" + days + "天，共" + needUpdatedCount + "集，更新到" + goTo + "集")
            }
        }

        // The sheet opens only when at least one entry advanced and the fragment is still attached
        // (the counts are saved either way).
        if (list.size > 0 && isAdded) {
            // The sheet lists the advanced entries; each row's button dismisses it.
            val uiSheetView = UiSheetView(activity!!, 0)
            val contentView = View.inflate(activity, R.layout.layout_list, null)
            val rvList = contentView.findViewById(R.id.rv_list) as RecyclerView
            rvList.layoutManager = LinearLayoutManager(context)
            rvList.adapter = UpdateTipAdapter(list, uiSheetView)

            uiSheetView.setView(contentView)
            uiSheetView.show(20f)
        }
    }

    /**
     * Maps a Calendar.DAY_OF_WEEK value (1 = Sunday to 7 = Saturday) to a weekday label; any other
     * value returns only the prefix.
     */
    private fun getDayOfWeek(day: Int): String {
        var theDay = "星期"
        when (day) {
            1 -> theDay += "天"
            2 -> theDay += "一"
            3 -> theDay += "二"
            4 -> theDay += "三"
            5 -> theDay += "四"
            6 -> theDay += "五"
            7 -> theDay += "六"
        }
        return theDay
    }

    /**
     * Counts calendar-day boundaries via DAY_OF_YEAR, not 24-hour spans, so 23:00 to 01:00 the
     * next day is 1. Example: Dec 31 2019 to Jan 2 2020 gives 365 + (2 - 365) = 2. If toDate is
     * before fromDate the result is negative or only partly counted.
     */
    private fun getDifferentDays(fromDate: Date, toDate: Date): Int {
        var count = 0

        val fromCalendar = Calendar.getInstance()
        fromCalendar.time = fromDate
        val toCalendar = Calendar.getInstance()
        toCalendar.time = toDate

        val fromDay = fromCalendar.get(Calendar.DAY_OF_YEAR)
        val toDay = toCalendar.get(Calendar.DAY_OF_YEAR)

        var fromYear = fromCalendar.get(Calendar.YEAR)
        val toYear = toCalendar.get(Calendar.YEAR)
        if (fromYear == toYear) {
            count = toDay - fromDay
        } else {
            while (fromYear < toYear) {
                // Gregorian leap-year rule: 2020 and 2000 add 366, 1900 and 2019 add 365.
                if (fromYear % 4 == 0 && fromYear % 100 != 0 || fromYear % 400 == 0) {
                    count += 366
                } else {
                    count += 365
                }
                fromYear++
            }
            count += toDay - fromDay
        }

        return count
    }

    /**
     * Re-reads the user so a sign-in or sign-out while away takes effect, then reloads every time
     * the fragment returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        currentUser = AVUser.getCurrentUser()
        initData(true)
    }

    /**
     * Rows of the update sheet, one per entry that checkMovieUpdate advanced; it also holds the
     * sheet so a row can dismiss it.
     */
    inner class UpdateTipAdapter(updateWatchContent: ArrayList<WatchContentObj>?, uiSheetView: UiSheetView) : RecyclerView.Adapter<ViewHolder>() {
        var watchContent: ArrayList<WatchContentObj>? = updateWatchContent
        var uiSheetView: UiSheetView = uiSheetView

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_movie_update, parent, false)
            return ViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return watchContent!!.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val movieObj = watchContent!![position].movie
            // Without a large image URL, the row shows a fixed placeholder image address.
            if (movieObj.imagesLUrl != null) {
                val photoMovie = Uri.parse(movieObj.imagesLUrl)
                holder.sdvMovieImg!!.setImageURI(photoMovie)
            } else {
                holder.sdvMovieImg!!.setImageURI("http://img3.doubanio.com/f/movie/8dd0c794499fe925ae2ae89ee30cd225750457b4/pics/movie/celebrity-default-medium.png")
            }
            holder.tvMovieTitle!!.text = movieObj.title
            val updatedCount = watchContent!![position].updateObj.updatedCount
            val count = watchContent!![position].count
            // Shows updatedCount capped at count: updatedCount 14 with count 12 shows 12.
            holder.tvUpdateTip!!.text = "更新到" + (if (updatedCount > count) count else updatedCount) + "集"
            // Opens details for this entry with the movie and the entry as extras, then closes the
            // sheet.
            holder.btnWatchDetails!!.setOnClickListener {
                val intent = Intent(context, WatchDetailsActivity::class.java)
                intent.putExtra("movie", watchContent!![position].movie as Parcelable)
                intent.putExtra("watchContent", watchContent!![position])
                activity!!.startActivity(intent)
                uiSheetView.dismiss()
            }
        }
    }

    /**
     * Views for one update-sheet row; onBindViewHolder unwraps each with !!, so the layout must
     * contain all four ids.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var sdvMovieImg: SimpleDraweeView? = itemView.findViewById(R.id.iv_movie_img)
        var tvMovieTitle: TextView? = itemView.findViewById(R.id.tv_movie_title)
        var tvUpdateTip: TextView? = itemView.findViewById(R.id.tv_update_tip)
        var btnWatchDetails: Button? = itemView.findViewById(R.id.btn_watch_details)
    }

    /**
     * Draws watchShowList; the row text depends on watchType, and only WATCHING shows progress
     * toward count.
     */
    inner class HomeWatchAdapter : RecyclerView.Adapter<WatchViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WatchViewHolder {
            val itemView = LayoutInflater.from(activity).inflate(R.layout.item_watch_home, parent, false)
            return WatchViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            // Returns 0 while the list is null or empty, so no row is bound before the first
            // result.
            return if (watchShowList != null && !watchShowList!!.isEmpty()) watchShowList!!.size else 0
        }

        override fun onBindViewHolder(holder: WatchViewHolder, position: Int) {
            // Guards against a position outside the list; such a holder is left as it was.
            if (watchShowList != null && watchShowList!!.size > position) {
                val watchInfo = watchShowList!!.elementAt(position)
                val movieObj = watchInfo.movie
                if (movieObj != null) {
                    // The unit suffix depends on whether subType is "book", and it is added to
                    // every count shown.
                    val subType = if (movieObj.subType == "book") "话" else "集"
                    ShadowDrawable.setShadowDrawable(holder.llWatchShadow, Color.parseColor("#FFFFFF"), UiUtils.dip2px(context!!, 6f), Color.parseColor("#1A000000"), UiUtils.dip2px(context!!, 8f), 0, UiUtils.dip2px(context!!, 1f))
                    holder.mTitle.text = movieObj.getString("title")
                    val count = watchInfo.count
                    holder.mWatchCount.max = count
                    val movieCountStr: String
                    // WATCHING rows show how far the user got; all other types show only the total
                    // count.
                    if (watchType == WatchType.WATCHING) {
                        // An empty season list takes the path without seasons.
                        if (watchInfo.watchSeasons != null && !watchInfo.watchSeasons.watchSeasons.isNullOrEmpty()) {
                            val seasons = watchInfo.watchSeasons.watchSeasons
                            var watchCount: String? = ""
                            if (seasons.size > 1) {
                                // Scans seasons from last to first and stops at the first one with
                                // watched episodes, so the label names the latest season with
                                // progress and its highest episode.
                                out@ for (i in seasons.indices.reversed()) {
                                    if (seasons[i].watch_count != null && seasons[i].watch_count.isNotEmpty()) {
                                        watchCount = "观看至第" + seasons[i].getSeason() + "季" + Collections.max(seasons[i].watch_count) + subType
                                        holder.mWatchCount.progress = Collections.max(seasons[i].watch_count)
                                        break@out
                                    }
                                }
                            } else {
                                if (seasons[0].watch_count != null && seasons[0].watch_count.size > 0) {
                                    watchCount = "观看至第" + Collections.max(seasons[0].watch_count) + subType
                                    holder.mWatchCount.progress = Collections.max(seasons[0].watch_count)
                                }
                            }
                            // For an airing title whose next air date is known, the latest aired
                            // episode is added only when the last and next air seasons are the
                            // same.
                            if (movieObj.tmdbId > 0 && movieObj.isUpdating && movieObj.nextAirDate != null && movieObj.nextAirDate!!.isNotEmpty()) {
                                if (movieObj.lastAirSeason == movieObj.nextAirSeason) {
                                    watchCount += "(更新到" + movieObj.lastAirEpisode + subType + ")"
                                }
                            }
                            movieCountStr = watchCount!!
                        } else {
                            val watchCounts = watchInfo.watchCounts
                            if (watchCounts != null && watchCounts.size > 0) {
                                val watchCount = Collections.max(watchCounts)
                                // A highest watched episode equal to count marks the entry
                                // finished; otherwise the episodes out so far, capped at count,
                                // are added when updateObj is updating and has a positive count.
                                if (watchCount == null || watchCount != count) {
                                    val updateObj = watchInfo.getUpdateObj()
                                    if (updateObj != null && updateObj.isUpdating && updateObj.updatedCount > 0) {
                                        var goTo = updateObj.updatedCount
                                        if (goTo > count) {
                                            goTo = count
                                        }
                                        movieCountStr = "观看至第" + Collections.max(watchCounts) + subType + "(更新到" + goTo + subType + ")"
                                    } else {
                                        movieCountStr = "观看至第" + Collections.max(watchCounts) + subType
                                    }
                                } else {
                                    movieCountStr = "已看完"
                                }
                                holder.mWatchCount.progress = Collections.max(watchCounts)
                            } else {
                                // Entries without a watchCounts list fall back to the single
                                // watchCount value.
                                val watchCount = watchInfo.watchCount
                                if (watchCount == count) {
                                    movieCountStr = "已看完"
                                } else {
                                    movieCountStr = "观看至第" + watchCount + subType
                                }
                                holder.mWatchCount.progress = watchCount
                            }
                        }
                    } else {
                        movieCountStr = "共" + count + subType
                    }
                    holder.mTvCount.text = movieCountStr
                    // The site name comes from the entry's watchSite, or else from the first
                    // season's site; a missing or unknown name hides the icon.
                    var resourceName: String? = ""
                    if (watchInfo != null) {
                        resourceName = watchInfo.getString("watchSite")
                        if ((resourceName == null || resourceName.isEmpty()) && watchInfo.watchSeasons != null && watchInfo.watchSeasons.watchSeasons.size > 0) {
                            resourceName = watchInfo.watchSeasons.watchSeasons[0].watch_site.site
                        }
                    }
                    if (resourceName != null && resourceName.isNotEmpty()) {
                        holder.mApp.visibility = View.VISIBLE
                        when (resourceName) {
                            "乐视" -> holder.mApp.setImageResource(R.mipmap.letv)
                            "优酷" -> holder.mApp.setImageResource(R.mipmap.youku)
                            "土豆" -> holder.mApp.setImageResource(R.mipmap.tudou)
                            "搜狐" -> holder.mApp.setImageResource(R.mipmap.souhuvideo)
                            "PPTV" -> holder.mApp.setImageResource(R.mipmap.pplive_androidphone)
                            "爱奇艺" -> holder.mApp.setImageResource(R.mipmap.iqiyi)
                            "Acfun" -> holder.mApp.setImageResource(R.mipmap.acfun)
                            "哔哩哔哩" -> holder.mApp.setImageResource(R.mipmap.bilibili)
                            "芒果TV" -> holder.mApp.setImageResource(R.mipmap.imgo)
                            "腾讯视频" -> holder.mApp.setImageResource(R.mipmap.tencent_video)
                            else -> holder.mApp.visibility = View.GONE
                        }
                    } else {
                        holder.mApp.visibility = View.GONE
                    }

                    if (movieObj.imagesLUrl != null) {
                        val photoMovie = Uri.parse(movieObj.imagesLUrl)
                        holder.mImg.setImageURI(photoMovie)
                    } else {
                        holder.mImg.setImageURI("http://img3.doubanio.com/f/movie/8dd0c794499fe925ae2ae89ee30cd225750457b4/pics/movie/celebrity-default-medium.png")
                    }
                    // Holders are recycled, so each bind resets the row's offset and click state
                    // before setting the click handler.
                    holder.flWatch.translationX = 0f
                    holder.flClick.isClickable = false
                    holder.llWatch.isClickable = true
                    // Opens details with the entry's movie object and the entry as extras.
                    holder.llWatch.setOnClickListener {
                        val intent = Intent(context, WatchDetailsActivity::class.java)
                        intent.putExtra("movie", watchInfo.movieObject as Parcelable)
                        intent.putExtra("watchContent", watchInfo)
                        activity!!.startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * Views for one watch row, plus two 48dp slide animations built when the holder is created.
     */
    inner class WatchViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var flClick: FrameLayout = v.findViewById(R.id.fl_click)
        var flWatch: FrameLayout = v.findViewById(R.id.fl_watch)
        var llWatch: LinearLayout = v.findViewById(R.id.ll_watch)
        var llWatchShadow: LinearLayout = v.findViewById(R.id.ll_watch_shadow)
        var mTitle: TextView = v.findViewById(R.id.tv_watch_title)
        var mTvCount: TextView = v.findViewById(R.id.tv_watch_count)
        var mImg: SimpleDraweeView = v.findViewById(R.id.iv_watch_img)
        var mApp: ImageView = v.findViewById(R.id.iv_watch_app)
        var mWatchCount: ProgressBar = v.findViewById(R.id.pb_watch_count)

        /**
         * Slides the row 48dp right (slideRightAnimation) or left (slideLeftAnimation) over 600 ms,
         * with no vertical movement.
         */
        var slideRightAnimation: TranslateAnimation = TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, UiUtils.dip2px(activity, 48f).toFloat(), TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f)
        var slideLeftAnimation: TranslateAnimation = TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, -UiUtils.dip2px(activity, 48f).toFloat(), TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f)

        init {
            slideRightAnimation.duration = 600
            slideLeftAnimation.duration = 600
        }
    }

    /**
     * Null until the first non-empty result, which is why the empty branch of initData calls it
     * with a safe call.
     */
    var watchAdapter: HomeWatchAdapter? = null

}
