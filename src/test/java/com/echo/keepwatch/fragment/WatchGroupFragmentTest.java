/*
 * Robolectric tests drive the signed-in main screen's WatchGroupFragment through AppHost and then
 * read the tab's ViewPager, whose child 0 is the watching ListView and child 1 the plan ListView.
 * Titles are put on a list either by adding them from TMDB or by saving an entry directly, and
 * then the test returns to the main screen. The lists fill in asynchronously, so each check first
 * waits through AppHost.await until an adapter exists and reports the expected count.
 */
package com.echo.keepwatch.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.avos.avoscloud.AVUser;
import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.R;
import com.echo.keepwatch.activity.NavMainActivity;
import com.echo.keepwatch.activity.WatchDetailsActivity;
import com.echo.keepwatch.logic.WatchType;
import com.echo.keepwatch.object.WatchContentObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** J23: the "追剧" tab lists my titles being watched and planned and opens a title's tracking page. */
@RunWith(RobolectricTestRunner.class)
public class WatchGroupFragmentTest {

    @Test
    public void theTabListsWatchingAndPlannedTitlesAndOpensTheTrackingPage() {
        NavMainActivity main = AppHost.signedInPastTip();
        // The view id passed last chooses the list the title lands on: the watching header here,
        // and the plan layout on the next line. The asserts on each list below show where each
        // title ended up.
        AppHost.addFromTmdb(main, 720102, "tv", R.id.tv_md_header_watching);
        AppHost.addFromTmdb(main, 510301, "movie", R.id.ll_watch_plan);
        AppHost.backTo(main);

        // A count of 2 is the header view plus the one watching title, so the title row is at
        // position 1 and position 0 is the header.
        ListView watching = watching(main, 2);
        View row = watching.getAdapter().getView(1, null, watching);
        assertEquals("雾港往事", title(row));

        row.findViewById(R.id.cv_watch_view).performClick();
        WatchDetailsActivity details = AppHost.expect(WatchDetailsActivity.class);
        assertEquals("雾港往事", AppHost.text(details, R.id.tv_wd_title));

        // The watching ListView's parent is the pager itself, so the plan list is reached as the
        // pager's second child.
        ViewPager pager = (ViewPager) watching.getParent();
        pager.setCurrentItem(1);
        ListView plan = (ListView) ((ViewGroup) pager).getChildAt(1);
        // The plan list has no header: its single title gives a count of 1 and sits at position 0.
        AppHost.await(() -> plan.getAdapter() != null && plan.getAdapter().getCount() == 1);
        assertEquals("长街灯火", title(plan.getAdapter().getView(0, null, plan)));
    }

    @Test
    public void withNothingTrackedTheTabShowsItsEmptyView() {
        NavMainActivity main = AppHost.signedInPastTip();
        // This takes the main activity's first fragment to be the watch tab, and the cast fails if
        // another fragment comes first.
        WatchGroupFragment tab = (WatchGroupFragment) main.getSupportFragmentManager().getFragments().get(0);
        AppHost.await(() -> tab.getView().findViewById(R.id.ll_content_null).getVisibility() == View.VISIBLE);
        ListView watching = (ListView) ((ViewGroup) tab.getView().findViewById(R.id.viewPager)).getChildAt(0);
        // With nothing tracked, the empty view shows and the watching list gets no adapter at all,
        // not even one that holds only the header.
        assertEquals(null, watching.getAdapter());
    }

    /** The tab's watching list, once its adapter counts this many items. */
    private static ListView watching(NavMainActivity main, int count) {
        ViewGroup pager = AppHost.fragment(main, WatchGroupFragment.class).getView().findViewById(R.id.viewPager);
        ListView watching = (ListView) pager.getChildAt(0);
        // This waits until the adapter exists and reports exactly count items, header included, so
        // a wrong expected count never satisfies the wait.
        AppHost.await(() -> watching.getAdapter() != null && watching.getAdapter().getCount() == count);
        return watching;
    }

    private static String title(View row) {
        return AppHost.text(row, R.id.tv_watch_title);
    }

    @Test
    public void thePlanTabTurnsThePagerAndLeavesTheWatchingRowsAsTheyWere() {
        NavMainActivity main = AppHost.signedInPastTip();
        AppHost.addFromTmdb(main, 720102, "tv", R.id.tv_md_header_watching);
        AppHost.addFromTmdb(main, 510301, "movie", R.id.ll_watch_plan);
        AppHost.backTo(main);
        ListView watching = watching(main, 2);
        ViewPager pager = (ViewPager) watching.getParent();

        // Tapping the plan label in the tab should turn the pager, and settle lets pending work
        // finish before the current item is read.
        AppHost.fragment(main, WatchGroupFragment.class).getView().findViewById(R.id.tv_home_watch_plan).performClick();
        AppHost.settle();
        assertEquals(1, pager.getCurrentItem());
        ListView plan = (ListView) ((ViewGroup) pager).getChildAt(1);
        assertEquals("长街灯火", title(plan.getAdapter().getView(0, null, plan)));
        // Turning the pager must leave the watching list alone: it still holds the header and the
        // same title at position 1.
        assertEquals(2, watching.getAdapter().getCount());
        assertEquals("雾港往事", title(watching.getAdapter().getView(1, null, watching)));
    }

    @Test
    public void afterLoggingOutAndInAgainTheWatchingListShowsAgain() {
        NavMainActivity main = AppHost.signedInPastTip();
        AppHost.putOnList("Going", WatchType.WATCHING, false);
        AppHost.backTo(main);
        ListView watching = watching(main, 2);

        // Logging out cuts the list back to its header but keeps the same ListView, so the
        // reference taken above is still the one to check after logging back in.
        AVUser.logOut();
        AppHost.backTo(main);
        assertEquals(1, watching.getCount()); // the header alone
        AppHost.logInAgain("viewer");
        AppHost.backTo(main);
        // After logging in as "viewer" again, the adapter must once more report the header plus
        // the one title.
        AppHost.await(() -> watching.getAdapter() != null && watching.getAdapter().getCount() == 2);
    }

    @Test
    public void theLastTitleTakenOffTheWatchingListLeavesNoRow() {
        NavMainActivity main = AppHost.signedInPastTip();
        WatchContentObj going = AppHost.putOnList("Going", WatchType.WATCHING, false);
        AppHost.backTo(main);
        WatchGroupFragment tab = AppHost.fragment(main, WatchGroupFragment.class);
        ListView watching = watching(main, 2);

        // Moving the only watching title to WATCHED and saving it takes it off the watching list.
        going.setWatchType(WatchType.WATCHED);
        AppHost.save(going);
        AppHost.backTo(main);
        // Here the empty view shows while the list keeps its header. On a fresh start, by
        // contrast, the list had no adapter.
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.ll_content_null).getVisibility());
        assertEquals(1, watching.getCount()); // the header alone
    }
}
