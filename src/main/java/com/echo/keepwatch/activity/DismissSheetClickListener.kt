/*
 * Closes the given sheet on any click, so one instance can back any close control.
 */
package com.echo.keepwatch.activity

import android.view.View

import com.echo.navigationbar.view.UiSheetView

class DismissSheetClickListener(val sheetView: UiSheetView) : View.OnClickListener {
    override fun onClick(v: View?) {
        sheetView.dismiss()
    }

}
