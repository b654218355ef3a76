package com.echo.keepwatch.activity

import android.view.View
import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVObject
import com.avos.avoscloud.DeleteCallback
import com.avos.avoscloud.SaveCallback

/**
 * Deletes one entry from a favorite folder after the user confirms in a sheet, and keeps the
 * folder's stored item count in step.
 */
class FavoriteDeleteClickListener(
    private val activity: WatchDetailsActivity,
    private val favoriteContent: AVObject?,
    private val favorite: AVObject?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.showSheetView("取消收藏", "确定要从此收藏夹删除吗？", "取消", null, "确定",
            object : View.OnClickListener {
                // Runs only on confirm; the list is loaded again once the delete and then the
                // count save are done, so it shows neither the old entry nor the old count.
                override fun onClick(v: View?) {
                    favoriteContent!!.deleteInBackground(object : DeleteCallback() {
                        override fun done(e: AVException?) {
                            favorite!!.increment("contentSize", -1)
                            favorite!!.saveInBackground(object : SaveCallback() {
                                override fun done(e: AVException?) {
                                    activity.getFavorite()
                                }
                            })
                        }
                    })
                    activity.uiSheetView.dismiss()
                }
            })
    }
}
