package com.echo.keepwatch.activity

import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Toast

import com.avos.avoscloud.AVException
import com.avos.avoscloud.SaveCallback
import com.echo.keepwatch.R
import com.echo.keepwatch.`object`.MovieUpdateSetObj
import com.echo.navigationbar.view.UiSheetView
import com.wx.wheelview.widget.WheelView

import kotlin.jvm.internal.Ref

/**
 * Checks and saves the update schedule, then links it to the watch content and saves that too.
 */
class UpdateSetClickListener(
        val activity: WatchDetailsActivity,
        val rgStatus: Ref.ObjectRef<RadioGroup>,
        val updateDays: Ref.ObjectRef<ArrayList<Int>>,
        val etYigengxin: Ref.ObjectRef<EditText>,
        val etJiji: Ref.ObjectRef<EditText>,
        val updateObj: Ref.ObjectRef<MovieUpdateSetObj>,
        val timeList: Ref.ObjectRef<List<String>>,
        val wvTime: Ref.ObjectRef<WheelView<String>>,
        val setUpdateDialog: UiSheetView
) : View.OnClickListener {
    override fun onClick(v: View?) {
        var checkedId = rgStatus.element.checkedRadioButtonId
        if (checkedId == R.id.arb_update) {
            // Stops at the first empty field and shows its message, so nothing is saved until all
            // are filled.
            if (updateDays.element.size == 0) {
                Toast.makeText(activity.activity, "请选择更新周期", Toast.LENGTH_LONG).show()
                return
            }
            if (etYigengxin.element!!.text.length == 0) {
                Toast.makeText(activity.activity, "请输入已更新集数", Toast.LENGTH_LONG).show()
                return
            }
            if (etJiji.element!!.text.length == 0) {
                Toast.makeText(activity.activity, "请输入每天更新集数", Toast.LENGTH_LONG).show()
                return
            }
            updateObj.element!!.isUpdating = true
            updateObj.element!!.updateDays = updateDays.element
            // The wheel position indexes timeList, so both must hold the same list of times.
            updateObj.element!!.updateTime = timeList.element!![wvTime.element!!.currentPosition]
            // toInt throws on text that is not a number; only emptiness is checked above.
            updateObj.element!!.updatedCount = etYigengxin.element!!.text.toString().toInt()
            updateObj.element!!.oneUpdate = etJiji.element!!.text.toString().toInt()
            updateObj.element!!.setUpdateSetAt()
            // Saves in two steps. The content is changed only after the update object saves, and
            // the sheet closes only when both succeed. On failure the sheet stays open so the user
            // can resubmit.
            updateObj.element!!.saveInBackground(object : SaveCallback() {
                override fun done(e: AVException?) {
                    if (e == null) {
                        activity.mWatchContent!!.updateObj = updateObj.element
                        activity.mWatchContent!!.saveInBackground(object : SaveCallback() {
                            override fun done(e: AVException?) {
                                if (e == null) {
                                    setUpdateDialog.dismiss()
                                    Toast.makeText(activity.activity, "设置成功", Toast.LENGTH_LONG).show()
                                } else {
                                    Toast.makeText(activity.activity, "设置失败，请重新提交", Toast.LENGTH_LONG).show()
                                }
                            }

                        })
                    } else {
                        Toast.makeText(activity.activity, "设置失败，请重新提交", Toast.LENGTH_LONG).show()
                    }
                }
            })
        } else {
            // Any choice other than "updating" resets the schedule: no days, no time, no per-day
            // count.
            updateObj.element!!.isUpdating = false
            // Clears the shared list, so the day chips' state list is emptied too.
            updateDays.element.clear()
            updateObj.element!!.updateDays = updateDays.element
            updateObj.element!!.updateTime = ""
            // Marks every episode as updated, using the activity's total count.
            updateObj.element!!.updatedCount = activity.mCount!!
            updateObj.element!!.oneUpdate = 0
            // Uses the same two-step save as the updating branch.
            updateObj.element!!.saveInBackground(object : SaveCallback() {
                override fun done(e: AVException?) {
                    if (e == null) {
                        activity.mWatchContent!!.updateObj = updateObj.element
                        activity.mWatchContent!!.saveInBackground(object : SaveCallback() {
                            override fun done(e: AVException?) {
                                if (e == null) {
                                    setUpdateDialog.dismiss()
                                    Toast.makeText(activity.activity, "设置成功", Toast.LENGTH_LONG).show()
                                } else {
                                    Toast.makeText(activity.activity, "设置失败，请重新提交", Toast.LENGTH_LONG).show()
                                }
                            }

                        })
                    } else {
                        Toast.makeText(activity.activity, "设置失败，请重新提交", Toast.LENGTH_LONG).show()
                    }
                }
            })
        }
    }
}
