package com.echo.keepwatch.activity

import android.view.View
import com.echo.keepwatch.R
import com.echo.keepwatch.logic.WatchType
import com.echo.keepwatch.model.WatchSeasonsModel
import kotlin.jvm.internal.Ref

/**
 * Toggles one episode's checked state inside the season structure, saves it, then updates the
 * watch status.
 */
class WatchCountsEpisodeClickListener(
    private val adapter: WatchDetailsActivity.WatchCountsAdapter,
    private val watchCount: Ref.ObjectRef<*>,
    private val position: Int,
    private val holder: Ref.ObjectRef<*>,
    private val watchSeasons: Ref.ObjectRef<*>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        System.out.println("提交修改--")
        // Episode numbers are one-based, so the list stores position + 1.
        if ((watchCount.element as MutableList<Int>).contains((position + 1))) {
            (watchCount.element as MutableList<Int>).remove((position + 1))
            (holder.element as WatchDetailsActivity.ViewHolder2).mEpisode!!.background =
                adapter.activity.resources.getDrawable(R.drawable.bg_6dp_purple)
            (holder.element as WatchDetailsActivity.ViewHolder2).mEpisode!!.setTextColor(adapter.activity.resources.getColor(R.color.color_white))
        } else {
            (watchCount.element as MutableList<Int>).add((position + 1))
            (holder.element as WatchDetailsActivity.ViewHolder2).mEpisode!!.background =
                adapter.activity.resources.getDrawable(R.drawable.bg_6dp_gray)
            (holder.element as WatchDetailsActivity.ViewHolder2).mEpisode!!.setTextColor(adapter.activity.resources.getColor(R.color.colorText))
        }
        val watchContent = adapter.activity.mWatchContent
        // The season model is written back whole before saving, so the toggle above reaches the
        // stored content.
        watchContent!!.setWatchSeasons(watchSeasons.element as WatchSeasonsModel)
        watchContent!!.saveInBackground()

        // A null subType counts as not a movie.
        val isMovie = adapter.activity.movie!!.getString("subType") != null && adapter.activity.movie!!.getString("subType") == "movie"
        val count: Int? = adapter.activity.mCount
        // Movies and shows without an episode count are watched as soon as the tapped entry is checked
        if (isMovie || (count != null && count == 0)) {
            if (adapter.activity.watchCounts?.contains((position + 1)) == true) {
                adapter.activity.setWatchType(WatchType.WATCHED)
            }
        } else if ((position + 1) == count!!) {
            adapter.activity.setWatchType(WatchType.WATCHED)
        } else {
            adapter.activity.updateTvWdCount()
        }
        // Redraws every item so checked styles match the list.
        adapter.activity.watchCountAdapter!!.notifyDataSetChanged()
    }
}
