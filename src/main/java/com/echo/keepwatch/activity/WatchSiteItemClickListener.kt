/*
 * Handles a pick from the play-source list. The last entry opens a text-input sheet whose confirm
 * button goes to PlaySourceConfirmListener; any other entry is applied at once, updating the site
 * image and saving the source on the watch content, either for the whole entry or for the season
 * of the current tab.
 */
package com.echo.keepwatch.activity

import android.widget.EditText
import com.echo.navigationbar.view.UiListSheetView
import com.echo.navigationbar.view.UiSheetView

class WatchSiteItemClickListener(
    private val details: WatchDetailsActivity,
    private val uiListSheetView: UiListSheetView,
    private val data: ArrayList<String>
) : UiListSheetView.OnItemClickListener<String> {
    override fun onClick(t: String, position: Int) {
        uiListSheetView.dismiss()
        // The last index is reserved for the custom option, so its label is never stored as a
        // source.
        if (position == data.size - 1) { //自定义播放源
            val sheetView = UiSheetView(details.activity, 0)
            sheetView.setTitle("播放源")
            val editText = EditText(details.activity)
            sheetView.setView(editText)
            sheetView.setNegativeButton("取消", null)
            sheetView.setPositiveButton(
                "确定",
                PlaySourceConfirmListener(details, editText, sheetView)
            )
            sheetView.setCancelable(true)
            sheetView.show(15f)
        } else { //使用播放源
            details.setWatchSiteImg(data[position])
            if (details.tabPosition < 0) { //直接设置播放源
                details.mWatchContent!!.put("watchSite", data[position])
                details.mWatchContent!!.saveInBackground()
            } else { //分集设置播放源
                val watchSeasons = details.mWatchContent!!.watchSeasons
                val seasonList = watchSeasons.watchSeasons
                // A season list that is null or no longer than the tab index leaves the sites
                // untouched, though the seasons are still written back and saved.
                if (seasonList != null && seasonList.size > details.tabPosition) {
                    val watchSeason = seasonList[details.tabPosition]
                    val watchSite = watchSeason.watch_site
                    watchSite.site = data[position]
                }
                details.mWatchContent!!.watchSeasons = watchSeasons
                details.mWatchContent!!.saveInBackground()
            }
        }
    }
}
