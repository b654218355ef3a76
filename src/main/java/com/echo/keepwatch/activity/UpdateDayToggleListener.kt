/*
 * Toggles day value 2 in the caller's `updateDays` list and restyles the label to match: purple
 * with white text when added, gray when removed.
 */
package com.echo.keepwatch.activity

import android.view.View
import android.widget.TextView

import com.echo.keepwatch.R

class UpdateDayToggleListener(val activity: WatchDetailsActivity, val updateDays: ArrayList<Int>, val tvMonday: TextView) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (updateDays.contains(2)) {
            tvMonday.background = activity.resources.getDrawable(R.drawable.bg_6dp_gray)
            tvMonday.setTextColor(activity.resources.getColor(R.color.colorText))
            // On `ArrayList<Int>`, Kotlin's `remove(2)` removes the value 2, not the element at
            // index 2.
            updateDays.remove(2)
        } else {
            tvMonday.background = activity.resources.getDrawable(R.drawable.bg_6dp_purple)
            tvMonday.setTextColor(activity.resources.getColor(R.color.color_white))
            updateDays.add(2)
        }
    }
}
