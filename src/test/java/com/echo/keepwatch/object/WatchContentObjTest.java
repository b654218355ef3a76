/*
 * Tests build WatchContentObj entries, save them and read them back through
 * AppHost.storeAndReload. They check that the seasons model is stored as a JSON object string
 * under "seasonsWatch" and rebuilt field by field, and that the list of watched episodes survives.
 * The remaining tests check how setCount turns text into a number, on WatchContentObj and on
 * MovieUpdateSetObj.
 */
package com.echo.keepwatch.object;

import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.model.WatchSeasonsModel;
import com.echo.keepwatch.model.WatchSeasonsModel.WatchSeasonsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A watch entry's seasons, episode counts and update count as stored and read back. */
@RunWith(RobolectricTestRunner.class)
public class WatchContentObjTest {

    /**
     * Builds a season with id 1000 plus its number, an empty target, and the given watched episode
     * numbers in a mutable list.
     */
    private static WatchSeasonsBean season(int number, int count, String site, Integer... watched) {
        WatchSeasonsBean season = new WatchSeasonsBean();
        season.setId(1000 + number);
        season.setSeason(number);
        season.setCount(count);
        WatchSeasonsBean.WatchSiteBean watchSite = new WatchSeasonsBean.WatchSiteBean();
        watchSite.setSite(site);
        watchSite.setTarget("");
        season.setWatch_site(watchSite);
        season.setWatch_count(new ArrayList<>(Arrays.asList(watched)));
        return season;
    }

    @Test
    public void seasonsAndEpisodesComeBackAsSaved() {
        WatchContentObj watch = new WatchContentObj();
        WatchSeasonsModel model = new WatchSeasonsModel();
        model.setWatchSeasons(Arrays.asList(season(1, 12, "bilibili", 1, 2, 3), season(2, 10, "")));
        watch.setWatchSeasons(model);
        watch.setWatchCounts(new ArrayList<>(Arrays.asList(1, 2, 5)));
        WatchContentObj stored = AppHost.storeAndReload(watch);

        // The seasons model is saved as JSON object text, so the raw field starts with "{".
        assertTrue(stored.getString("seasonsWatch").startsWith("{"));
        List<WatchSeasonsBean> seasons = stored.getWatchSeasons().getWatchSeasons();
        assertEquals(2, seasons.size());
        assertEquals(1001, seasons.get(0).getId());
        assertEquals(1, seasons.get(0).getSeason());
        assertEquals(12, seasons.get(0).getCount());
        assertEquals("bilibili", seasons.get(0).getWatch_site().getSite());
        assertEquals(Arrays.asList(1, 2, 3), seasons.get(0).getWatch_count());
        assertEquals(2, seasons.get(1).getSeason());
        // A season built with no watched numbers comes back with an empty list, not null.
        assertTrue(seasons.get(1).getWatch_count().isEmpty());
        assertEquals(Arrays.asList(1, 2, 5), stored.getWatchCounts());

        // An entry without seasons or episodes.
        WatchContentObj plain = AppHost.storeAndReload(new WatchContentObj());
        // An entry without seasons reads back a null seasons model, while its episode list reads
        // back empty rather than null.
        assertNull(plain.getWatchSeasons());
        assertTrue(plain.getWatchCounts().isEmpty());
    }

    @Test
    public void updateCountKeepsOnlyItsDigits() {
        WatchContentObj watch = new WatchContentObj();
        // A new entry counts 1 before any count is set.
        assertEquals(1, watch.getCount());
        watch.setCount("24集");
        assertEquals(24, watch.getCount());
        watch.setCount("3-5");
        // Every non-digit is dropped and the remaining digits are joined, so "3-5" gives 35. Text
        // with no digits falls back to 1.
        assertEquals(35, watch.getCount());
        watch.setCount("未知");
        assertEquals(1, watch.getCount());
    }

    @Test
    public void updateCountOfADateRangeIsOne() {
        WatchContentObj watch = new WatchContentObj();
        // A date range is counted as 1 rather than having its digits joined, and MovieUpdateSetObj
        // follows the same rule.
        watch.setCount("2019.01.05-2019.12.28");
        assertEquals(1, watch.getCount());
        MovieUpdateSetObj updateSet = new MovieUpdateSetObj();
        updateSet.setCount("2019.01.05-2019.12.28");
        assertEquals(1, updateSet.getCount());
    }
}
