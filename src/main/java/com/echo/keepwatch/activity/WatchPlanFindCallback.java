/*
 * Adds the movie shown on MovieDetailsActivity to the want-to-watch plan once the lookup query
 * returns. The first WatchContentObj found is reused; otherwise a new one is built for
 * activity.movieObj, with its owner set and its count copied from the movie.
 */
package com.echo.keepwatch.activity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FindCallback;
import com.echo.keepwatch.logic.WatchType;
import com.echo.keepwatch.object.WatchContentObj;

import java.util.List;

class WatchPlanFindCallback extends FindCallback<WatchContentObj> {
    final MovieDetailsActivity activity;

    WatchPlanFindCallback(MovieDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(List<WatchContentObj> list, AVException e) {
        if (e == null) {
            WatchContentObj contentObj;
            if (list != null && list.size() != 0) {
                contentObj = list.get(0);
            } else {
                contentObj = new WatchContentObj();
                contentObj.setMovie(activity.movieObj);
                contentObj.setOwner();
                contentObj.setCount(activity.movieObj.getCount());
            }
            // Both paths then get WATCH_PLAN and a watch count of 0 before saving, and
            // WatchPlanSaveCallback updates the screen; a query error skips all of this with no
            // feedback.
            contentObj.setWatchType(WatchType.WATCH_PLAN);
            contentObj.setWatchCount(0);
            contentObj.saveInBackground(new WatchPlanSaveCallback(this));
        }
    }

}
