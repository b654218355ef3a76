/*
 * Opens FavoriteActivity for one favorite. A click puts that object in the Intent under the
 * "favorite" extra and starts the activity from the details screen.
 */
package com.echo.keepwatch.activity

import android.content.Intent
import android.view.View
import com.avos.avoscloud.AVObject

class FavoriteOpenClickListener(
    private val activity: WatchDetailsActivity,
    private val favorite: AVObject
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent(activity.activity, FavoriteActivity::class.java)
        intent.putExtra("favorite", favorite)
        activity.startActivity(intent)
    }
}
