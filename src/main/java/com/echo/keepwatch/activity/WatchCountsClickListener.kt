/*
 * Toggles one episode's watched mark in the activity's flat watchCounts list when its cell is
 * tapped. The cell is recoloured at once. The list and a lastWatchedAt timestamp are then written
 * to mWatchContent and saved in the background. Last, the activity's watch type or watched-count
 * label is updated and the adapter redraws every cell.
 */
package com.echo.keepwatch.activity

import android.view.View
import com.echo.keepwatch.R
import com.echo.keepwatch.logic.WatchType
import java.util.Date

class WatchCountsClickListener(
    private val activity: WatchDetailsActivity,
    private val position: Int,
    private val holder: WatchDetailsActivity.EpisodeViewHolder
) : View.OnClickListener {
    override fun onClick(v: View?) {
        System.out.println("提交修改")
        if (activity.watchCounts == null) {
            activity.watchCounts!!.add(position + 1)
            holder.getMEpisode()!!.setBackground(activity.resources.getDrawable(R.drawable.bg_6dp_gray))
            holder.getMEpisode()!!.setTextColor(activity.resources.getColor(R.color.colorText))
        } else {
            // Entries are 1-based episode numbers, so position 0 is episode 1. A number already
            // present is unchecked, and its cell goes back to purple with white text.
            if (activity.watchCounts!!.contains((position + 1))) {
                activity.watchCounts!!.remove((position + 1))
                holder.getMEpisode()!!.setBackground(activity.resources.getDrawable(R.drawable.bg_6dp_purple))
                holder.getMEpisode()!!.setTextColor(activity.resources.getColor(R.color.color_white))
            } else {
                activity.watchCounts!!.add((position + 1))
                holder.getMEpisode()!!.setBackground(activity.resources.getDrawable(R.drawable.bg_6dp_gray))
                holder.getMEpisode()!!.setTextColor(activity.resources.getColor(R.color.colorText))
            }
        }
        activity.mWatchContent!!.put("watchCounts", activity.watchCounts)
        activity.mWatchContent!!.put("lastWatchedAt", Date(System.currentTimeMillis()))
        activity.mWatchContent!!.saveInBackground()

        val isMovie = activity.movie!!.getString("subType") != null && activity.movie!!.getString("subType") == "movie"
        val count: Int? = activity.mCount
        // Movies and shows without an episode count are watched as soon as the tapped entry is checked
        if (isMovie || (count != null && count == 0)) {
            if (activity.watchCounts?.contains((position + 1)) == true) {
                activity.setWatchType(WatchType.WATCHED)
            }
        } else if ((position + 1) == count!! && activity.watchCounts!!.contains((position + 1))) {
            activity.setWatchType(WatchType.WATCHED)
        } else {
            activity.updateTvWdCount()
        }
        activity.watchCountAdapter!!.notifyDataSetChanged()
    }
}
