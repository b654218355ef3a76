/*
 * One-off migration screen: after a five-second pause it loads the signed-in user's watch records
 * and marks as watched those of WATCHED type or with a positive watch time. It copies each
 * record's update time into lastWatchedAt, saves them all, then sets the user's isUpdateWatched
 * flag and closes. Back does nothing, so the screen leaves only through the finish calls in
 * doCheck. With no signed-in user, nothing happens and the screen stays.
 */
package com.echo.keepwatch.activity;

import android.os.SystemClock;
import android.view.View;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.echo.keepwatch.R;
import com.echo.keepwatch.logic.WatchType;
import com.echo.keepwatch.object.WatchContentObj;

import java.util.List;

public class TipUpdateActivity extends BaseActivity {
    @Override
    public View setContentView() {
        View view = View.inflate(activity, R.layout.activity_tip_update, null);
        hideToolbar();
        new Thread(() -> {
            // The check starts on this worker thread; the queries and saves themselves run in the
            // background and answer through callbacks.
            SystemClock.sleep(5000);
            doCheck();
        }).start();
        return view;
    }


    @Override
    public void onBackPressed() {

    }

    public void doCheck() {
        AVUser currentUser = AVUser.getCurrentUser();
        if (currentUser != null) {
            AVQuery<WatchContentObj> query = AVObject.getQuery(WatchContentObj.class);
            query.whereEqualTo("owner", currentUser);
            // Only the first 1000 matching records are fetched and updated in this pass.
            query.setLimit(1000);
            query.findInBackground(new FindCallback<WatchContentObj>() {
                @Override
                public void done(List<WatchContentObj> avObjects, AVException e) {
                    if (e == null && avObjects != null && avObjects.size() > 0) {
                        for (WatchContentObj watchContentObj : avObjects) {
                            // A record counts as watched if its type already says so or it has any
                            // recorded watch time, e.g. a record of another type with a watch time
                            // of 3 becomes watched.
                            if (watchContentObj.getWatchType() == WatchType.WATCHED || watchContentObj.getWatchTime() > 0) {
                                watchContentObj.setWatched(true);
                            }
                            // Read now, before the batch save below touches the records.
                            watchContentObj.put("lastWatchedAt", watchContentObj.getUpdatedAt());
                        }

                        // The flag is set only after the whole batch saves; if the batch or the
                        // user save fails, the screen stays open.
                        WatchContentObj.saveAllInBackground(avObjects, new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    currentUser.put("isUpdateWatched", true);
                                    currentUser.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            if (e == null) {
                                                TipUpdateActivity.this.finish();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // No error but no records: there is nothing to migrate, so the user is
                        // flagged as done directly.
                        if (e == null) {
                            currentUser.put("isUpdateWatched", true);
                            currentUser.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e == null) {
                                        TipUpdateActivity.this.finish();
                                    }
                                }
                            });
                        } else {
                            // On a query error the flag is not set, so the user is not marked as
                            // migrated, yet the screen still closes.
                            TipUpdateActivity.this.finish();
                        }
                    }
                }
            });
        }
    }
}
