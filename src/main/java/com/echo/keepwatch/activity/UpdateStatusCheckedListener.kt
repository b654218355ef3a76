package com.echo.keepwatch.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup

import com.echo.keepwatch.R
import com.wx.wheelview.widget.WheelView

import kotlin.jvm.internal.Ref

/**
 * Shows the update settings and time wheel only while "updating" is checked. The Ref holders let
 * the views be shared with other listeners.
 */
class UpdateStatusCheckedListener(
        var llUpdateSetting: Ref.ObjectRef<LinearLayout>,
        var llTime: Ref.ObjectRef<LinearLayout>,
        var wvTime: Ref.ObjectRef<WheelView<String>>
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        if (checkedId == R.id.arb_update) {
            llUpdateSetting.element.visibility = View.VISIBLE
            // Clears first so adding the same wheel twice can't fail because it already has a
            // parent.
            llTime.element.removeAllViews()
            llTime.element.addView(wvTime.element)
        }
        if (checkedId == R.id.arb_over) {
            llUpdateSetting.element.visibility = View.GONE
            // Removes the wheel so it is free to be added again later.
            llTime.element.removeAllViews()
        }
    }

}
