/*
 * Shows a bottom sheet offering a short review or a long review of the activity's movie. Each
 * option starts its own editor activity with the movie as the "movie" extra and request code 100,
 * then closes the sheet. The sheet and both option listeners share the `selectType` reference, so
 * each option can dismiss the sheet it lives in.
 */
package com.echo.keepwatch.activity

import android.content.Intent
import android.view.View
import android.widget.TextView

import com.echo.keepwatch.R
import com.echo.navigationbar.view.UiSheetView

class AddContentClickListener(val activity: WatchDetailsActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        var selectType = UiSheetView(activity.activity, 0)
        var contentView = View.inflate(activity.activity, R.layout.dialog_add_movie_select, null)
        val tvShortReview = contentView.findViewById<TextView>(R.id.tvSelectTv)
        val tvLongReview = contentView.findViewById<TextView>(R.id.tvSelectMovie)
        // The labels set here override whatever the layout holds, so the view with id `tvSelectTv`
        // becomes the short-review option.
        tvShortReview.setText("短评")
        tvLongReview.setText("长评")
        tvShortReview.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity.activity, EditContentActivity::class.java)
                intent.putExtra("movie", activity.movie)
                // Both options use request code 100, so a result handler cannot tell the two
                // editors apart by code alone.
                activity.startActivityForResult(intent, 100)
                selectType.dismiss()
            }
        })
        tvLongReview.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity.activity, EditArticleActivity::class.java)
                intent.putExtra("movie", activity.movie)
                activity.startActivityForResult(intent, 100)
                selectType.dismiss()
            }
        })
        selectType.setView(contentView)
        selectType.show()
    }

}
