/*
 * Ties the activity's background to the `ScrollLayout` drag progress. `viewWdBg` fades out as
 * progress goes from 0 to 1, while `flWdBackgroud` scales from 0.93 up to 1. When scrolling
 * finishes closed, `viewWdBg` becomes clickable and opens the layout again; when it finishes
 * opened, clicks on it are turned off.
 */
package com.echo.keepwatch.activity

import android.view.View

import com.yinglan.scrolllayout.ScrollLayout

class WatchDetailsScrollListener(val activity: WatchDetailsActivity) : ScrollLayout.OnScrollChangedListener {
    override fun onScrollProgressChanged(currentProgress: Float) {
        activity.apply {
            // At progress 0 the view is fully opaque; at 1 it is fully transparent.
            viewWdBg.alpha = 1 - currentProgress
            if (currentProgress == 1f || currentProgress == 0f) {
                if (currentProgress == 0f) {
                    flWdBackgroud.scaleX = 0.93f
                    flWdBackgroud.scaleY = 0.93f
                } else {
                    flWdBackgroud.scaleX = currentProgress
                    flWdBackgroud.scaleY = currentProgress
                }
            } else {
                // This reduces to 0.93 + 0.07 × progress; for example, progress 0.5 gives 0.965.
                // The end cases above give the same values, 0.93 at 0 and 1.0 at 1.
                var scale = currentProgress + currentProgress * 0.07 + (1.0 - currentProgress - 0.07)
                var scale_f = scale.toFloat()
                flWdBackgroud.scaleX = Math.abs(scale_f) // 元素缩放大小
                flWdBackgroud.scaleY = Math.abs(scale_f)
            }
            flWdBackgroud.invalidate()
            viewWdBg.invalidate()
        }
    }

    override fun onChildScroll(top: Int) {}

    override fun onScrollFinished(currentStatus: ScrollLayout.Status) {
        println("----------------Status : " + currentStatus)
        if (currentStatus == ScrollLayout.Status.OPENED) {
            activity.apply {
                viewWdBg.isClickable = false
            }
        }
        if (currentStatus == ScrollLayout.Status.CLOSED) {
            activity.apply {
                viewWdBg.isClickable = true
                // A new listener replaces the old one each time the layout finishes closed.
                viewWdBg.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        scrollDown.scrollToOpen()
                    }

                })
            }
        }
    }

}
