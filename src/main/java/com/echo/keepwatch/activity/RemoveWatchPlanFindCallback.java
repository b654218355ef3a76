/*
 * Handles the query result when a movie is removed from the want-to-watch plan: the first
 * WatchContentObj found is marked WatchType.DEL and saved, and RemoveWatchPlanSaveCallback reports
 * the outcome. A query error or an empty result ends here with no feedback.
 */
package com.echo.keepwatch.activity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FindCallback;
import com.echo.keepwatch.logic.WatchType;
import com.echo.keepwatch.object.WatchContentObj;

import java.util.List;

class RemoveWatchPlanFindCallback extends FindCallback<WatchContentObj> {
    final MovieDetailsActivity activity;

    RemoveWatchPlanFindCallback(MovieDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(List<WatchContentObj> list, AVException e) {
        if (e == null) {
            if (list != null && list.size() != 0) {
                WatchContentObj contentObj = list.get(0);
                contentObj.setWatchType(WatchType.DEL);
                contentObj.saveInBackground(new RemoveWatchPlanSaveCallback(this));
            }
        }
    }
}
