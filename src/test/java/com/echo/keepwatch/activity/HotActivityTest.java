/*
 * Robolectric tests that sign a user up, read the trending strip on NavMainActivity's second tab,
 * open a title's details from it, then open HotActivity and page its list by pulling up at the
 * end. pullUpAtEnd is the step both tests share: it selects the last row, lets the UI settle, then
 * pulls the refresh layout. Each test pulls twice, so the second pull lands on the last page. The
 * counts expected are 20 after the first load and 24 after one more page, and they stay at 24 when
 * a further pull finds nothing new.
 */
package com.echo.keepwatch.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J7: the feed's strip of TMDB's weekly trending titles and HotActivity, which pages through them. */
@RunWith(RobolectricTestRunner.class)
public class HotActivityTest {

    @Test
    public void trendingStripAndHotScreenPageThroughTitlesAndOpenTheirDetails() {
        NavMainActivity main = AppHost.signUp("viewer", "secret1");
        AppHost.tab(main, 1);
        RecyclerView strip = main.findViewById(R.id.rv_add_movie);
        AppHost.await(() -> strip.getAdapter() != null);
        assertEquals(20, strip.getAdapter().getItemCount());
        // The adapter is asked for position 1, not 0; the title check that follows expects this
        // row to hold the first title.
        View first = AppHost.row(strip, 1);
        assertEquals("星海拾遗", AppHost.text(first, R.id.tv_movie_title));
        first.findViewById(R.id.sdv_movie_img).performClick();
        Activity details = AppHost.expect(MovieDetailsActivity.class);
        // The click passes a TMDB id and a media type as extras, the same pair the details tests
        // use to open a TMDB title instead of a stored one by objectId.
        assertEquals(510201, details.getIntent().getIntExtra("tmdbId", 0));
        assertEquals("movie", details.getIntent().getStringExtra("type"));

        AppHost.click(main, R.id.iv_add_more);
        HotActivity hot = AppHost.expect(HotActivity.class);
        ListView list = hot.findViewById(R.id.lv_search_movie);
        AppHost.await(() -> list.getAdapter() != null);
        // The loading overlay must already be hidden once the list has its adapter.
        assertEquals(View.GONE, hot.findViewById(R.id.fl_search_loading).getVisibility());
        assertEquals(20, list.getAdapter().getCount());
        pullUpAtEnd(hot, list);
        // One pull adds a second page of 4 rows (20 + 4 = 24); the next pull appends nothing.
        assertEquals(24, list.getAdapter().getCount());
        pullUpAtEnd(hot, list);
        assertEquals(24, list.getAdapter().getCount());

        // A row for position 0 is asked straight from the adapter, so its views can be checked
        // without waiting for the list to lay out.
        View top = list.getAdapter().getView(0, null, list);
        assertEquals("星海巡逻队 (剧集)", AppHost.text(top, R.id.tv_watch_title));
        top.findViewById(R.id.cv_watch_view).performClick();
        details = AppHost.expect(MovieDetailsActivity.class);
        assertEquals(720101, details.getIntent().getIntExtra("tmdbId", 0));
        assertEquals("tv", details.getIntent().getStringExtra("type"));
    }

    /** Scrolls the list to its last row and pulls up there, as for the next page. */
    private static void pullUpAtEnd(Activity activity, ListView list) {
        // Selecting the last row scrolls the list to its end, and settle lets that scroll finish
        // before the pull, so the pull starts at the end of the list.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppHost.settle();
        AppHost.pullUp(activity.findViewById(R.id.refreshLayout));
    }

    /** Pulling up on the last page asks for nothing more and ends the load-more, so its spinner stops. */
    @Test
    public void pullingUpOnTheLastPageEndsTheLoadMore() throws ReflectiveOperationException {
        // No user signs up in this test; only AppHost.tmdb() runs before HotActivity is opened
        // straight from an Intent.
        AppHost.tmdb();
        HotActivity hot = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), HotActivity.class));
        ListView list = hot.findViewById(R.id.lv_search_movie);
        AppHost.await(() -> list.getAdapter() != null);
        pullUpAtEnd(hot, list);
        assertEquals(24, list.getAdapter().getCount());
        pullUpAtEnd(hot, list);
        // The test reads SmartRefreshLayout's private mLoading field by reflection, and false
        // means the load-more has finished instead of staying in progress; renaming that field in
        // the library breaks this line.
        Field loading = SmartRefreshLayout.class.getDeclaredField("mLoading");
        loading.setAccessible(true);
        assertFalse(loading.getBoolean(hot.findViewById(R.id.refreshLayout)));
    }
}
