package com.echo.keepwatch.activity

import android.view.View
import android.widget.TextView

import com.echo.keepwatch.R

import kotlin.jvm.internal.Ref

/**
 * Toggles day 2 in the shared update-day list and matches the chip style to its state.
 */
class UpdateDayToggleListener(val activity: WatchDetailsActivity, val updateDays: Ref.ObjectRef<ArrayList<Int>>, val tv1: Ref.ObjectRef<TextView>) : View.OnClickListener {
    override fun onClick(p0: View?) {
        if (updateDays.element.contains(2)) {
            tv1.element.background = activity.resources.getDrawable(R.drawable.bg_6dp_gray)
            tv1.element.setTextColor(activity.resources.getColor(R.color.colorText))
            // Removes by value, not by index, because a boxed Int is passed.
            updateDays.element.remove(2)
        } else {
            tv1.element.background = activity.resources.getDrawable(R.drawable.bg_6dp_purple)
            tv1.element.setTextColor(activity.resources.getColor(R.color.color_white))
            updateDays.element.add(2)
        }
    }
}
