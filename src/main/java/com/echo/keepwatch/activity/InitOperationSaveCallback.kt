/*
 * Save callback that makes the holder's activity run initOperation after a successful save; a
 * failed save does nothing.
 */
package com.echo.keepwatch.activity

import com.avos.avoscloud.AVException
import com.avos.avoscloud.SaveCallback

class InitOperationSaveCallback(private val holder: WatchDetailsHolder) : SaveCallback() {
    override fun done(e: AVException?) {
        if (e == null) {
            holder.activity.initOperation()
        }
    }
}
