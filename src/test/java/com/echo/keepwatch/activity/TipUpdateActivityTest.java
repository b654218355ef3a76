/*
 * Checks TipUpdateActivity, which appears after sign-up and finishes once it has processed the
 * user's watch rows. Each row ends with isWatched true only if it was put on the list as WATCHED,
 * and with a lastWatchedAt date, and the user gets isUpdateWatched set to true. A later start then
 * opens NavMainActivity and queues no further activity, and a user with no rows is flagged as
 * well.
 */
package com.echo.keepwatch.activity;

import com.avos.avoscloud.AVUser;
import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.logic.WatchType;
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
        WatchContentObj seen = AppHost.putOnList("Seen", WatchType.WATCHED, false);
        WatchContentObj going = AppHost.putOnList("Going", WatchType.WATCHING, false);
        TipUpdateActivity tip = AppHost.expect(TipUpdateActivity.class);
        // The gate finishes by itself when its work is done, so the checks wait for that instead
        // of a fixed delay.
        AppHost.await(tip::isFinishing);

        List<WatchContentObj> rows = AppHost.all(WatchContentObj.class, "owner", AVUser.getCurrentUser());
        assertEquals(2, rows.size());
        for (WatchContentObj row : rows) {
            // Only the row added as WATCHED may read as watched; the WATCHING row must stay false.
            assertEquals(row.getObjectId().equals(seen.getObjectId()), row.isWatched());
            assertNotNull(row.getDate("lastWatchedAt"));
        }
        assertTrue(AVUser.getCurrentUser().getBoolean("isUpdateWatched"));

        assertTrue(AppHost.start() instanceof NavMainActivity);
        // No activity queued after the start shows the gate was not opened a second time.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aUserWithoutRowsIsMarkedToo() {
        AppHost.signUp("empty", "secret1");
        TipUpdateActivity tip = AppHost.expect(TipUpdateActivity.class);
        AppHost.await(tip::isFinishing);
        assertTrue(AVUser.getCurrentUser().getBoolean("isUpdateWatched"));
    }
}
