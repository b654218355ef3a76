/*
 * Confirms a custom play source typed into the sheet's field: whitespace-only input shows a toast
 * and keeps the sheet open, otherwise the text becomes the site image and is saved on the watch
 * content before the sheet closes with a tip.
 */
package com.echo.keepwatch.activity

import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.echo.keepwatch.R
import com.echo.navigationbar.view.UiSheetView
import com.echo.navigationbar.view.UiTipView

class PlaySourceConfirmListener(
	private var details: WatchDetailsActivity, private val editText: EditText, private val sheetView: UiSheetView
) : View.OnClickListener {

	override fun onClick(v: View?) {
		val text = editText.text.toString()
		if (text.trim()
				.isNotEmpty()) {
			details.setWatchSiteImg(text)
			// A negative tab position means the source is stored for the whole entry, not per
			// season.
			if (details.tabPosition < 0) {
				details.mWatchContent!!.put("watchSite", text)
				details.mWatchContent!!.saveInBackground()
			} else {
				val watchSeasons = details.mWatchContent!!.getWatchSeasons()
				val seasons = watchSeasons.watchSeasons
				// An out-of-range tab skips the edit, yet the seasons are still saved.
				if (seasons != null && seasons.size > details.tabPosition) {
					val watchSeason = seasons[details.tabPosition]
					val watchSite = watchSeason.watch_site
					watchSite.site = text
				}
				details.mWatchContent!!.watchSeasons = watchSeasons
				details.mWatchContent!!.saveInBackground()
			}
			sheetView.dismiss()
			UiTipView.makeTip(details.activity, "设置成功", R.mipmap.icon_tip, 0).show(15f)
		} else {
			Toast.makeText(details.activity, "请输入播放源", Toast.LENGTH_SHORT).show()
		}
	}
}
