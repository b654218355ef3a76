package com.echo.keepwatch.activity

import android.view.View
import com.avos.avoscloud.AVObject

/**
 * Deletes one entry from a favorite folder after the user confirms in a sheet, and keeps the
 * folder's stored item count in step.
 */
class FavoriteDeleteClickListener(
    private val activity: WatchDetailsActivity,
    private val mObj: AVObject?,
    private val fObj: AVObject?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.showSheetView("取消收藏", "确定要从此收藏夹删除吗？", "取消", null, "确定",
            object : View.OnClickListener {
                // Runs only on confirm; the background delete and save are not awaited, so the
                // list reload can still see the old entry.
                override fun onClick(v: View?) {
                    mObj!!.deleteInBackground()
                    fObj!!.increment("contentSize", -1)
                    fObj!!.saveInBackground()
                    activity.getFavorite()
                    activity.uiSheetView.dismiss()
                }
            })
    }
}
