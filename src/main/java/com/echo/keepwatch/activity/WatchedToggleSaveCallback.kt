/*
 * Runs after the details page has saved its WatchContent, reaching the page's views and object
 * through the listener's activity field.
 */
package com.echo.keepwatch.activity

import com.avos.avoscloud.AVException
import com.avos.avoscloud.SaveCallback
import com.echo.keepwatch.R

/**
 * Shows the saved watched flag on the details page; a failed save puts the flag back.
 */
class WatchedToggleSaveCallback(private val listener: WatchedToggleClickListener) : SaveCallback() {
    /**
     * The flag was flipped before the save, so on failure inverting it again restores the stored
     * value and leaves the icon untouched. Both success branches use the same tint; only the image
     * differs.
     */
    override fun done(e: AVException?) {
        if (e == null) {
            if (listener.activity.mWatchContent!!.isWatched) {
                listener.activity.ivWDWatched!!.setImageResource(R.mipmap.icon_wd_looked_true)
                listener.activity.ivWDWatched!!.setColorFilter(listener.activity.resources.getColor(R.color.colorPrimary))
            } else {
                listener.activity.ivWDWatched!!.setImageResource(R.mipmap.icon_wd_looked_false)
                listener.activity.ivWDWatched!!.setColorFilter(listener.activity.resources.getColor(R.color.colorPrimary))
            }
        } else {
            listener.activity.mWatchContent!!.isWatched = !listener.activity.mWatchContent!!.isWatched
        }
    }
}
