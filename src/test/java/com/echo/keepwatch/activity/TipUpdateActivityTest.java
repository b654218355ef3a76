package com.echo.keepwatch.activity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.logic.WatchType;
import com.echo.keepwatch.object.MovieObj;
import com.echo.keepwatch.object.WatchContentObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J3: the one-time update gate that NavMainActivity.onResume opens. */
@RunWith(RobolectricTestRunner.class)
public class TipUpdateActivityTest {
    @Test
    public void theGateMarksTheRowsAndTheUserAndTheNextStartSkipsIt() {
        AppHost.signUp("gate", "secret1");
        WatchContentObj seen = watch("Seen", WatchType.WATCHED);
        WatchContentObj going = watch("Going", WatchType.WATCHING);
        TipUpdateActivity tip = AppHost.expect(TipUpdateActivity.class);
        AppHost.await(tip::isFinishing);

        List<WatchContentObj> rows = rows();
        assertEquals(2, rows.size());
        for (WatchContentObj row : rows) {
            assertEquals(row.getObjectId().equals(seen.getObjectId()), row.isWatched());
            assertNotNull(row.getDate("lastWatchedAt"));
        }
        assertTrue(AVUser.getCurrentUser().getBoolean("isUpdateWatched"));

        assertTrue(AppHost.start() instanceof NavMainActivity);
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aUserWithoutRowsIsMarkedToo() {
        AppHost.signUp("empty", "secret1");
        TipUpdateActivity tip = AppHost.expect(TipUpdateActivity.class);
        AppHost.await(tip::isFinishing);
        assertTrue(AVUser.getCurrentUser().getBoolean("isUpdateWatched"));
    }

    /** A title put on the user's list as the details page does it. */
    private static WatchContentObj watch(String title, int type) {
        MovieObj movie = new MovieObj();
        movie.setTitle(title);
        WatchContentObj content = new WatchContentObj();
        content.setMovie(movie);
        content.setOwner();
        content.setWatchType(type);
        content.setCount("1");
        boolean[] saved = {false};
        content.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                assertNull(e);
                saved[0] = true;
            }
        });
        AppHost.await(() -> saved[0]);
        return content;
    }

    private static List<WatchContentObj> rows() {
        Object[] found = {null};
        AVQuery<WatchContentObj> query = AVObject.getQuery(WatchContentObj.class);
        query.whereEqualTo("owner", AVUser.getCurrentUser());
        query.findInBackground(new FindCallback<WatchContentObj>() {
            @Override
            public void done(List<WatchContentObj> list, AVException e) {
                assertNull(e);
                found[0] = list;
            }
        });
        AppHost.await(() -> found[0] != null);
        return (List<WatchContentObj>) found[0];
    }
}
