/*
 * Saves the update schedule chosen in a sheet. If "updating" is checked, the form is validated,
 * its fields are copied into `updateObj`, and `updateObj` is saved. Any other choice resets
 * `updateObj` to a not-updating state and saves it the same way. In both branches, after
 * `updateObj` saves, it is attached to the activity's `mWatchContent`, which is then saved too.
 * The sheet closes only after both saves succeed; a failure at either step leaves it open and
 * shows a retry toast.
 */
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

class UpdateSetClickListener(
        val activity: WatchDetailsActivity,
        val rgStatus: RadioGroup,
        val updateDays: ArrayList<Int>,
        val etYigengxin: EditText,
        val etJiji: EditText,
        val updateObj: MovieUpdateSetObj,
        val timeList: List<String>,
        val wvTime: WheelView<String>,
        val setUpdateDialog: UiSheetView
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Any id other than `arb_update`, including -1 when nothing is checked, takes the
        // not-updating branch.
        var checkedId = rgStatus.checkedRadioButtonId
        if (checkedId == R.id.arb_update) {
            // Each check returns before `updateObj` is touched, so a rejected form leaves the
            // object unchanged.
            if (updateDays.size == 0) {
                Toast.makeText(activity.activity, "请选择更新周期", Toast.LENGTH_LONG).show()
                return
            }
            if (etYigengxin.text.length == 0) {
                Toast.makeText(activity.activity, "请输入已更新集数", Toast.LENGTH_LONG).show()
                return
            }
            if (etJiji.text.length == 0) {
                Toast.makeText(activity.activity, "请输入每天更新集数", Toast.LENGTH_LONG).show()
                return
            }
            updateObj.isUpdating = true
            // This stores a reference to the same list the day toggles change, not a copy.
            updateObj.updateDays = updateDays
            // The wheel position indexes `timeList` directly, so it must stay within the list's
            // bounds.
            updateObj.updateTime = timeList[wvTime.currentPosition]
            // Only emptiness is checked above, so text that does not parse as an Int throws
            // `NumberFormatException` here.
            updateObj.updatedCount = etYigengxin.text.toString().toInt()
            updateObj.oneUpdate = etJiji.text.toString().toInt()
            updateObj.setUpdateSetAt()
            // The two saves run in sequence: if the second fails, `updateObj` is already stored,
            // and resubmitting saves both again.
            updateObj.saveInBackground(object : SaveCallback() {
                override fun done(e: AVException?) {
                    if (e == null) {
                        activity.mWatchContent!!.updateObj = updateObj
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
            updateObj.isUpdating = false
            // Clearing in place empties the caller's shared list as well as the saved days.
            updateDays.clear()
            updateObj.updateDays = updateDays
            updateObj.updateTime = ""
            // With updating off, the updated count is taken from the activity's `mCount`, which
            // must be non-null here.
            updateObj.updatedCount = activity.mCount!!
            updateObj.oneUpdate = 0
            updateObj.saveInBackground(object : SaveCallback() {
                override fun done(e: AVException?) {
                    if (e == null) {
                        activity.mWatchContent!!.updateObj = updateObj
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
