package com.echo.keepwatch.activity

import android.view.View
import com.echo.keepwatch.R
import com.echo.keepwatch.logic.WatchType
import java.util.Date
import kotlin.jvm.internal.Ref

/**
 * Toggles one entry in the activity's flat watchCounts list, saves it with a fresh last-watched
 * time, then updates the watch status.
 */
class WatchCountsClickListener(
    private val adapter: WatchDetailsActivity.WatchCountsAdapter,
    private val position: Int,
    private val holder: Ref.ObjectRef<*>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        System.out.println("提交修改")
        if (adapter.activity.watchCounts == null) {
            adapter.activity.watchCounts!!.add(position + 1)
            (holder.element as WatchDetailsActivity.ViewHolder2).mEpisode!!.setBackground(adapter.activity.resources.getDrawable(R.drawable.bg_6dp_gray))
            (holder.element as WatchDetailsActivity.ViewHolder2).mEpisode!!.setTextColor(adapter.activity.resources.getColor(R.color.colorText))
        } else {
            // Present means it was checked, so tapping unchecks it and restores the purple
            // unwatched style.
            if (adapter.activity.watchCounts!!.contains((position + 1))) {
                adapter.activity.watchCounts!!.remove((position + 1))
                (holder.element as WatchDetailsActivity.ViewHolder2).mEpisode!!.setBackground(adapter.activity.resources.getDrawable(R.drawable.bg_6dp_purple))
                (holder.element as WatchDetailsActivity.ViewHolder2).mEpisode!!.setTextColor(adapter.activity.resources.getColor(R.color.color_white))
            } else {
                // Absent means unchecked; adding it switches to the gray watched style.
                adapter.activity.watchCounts!!.add((position + 1))
                (holder.element as WatchDetailsActivity.ViewHolder2).mEpisode!!.setBackground(adapter.activity.resources.getDrawable(R.drawable.bg_6dp_gray))
                (holder.element as WatchDetailsActivity.ViewHolder2).mEpisode!!.setTextColor(adapter.activity.resources.getColor(R.color.colorText))
            }
        }
        // The whole list is stored again along with the time of this change, so the saved content
        // always holds the latest state.
        adapter.activity.mWatchContent!!.put("watchCounts", adapter.activity.watchCounts)
        adapter.activity.mWatchContent!!.put("lastWatchedAt", Date(System.currentTimeMillis()))
        adapter.activity.mWatchContent!!.saveInBackground()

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
            // Any other tap only refreshes the displayed watched count.
            adapter.activity.updateTvWdCount()
        }
        adapter.activity.watchCountAdapter!!.notifyDataSetChanged()
    }
}
