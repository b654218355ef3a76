/*
 * Shows a collection of watch entries as clickable cards in an AdapterView and opens a details
 * screen when a card is tapped. getCount reports the collection size. getView then reuses a
 * recycled row through its ViewHolder tag, or inflates a new one, and binds the entry at that
 * position. The click target depends on watchType, which is fixed for the adapter's lifetime.
 */
package com.echo.keepwatch.adapter

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.echo.keepwatch.R
import com.echo.keepwatch.activity.MovieDetailsActivity
import com.echo.keepwatch.activity.WatchDetailsActivity
import com.echo.keepwatch.logic.WatchType
import com.echo.keepwatch.`object`.MovieObj
import com.echo.keepwatch.`object`.WatchContentObj
import com.echo.keepwatch.util.MovieHelper
import com.facebook.drawee.view.SimpleDraweeView

class WatchListAdapter(var context: Context, var movieList: Collection<WatchContentObj>, var watchType: Int) : BaseAdapter() {
    /**
     * The position itself stands in for the item, and every row reports id 0, so callers must read
     * entries from movieList directly.
     */
    override fun getItem(position: Int) = position
    override fun getItemId(position: Int) = 0L

    override fun getCount(): Int{
        movieList?.let { return it.size }
        return 0
    }

    /**
     * Rows are bound by position with elementAt, which walks the collection when it is not a List.
     * If position is past the end, the view is returned without being bound.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        val view: View
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_watch, null, true)
            holder = ViewHolder()
            holder.mMovieView = view.findViewById(R.id.cv_watch_view)
            holder.mTitle = view.findViewById(R.id.tv_watch_title)
            holder.mDirecter = view.findViewById(R.id.tv_watch_directer)
            holder.mActors = view.findViewById(R.id.tv_watch_actors)
            holder.mImg = view.findViewById(R.id.iv_watch_img)
            view.tag = holder
        } else {
            view = convertView
            // A recycled view keeps its earlier text, image and click listener until the row
            // sets them again, also when its movie is null.
            holder = view.tag as ViewHolder
        }

        if (movieList != null && movieList!!.size > position) {
            val watchInfo = movieList!!.elementAt(position)
            val movieObj = watchInfo.movie
            if (movieObj != null) {
                // A null title leaves the previous text in place on a recycled row.
                if (movieObj.getString("title") != null) holder.mTitle!!.setText(movieObj.getString("title"))

                val directors = MovieHelper.getDirectorsFromMovieObj(movieObj)
                // Directors with a job count only if the job contains "Director", while ones with
                // a null job count whenever they have a name. For example, A as "Director", B as
                // "Writer" and C with no job give the label plus "A，C，", trimmed to "A，C". If none
                // qualify, the trim removes the label's own colon instead.
                if (directors != null && directors.size > 0) {
                    var str = "导演："
                    for(director in directors){
                        if(director.job != null){
                            if(director.job.contains("Director") && director.name != null){ str += director.name + "，" }
                        }else {
                            director.name?.let { str += director.name + "，" }
                        }
                    }
                    // drop the trailing separator
                    val end = str.length -1
                    str = str.substring(0, end)
                    holder.mDirecter!!.setText(str)
                } else holder.mDirecter!!.setText("导演")

                val casts = MovieHelper.getCastsFromMovieObj(movieObj)
                if (casts != null && casts.size > 0) {
                    var str = "演员："
                    for(cast in casts){
                        // Unnamed cast members are skipped. The same trailing-separator trim
                        // applies, so an all-unnamed cast ends up as the label without its colon.
                        cast.name?.let { str += cast.name + "，" }
                    }
                    val end = str.length -1
                    str = str.substring(0, end)
                    holder.mActors!!.setText(str)
                } else holder.mActors!!.setText("演员")

                // Without a large image URL, the row falls back to a fixed default picture.
                if (movieObj.imagesLUrl != null) {
                    holder.mImg!!.setImageURI(Uri.parse(movieObj.imagesLUrl))
                } else holder.mImg!!.setImageURI("http://img3.doubanio.com/f/movie/8dd0c794499fe925ae2ae89ee30cd225750457b4/pics/movie/celebrity-default-medium.png")

                // The listener is replaced on every bind, so a recycled card never opens the entry
                // it showed before.
                holder.mMovieView!!.setOnClickListener({
                    if(watchType == WatchType.WATCHED){
                        val intent = Intent(context, MovieDetailsActivity::class.java)
                        intent.putExtra("movie", movieObj)
                        intent.putExtra("movieId", watchInfo.movie!!.dbId)
                        intent.putExtra("objectId", movieObj.objectId)
                        intent.putExtra("isFromWD", false)
                        context!!.startActivity(intent)
                    }else {
                        val intent = Intent(context, WatchDetailsActivity::class.java)
                        intent.putExtra("movie", watchInfo.movieObject)
                        intent.putExtra("objectId", movieObj.objectId)
                        intent.putExtra("watchContent", watchInfo)
                        // On API 21 and up, the poster image is shared into the next screen under
                        // the name "shareTransition". This cast requires context to be an
                        // Activity.
                        if (Build.VERSION.SDK_INT >= 21) {
                            context!!.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(context as Activity, holder.mImg, "shareTransition").toBundle())
                        } else {
                            context!!.startActivity(intent)
                        }
                    }
                })
            }else {
                // Every field is reset and the click listener removed, so a recycled row shows
                // nothing from its earlier entry.
                holder.mTitle!!.setText("未知数据")
                holder.mDirecter!!.setText("导演")
                holder.mActors!!.setText("演员")
                holder.mImg!!.setImageURI("http://img3.doubanio.com/f/movie/8dd0c794499fe925ae2ae89ee30cd225750457b4/pics/movie/celebrity-default-medium.png")
                holder.mMovieView!!.setOnClickListener(null)
            }
        }
        return view
    }

    /**
     * Holds the row's child views, found once at inflation and stored as the view tag.
     */
    inner class ViewHolder {
        var mTitle: TextView? = null
        var mDirecter: TextView? = null
        var mActors: TextView? = null
        var mImg: SimpleDraweeView? = null
        var mMovieView: CardView? = null
    }
}
