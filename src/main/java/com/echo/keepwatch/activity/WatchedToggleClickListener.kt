/*
 * Flips the watch content's watched flag locally, then saves it in the background. The flag
 * changes before the save starts, whatever the save's outcome.
 */
package com.echo.keepwatch.activity

import android.view.View

class WatchedToggleClickListener(val activity: WatchDetailsActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.mWatchContent!!.isWatched = !activity.mWatchContent!!.isWatched
        // 保存到服务器，在完成后进行回调
        activity.mWatchContent!!.saveInBackground(WatchedToggleSaveCallback(this))
    }
}
