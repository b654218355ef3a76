/*
 * Shared click handler whose onClick does nothing, so taps have no effect.
 */
package com.echo.keepwatch.activity

import android.view.View

object MyCommentDoneClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
