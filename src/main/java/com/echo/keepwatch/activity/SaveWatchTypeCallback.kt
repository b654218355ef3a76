/*
 * Reacts to the save started by SetWatchTypeListener. On success it saves the movie as well,
 * copies the new type onto the details screen and calls initOperation; give-up, plan and delete
 * types then leave the screen through back navigation, while other types show a success tip. On
 * failure, a delete gets its own error tip and every other type a generic update-failed tip.
 */
package com.echo.keepwatch.activity

import com.avos.avoscloud.AVException
import com.avos.avoscloud.SaveCallback
import com.echo.keepwatch.R
import com.echo.keepwatch.logic.WatchType
import com.echo.navigationbar.view.UiTipView

class SaveWatchTypeCallback(private val listener: SetWatchTypeListener) : SaveCallback() {
    override fun done(e: AVException?) {
        if (e == null) {
            listener.details.movie!!.saveInBackground()
            listener.details.watchType = listener.type
            listener.details.initOperation()
            if (listener.type == WatchType.GIVE_UP || listener.type == WatchType.WATCH_PLAN || listener.type == WatchType.DEL) {
                listener.details.onBackPressed()
            } else {
                UiTipView.makeTip(listener.details.activity, "更新成功", R.mipmap.icon_tip, 0).show(15f)
            }
        } else {
            if (listener.type == WatchType.DEL) {
                UiTipView.makeTip(listener.details.activity, "删除失败，请重试", R.mipmap.icon_tip, 0).show(15f)
            } else {
                UiTipView.makeTip(listener.details.activity, "更新失败，请重试", R.mipmap.icon_tip, 0).show(15f)
            }
        }
    }
}
