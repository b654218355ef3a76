/*
 * After a plan record saves, it bumps the movie's watchPlan counter, relabels the header 已想看,
 * toasts and sets isWatchPlan. The counter change is saved separately in the background, and no
 * callback observes that save's result.
 */
package com.echo.keepwatch.activity;

import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;

class WatchPlanSaveCallback extends SaveCallback {
    final WatchPlanFindCallback callback;

    WatchPlanSaveCallback(WatchPlanFindCallback callback) {
        this.callback = callback;
    }

    @Override
    public void done(AVException e) {
        //想看
        if (e == null) {
            //更新电影计数
            callback.activity.movieObj.increment("watchPlan");
            callback.activity.tvMdHeaderPlan.setText("已想看");
            Toast.makeText(callback.activity, "添加到想看列表啦", Toast.LENGTH_SHORT).show();
            callback.activity.movieObj.saveInBackground();
            callback.activity.isWatchPlan = true;
        } else {
            Toast.makeText(callback.activity, "操作失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

}
