package com.echo.keepwatch.activity

import android.view.View
import android.widget.TextView

import com.echo.keepwatch.R

/**
 * Toggles day 2 in the shared update-day list and matches the chip style to its state.
 */
class UpdateDayToggleListener(val activity: WatchDetailsActivity, val updateDays: ArrayList<Int>, val tv1: TextView) : View.OnClickListener {
    override fun onClick(p0: View?) {
        if (updateDays.contains(2)) {
            tv1.background = activity.resources.getDrawable(R.drawable.bg_6dp_gray)
            tv1.setTextColor(activity.resources.getColor(R.color.colorText))
            // Removes by value, not by index, because a boxed Int is passed.
            updateDays.remove(2)
        } else {
            tv1.background = activity.resources.getDrawable(R.drawable.bg_6dp_purple)
            tv1.setTextColor(activity.resources.getColor(R.color.color_white))
            updateDays.add(2)
        }
    }
}
