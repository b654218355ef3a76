/*
 * On a successful save of a watching record, it increments the movie's watching counter and saves
 * the movie in the background, labels the header 追剧中, hides the want-to-watch row, sets isWatching
 * and clears isWatchPlan. An error only shows a retry toast.
 */
package com.echo.keepwatch.activity;

import android.view.View;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;

class WatchingSaveCallback extends SaveCallback {
    final WatchingFindCallback callback;

    WatchingSaveCallback(WatchingFindCallback callback) {
        this.callback = callback;
    }

    @Override
    public void done(AVException e) {
        if (e == null) {
            //更新电影计数
            callback.activity.movieObj.increment("watching");
            callback.activity.tvMdHeaderWatching.setText("追剧中");
            callback.activity.llWatchPlan.setVisibility(View.GONE);
            Toast.makeText(callback.activity, "添加到追剧列表啦", Toast.LENGTH_SHORT).show();
            callback.activity.movieObj.saveInBackground();
            callback.activity.isWatching = true;
            callback.activity.isWatchPlan = false;
        } else {
            Toast.makeText(callback.activity, "操作失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }
}
