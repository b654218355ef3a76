/*
 * Keeps the sheet's layout in step with the status radio group. Checking `arb_update` shows the
 * settings block and puts the time wheel into `llTime`; checking `arb_over` hides the block and
 * empties `llTime`.
 */
package com.echo.keepwatch.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup

import com.echo.keepwatch.R
import com.wx.wheelview.widget.WheelView

/**
 * Shows the update settings and time wheel only while "updating" is checked.
 */
class UpdateStatusCheckedListener(
        var llUpdateSetting: LinearLayout,
        var llTime: LinearLayout,
        var wvTime: WheelView<String>
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        if (checkedId == R.id.arb_update) {
            llUpdateSetting.visibility = View.VISIBLE
            // Removing all children first means the wheel is never added while it already has this
            // parent, which `addView` would reject with an exception.
            llTime.removeAllViews()
            llTime.addView(wvTime)
        }
        // Ids other than these two leave the layout unchanged.
        if (checkedId == R.id.arb_over) {
            llUpdateSetting.visibility = View.GONE
            llTime.removeAllViews()
        }
    }

}
