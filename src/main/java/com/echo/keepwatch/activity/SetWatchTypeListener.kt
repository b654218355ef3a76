/*
 * Closes the details sheet, then, if watch content exists, assigns the chosen watch type and saves
 * it, letting SaveWatchTypeCallback report the result.
 */
package com.echo.keepwatch.activity

import android.view.View

class SetWatchTypeListener(
    val details: WatchDetailsActivity,
    val type: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        details.sheetView!!.dismiss()
        if (details.mWatchContent != null) { //提交数据到云端
            println("提交修改")
            details.mWatchContent!!.watchType = type
            details.mWatchContent!!.saveInBackground(SaveWatchTypeCallback(this))
        }
    }
}
