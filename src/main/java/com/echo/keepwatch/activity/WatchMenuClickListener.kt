/*
 * Builds and shows the watch details screen's overflow menu each time the menu icon is tapped. A
 * new PopupWindow is inflated and stored on the activity so that the item handlers can dismiss it.
 * Its five entries are shown or hidden by the current watch state. Each entry dismisses the popup
 * before it acts: it changes the watch type, edits the count, picks a site or opens the title's
 * details.
 */
package com.echo.keepwatch.activity

import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.echo.keepwatch.R
import com.echo.keepwatch.logic.WatchType
import com.echo.keepwatch.util.BitmapHelper
import com.echo.navigationbar.utils.UiUtils
import android.content.Intent

class WatchMenuClickListener(private val activity: WatchDetailsActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val contentView = LayoutInflater.from(activity.activity).inflate(R.layout.popup_wd_menu, null)

        activity.popupWindow = PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true)
        val tvPlan = contentView.findViewById<TextView>(R.id.tv_pop_wd_plan)
        val tvEditCount = contentView.findViewById<TextView>(R.id.tv_pop_wd_edit)
        val tvSite = contentView.findViewById<TextView>(R.id.tv_pop_wd_site)
        val tvMovie = contentView.findViewById<TextView>(R.id.tv_pop_wd_movie)
        val tvGiveUp = contentView.findViewById<TextView>(R.id.tv_pop_wd_giveup)
        // Count editing and site choice are hidden when the content is tracked across more than
        // one season.
        if (activity.mWatchContent!!.watchSeasons != null &&  activity.mWatchContent!!.watchSeasons!!.watchSeasons.size > 1) {
            tvEditCount.visibility = View.GONE
            tvSite.visibility = View.GONE
        }
        if (activity.watchType == WatchType.WATCH_PLAN) {
            tvPlan.visibility = View.GONE
        } else {
            tvPlan.visibility = View.VISIBLE
        }
        tvPlan.setOnClickListener {
            activity.popupWindow!!.dismiss()
            activity.setWatchType(WatchType.WATCH_PLAN)
        }
        tvEditCount.setOnClickListener {
            activity.popupWindow!!.dismiss()
            activity.setEditCount()
        }
        tvSite.setOnClickListener {
            activity.popupWindow!!.dismiss()
            activity.showWatchSite()
        }

        tvMovie.setOnClickListener {
            activity.popupWindow!!.dismiss()
            // Only one screenshot is kept in the shared BitmapHelper slot. The old bitmap is
            // recycled before a fresh capture of this screen replaces it.
            if (BitmapHelper.tempBitmap != null) {
                BitmapHelper.tempBitmap?.recycle()
                System.gc()
            }
            BitmapHelper.tempBitmap = UiUtils.getScreenImage(activity.activity)
            val intent = Intent(activity.activity, MovieDetailsActivity::class.java)
            val dbId = activity.movie!!.getString("dbId")
            // dbId is added only when it is non-empty. The movie object, its objectId and isFromWD
            // are always sent, and request code 16 identifies this launch in onActivityResult.
            if (dbId != null && dbId.isNotEmpty())
                intent.putExtra("movieId", dbId)
            intent.putExtra("movie", activity.movie)
            intent.putExtra("objectId", activity.movie!!.objectId)
            intent.putExtra("isFromWD", true)
            activity.startActivityForResult(intent, 16)

        }
        tvGiveUp.setOnClickListener {
            activity.popupWindow!!.dismiss()
            // Tapping give-up on content that is already given up sets DEL instead; otherwise it
            // sets GIVE_UP.
            if (activity.watchType == WatchType.GIVE_UP)
                activity.setWatchType(WatchType.DEL)
            else
                activity.setWatchType(WatchType.GIVE_UP)

        }
        // Setting a background drawable lets outside touches dismiss the focusable popup on older
        // Android versions.
        activity.popupWindow!!.setBackgroundDrawable(BitmapDrawable())
        activity.popupWindow!!.setAnimationStyle(R.style.PopupAnimation)
        activity.popupWindow!!.showAtLocation(activity.ivWDMenu, Gravity.RIGHT or Gravity.TOP, 0, 0)
    }
}
