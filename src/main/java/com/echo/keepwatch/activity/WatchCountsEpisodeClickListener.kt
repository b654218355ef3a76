/*
 * Toggles one episode's watched mark inside a single season's list, for content tracked per
 * season. The given watchCount list is changed in place. The whole watchSeasons model is then set
 * on mWatchContent and saved in the background. After that the watch type or count label is
 * updated and the adapter redrawn.
 */
package com.echo.keepwatch.activity

import android.view.View
import com.echo.keepwatch.R
import com.echo.keepwatch.logic.WatchType
import com.echo.keepwatch.model.WatchSeasonsModel

class WatchCountsEpisodeClickListener(
    private val activity: WatchDetailsActivity,
    private val watchCount: MutableList<Int>,
    private val position: Int,
    private val holder: WatchDetailsActivity.EpisodeViewHolder,
    private val watchSeasons: WatchSeasonsModel
) : View.OnClickListener {
    override fun onClick(v: View?) {
        System.out.println("提交修改--")
        // watchCount is a MutableList<Int>, so remove deletes this episode number by value, not
        // the element at that index.
        if (watchCount.contains((position + 1))) {
            watchCount.remove((position + 1))
            holder.getMEpisode()!!.background =
                activity.resources.getDrawable(R.drawable.bg_6dp_purple)
            holder.getMEpisode()!!.setTextColor(activity.resources.getColor(R.color.color_white))
        } else {
            watchCount.add((position + 1))
            holder.getMEpisode()!!.background =
                activity.resources.getDrawable(R.drawable.bg_6dp_gray)
            holder.getMEpisode()!!.setTextColor(activity.resources.getColor(R.color.colorText))
        }
        val watchContent = activity.mWatchContent
        watchContent!!.setWatchSeasons(watchSeasons)
        watchContent!!.saveInBackground()

        val isMovie = activity.movie!!.getString("subType") != null && activity.movie!!.getString("subType") == "movie"
        val count: Int? = activity.mCount
        // Movies and shows without an episode count are watched as soon as the tapped entry is checked
        if (isMovie || (count != null && count == 0)) {
            if (watchCount.contains((position + 1))) {
                activity.setWatchType(WatchType.WATCHED)
            }
        } else if ((position + 1) == count!! && watchCount.contains((position + 1))) {
            activity.setWatchType(WatchType.WATCHED)
        } else {
            activity.updateTvWdCount()
        }
        activity.watchCountAdapter!!.notifyDataSetChanged()
    }
}
