/*
 * Click listener that closes the given list sheet, whatever view was clicked.
 */
package com.echo.keepwatch.activity

import android.view.View
import com.echo.navigationbar.view.UiListSheetView

class DismissSheetListener(private val uiListSheetView: UiListSheetView) : View.OnClickListener {
	override fun onClick(v: View?) {
		uiListSheetView.dismiss()
	}
}
