/*
 * Binds a collection of watch entries to home-screen list rows. The card shows a title, a cover
 * image, an optional site icon and a progress bar. For watchType WATCHING, the progress text comes
 * from per-season lists, a list of watched episode numbers, or a single counter, in that order of
 * preference. For any other type it shows only the total. Tapping a card opens the movie details
 * screen for WATCHED entries and the watch details screen for all others.
 */
package com.echo.keepwatch.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Parcelable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.avos.avoscloud.AVException
import com.avos.avoscloud.SaveCallback
import com.echo.keepwatch.R
import com.echo.keepwatch.activity.MovieDetailsActivity
import com.echo.keepwatch.activity.WatchDetailsActivity
import com.echo.keepwatch.logic.WatchType
import com.echo.keepwatch.`object`.WatchContentObj
import com.echo.keepwatch.view.ShadowDrawable
import com.echo.navigationbar.utils.UiUtils
import com.facebook.drawee.view.SimpleDraweeView

import java.util.Collections

class HomeWatchAdapter(var context: Context, var watchList: Collection<WatchContentObj>, var watchType: Int, isEdit: Boolean) : RecyclerView.Adapter<HomeWatchAdapter.ViewHolder>() {

    /**
     * Inflates with attachToRoot false, so the RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.item_watch_home, parent, false)
        return ViewHolder(view)
    }

    /**
     * Reports the size of watchList, or 0 if it is null.
     */
    override fun getItemCount(): Int {
        return if (watchList != null) watchList!!.size else 0
    }


    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var mMovieView: FrameLayout = v.findViewById(R.id.fl_watch)
        var llWatchShadow: LinearLayout = v.findViewById(R.id.ll_watch_shadow)
        var mTitle: TextView = v.findViewById(R.id.tv_watch_title)
        var mLlCount: LinearLayout = v.findViewById(R.id.ll_watch_count)
        var mTvCount: TextView = v.findViewById(R.id.tv_watch_count)
        var mImg: SimpleDraweeView = v.findViewById(R.id.iv_watch_img)
        var mApp: ImageView = v.findViewById(R.id.iv_watch_app)
        var mWatchCount: ProgressBar = v.findViewById(R.id.pb_watch_count)
    }


    /**
     * Marks episodes 1 through watchCount as watched, clears the single counter and saves in the
     * background. For example, watchCount 3 gives the list [1, 2, 3], while 0 gives an empty list
     * because 1..0 is empty. If the save fails, the method calls itself again with the same
     * arguments, so saving repeats until one attempt succeeds.
     */
    private fun updateWatchCount(watchInfo: WatchContentObj, watchCount: Int) {
        val watchCountList = ArrayList<Int>()
        for (i in 1..watchCount) {
            watchCountList.add(i)
        }
        watchInfo.setWatchCount(0)
        watchInfo.setWatchCounts(watchCountList)
        watchInfo.saveInBackground(object : SaveCallback() {
            override fun done(e: AVException?) {
                if (e != null) {
                    updateWatchCount(watchInfo, watchCount)
                }
            }
        })
    }


    /**
     * Rows whose entry has no movie are left exactly as the recycled view last showed them, since
     * nothing below runs.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // elementAt takes the position-th element in iteration order. watchList is a Collection,
        // so row order follows that collection's iteration order.
        if (watchList != null && watchList!!.size > position) {
            val watchInfo = watchList!!.elementAt(position)
            val movie = watchInfo.getMovie()

            if (movie != null) {
                // Books get one episode-count suffix and every other subtype gets another; the
                // suffix is used in every progress text below.
                val unit = if (movie.subType == "book") "话" else "集"

                // Gives the card a white background with 6dp corners, a translucent black 8dp
                // shadow and a 1dp vertical offset. Dimensions are converted from dp to pixels for
                // the current screen.
                ShadowDrawable.setShadowDrawable(holder.llWatchShadow, Color.parseColor("#FFFFFF"), UiUtils.dip2px(context!!, 6.0f), Color.parseColor("#1A000000"), UiUtils.dip2px(context!!, 8.0f), 0, UiUtils.dip2px(context!!, 1f))

                holder.mTitle!!.text = movie.getString("title")
                val count = watchInfo.count
                // The bar's maximum is the total episode count, so every progress value set below
                // is read against that total.
                holder.mWatchCount.max = count
                if (watchType == WatchType.WATCHING) {
                    var watchCountStr: String
                    // Without season data (none stored, or an empty list) the entry is tracked
                    // either by a list of watched episodes or by a single counter.
                    if (watchInfo.watchSeasons == null || watchInfo.watchSeasons.watchSeasons.isNullOrEmpty()) {
                        //不可支持多季
                        val watchCountList = watchInfo.watchCounts
                        // Uses the highest watched episode number, not the list length, so gaps in
                        // the list do not lower the shown progress.
                        if (watchCountList != null && watchCountList.size > 0) {
                            val watchCountMax = Collections.max(watchCountList)
                            // Only an exact match with the total counts as finished. For example,
                            // with a total of 12 and a highest watched episode of 5, the text
                            // shows episode 5.
                            if (watchCountMax == null || watchCountMax != count) {
                                val movieUpdateSet = watchInfo.updateObj
                                // The update note appears only while the entry's update object
                                // reports updating with a positive updated count.
                                if (movieUpdateSet != null && movieUpdateSet.isUpdating == true && movieUpdateSet.updatedCount > 0) {
                                    var updatedCount = movieUpdateSet.updatedCount
                                    // Caps the announced update at the total. For example,
                                    // updatedCount 15 with count 12 shows 12.
                                    if (updatedCount > count) {
                                        updatedCount = count
                                    }
                                    holder.mTvCount!!.text = "观看至第" + Collections.max(watchCountList) + unit + "(更新到" + updatedCount + unit + ")"
                                } else {
                                    holder.mTvCount!!.text = "观看至第" + Collections.max(watchCountList) + unit
                                }


                            } else {
                                holder.mTvCount!!.text = "已看完"
                            }
                            holder.mWatchCount.progress = Collections.max(watchCountList)

                        } else {
                            // Fallback when no episode list exists; the single counter is compared
                            // against the total in the same way.
                            val watchCountSingle = watchInfo.watchCount
                            if (watchCountSingle == count) {
                                holder.mTvCount!!.text = "已看完"
                            } else {
                                holder.mTvCount!!.text = "观看至第" + watchCountSingle + unit
                            }
                            holder.mWatchCount.progress = watchCountSingle

                        }
                    } else {
                        //支持多季
                        val arrSeason = watchInfo.watchSeasons.watchSeasons
                        // With several seasons, the scan runs from the last season backward and
                        // reports the latest season that has any watched episodes, labelled with
                        // its season number. If no season has any, the text is empty and the
                        // progress bar is not changed in this bind.
                        watchCountStr =
                                if (arrSeason.size > 1) {
                                    var watchCountStr = ""
                                    for (i in arrSeason.size - 1 downTo 0) {
                                        val seasonObj = arrSeason[i]
                                        if (seasonObj.watch_count != null && seasonObj.watch_count.size > 0) {
                                            watchCountStr = "观看至第" + seasonObj.season + "季" + Collections.max(seasonObj.watch_count) + unit
                                            holder.mWatchCount.progress = Collections.max(seasonObj.watch_count)
                                            break
                                        }
                                    }
                                    watchCountStr
                                } else {
                                    // A single season is shown without a season label.
                                    val seasonObj = arrSeason[0]
                                    if (seasonObj.watch_count != null && seasonObj.watch_count.size > 0) {
                                        watchCountStr = "观看至第" + Collections.max(seasonObj.watch_count) + unit
                                        holder.mWatchCount.progress = Collections.max(seasonObj.watch_count)
                                        watchCountStr

                                    } else {
                                        ""
                                    }

                                }
                        // The "updated to" note is added only for movies with a positive tmdbId
                        // that are still updating and have a non-empty next air date. The last and
                        // next air seasons must also be equal, so the last aired episode belongs
                        // to the season still airing.
                        if (movie.tmdbId > 0 && movie.isUpdating && movie.getNextAirDate() != null && movie.getNextAirDate().length > 0) {
                            if (movie.getLastAirSeason() == movie.getNextAirSeason()) {
                                watchCountStr += "(更新到" + movie.getLastAirEpisode() + unit + ")"

                            }
                        }

                        holder.mTvCount!!.text = watchCountStr
                    }

                } else {
                    // Types other than WATCHING show only the total episode count.
                    holder.mTvCount!!.text = "共" + count + unit
                }

                val site = watchInfo.getString("watchSite")
                if (site != null && site.length > 0) {
                    holder.mApp!!.visibility = View.VISIBLE
                    // Site names are matched exactly; any unlisted name hides the icon, just as an
                    // empty or missing site does.
                    when (site) {
                        "乐视" -> holder.mApp!!.setImageResource(R.mipmap.letv)
                        "优酷" -> holder.mApp!!.setImageResource(R.mipmap.youku)
                        "土豆" -> holder.mApp!!.setImageResource(R.mipmap.tudou)
                        "搜狐" -> holder.mApp!!.setImageResource(R.mipmap.souhuvideo)
                        "PPTV" -> holder.mApp!!.setImageResource(R.mipmap.pplive_androidphone)
                        "爱奇艺" -> holder.mApp!!.setImageResource(R.mipmap.iqiyi)
                        "Acfun" -> holder.mApp!!.setImageResource(R.mipmap.acfun)
                        "哔哩哔哩" -> holder.mApp!!.setImageResource(R.mipmap.bilibili)
                        "芒果TV" -> holder.mApp!!.setImageResource(R.mipmap.imgo)
                        "腾讯视频" -> holder.mApp!!.setImageResource(R.mipmap.tencent_video)
                        else -> holder.mApp!!.visibility = View.GONE
                    }
                } else {
                    holder.mApp!!.visibility = View.GONE
                }

                // Without a cover URL, a fixed default image is loaded instead.
                if (movie.imagesLUrl != null) {
                    holder.mImg!!.setImageURI(Uri.parse(movie.imagesLUrl))
                } else {
                    holder.mImg!!.setImageURI("http://img3.doubanio.com/f/movie/8dd0c794499fe925ae2ae89ee30cd225750457b4/pics/movie/celebrity-default-medium.png")
                }
                // A new listener is set on every bind and captures this bind's watchInfo, so a
                // recycled row always opens the entry it currently shows.
                holder.mMovieView!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (watchType == WatchType.WATCHED) {
                            val intent = Intent(context, MovieDetailsActivity::class.java)
                            val movie = watchInfo.getMovie()
                            intent.putExtra("movieId", movie.dbId)
                            intent.putExtra("isFromWD", false)
                            context!!.startActivity(intent)
                        } else {
                            val intent = Intent(context, WatchDetailsActivity::class.java)
                            // Both the movie object and the watch entry are cast to Parcelable to
                            // be passed as extras, so both must implement it or the cast throws.
                            intent.putExtra("movie", watchInfo.getMovieObject() as Parcelable)
                            intent.putExtra("watchContent", watchInfo as Parcelable)
                            context!!.startActivity(intent)
                        }
                    }
                })
            }


        }

    }
}
