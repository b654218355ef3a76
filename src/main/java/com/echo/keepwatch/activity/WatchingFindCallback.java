/*
 * Moves the shown movie into the watching list once the lookup query returns: the first
 * WatchContentObj found is reused, or a new one is made for activity.movieObj with owner and count
 * set. It is then marked WATCHING and saved, and WatchingSaveCallback updates the screen.
 */
package com.echo.keepwatch.activity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FindCallback;
import com.echo.keepwatch.logic.WatchType;
import com.echo.keepwatch.object.WatchContentObj;

import java.util.Date;
import java.util.List;

class WatchingFindCallback extends FindCallback<WatchContentObj> {
    final MovieDetailsActivity activity;

    WatchingFindCallback(MovieDetailsActivity activity) {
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
            contentObj.setWatchType(WatchType.WATCHING);
            // Both timestamps take the current time from two separate clock reads, so a reused
            // record gets a new start date and its watch count goes back to 0.
            contentObj.put("lastWatchedAt", new Date(System.currentTimeMillis()));
            contentObj.put("startWatchAt", new Date(System.currentTimeMillis()));
            contentObj.setWatchCount(0);
            contentObj.saveInBackground(new WatchingSaveCallback(this));
        }
    }

}
