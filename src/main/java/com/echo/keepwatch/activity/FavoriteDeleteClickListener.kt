package com.echo.keepwatch.activity

import android.view.View
import com.avos.avoscloud.AVObject
import kotlin.jvm.internal.Ref

/**
 * Deletes one entry from a favorite folder after the user confirms in a sheet, and keeps the
 * folder's stored item count in step.
 */
class FavoriteDeleteClickListener(
    private val adapter: WatchDetailsActivity.FavoriteAdapter,
    private val mObj: Ref.ObjectRef<*>,
    private val fObj: Ref.ObjectRef<*>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.activity.showSheetView("取消收藏", "确定要从此收藏夹删除吗？", "取消", null, "确定",
            object : View.OnClickListener {
                // Runs only on confirm; the background delete and save are not awaited, so the
                // list reload can still see the old entry.
                override fun onClick(v: View?) {
                    (mObj.element as AVObject).deleteInBackground()
                    (fObj.element as AVObject).increment("contentSize", -1)
                    (fObj.element as AVObject).saveInBackground()
                    adapter.activity.getFavorite()
                    adapter.activity.uiSheetView.dismiss()
                }
            })
    }
}
