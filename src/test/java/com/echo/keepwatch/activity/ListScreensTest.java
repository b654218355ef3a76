/*
 * Robolectric tests, with native graphics, for the list screens and fragments that show titles
 * from the store. Each screen is opened or hosted, and the test waits until it shows a known
 * title. The first test seeds data both through the UI and by direct saves, walks five screens,
 * pictures each one, then long-presses and taps rows. Other tests cover the recycle bin and the
 * watched list on return, WatchFragment counting aired episodes from a daily schedule, and the
 * ranking and rebuilding of the top lists. The helpers title, airing, row, shown and updatedCount
 * build stored objects, or find views and saved values, for these checks.
 */
package com.echo.keepwatch.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.avos.avoscloud.AVUser;
import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.R;
import com.echo.keepwatch.fragment.RecommendTopFragment;
import com.echo.keepwatch.fragment.WatchFragment;
import com.echo.keepwatch.fragment.WatchHotFragment;
import com.echo.keepwatch.fragment.WatchTopFragment;
import com.echo.keepwatch.logic.WatchType;
import com.echo.keepwatch.model.WatchSeasonsModel;
import com.echo.keepwatch.object.MovieObj;
import com.echo.keepwatch.object.MovieUpdateSetObj;
import com.echo.keepwatch.object.WatchContentObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Issue 20: the list screens from other versions, each opened as its code expects, show stored rows; their rows open previews and details (issue 23). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListScreensTest {

    @Test
    public void eachListScreenShowsStoredRows() throws IOException {
        NavMainActivity main = AppHost.signedInPastTip();
        // The series is added through its header's watching button, so it is the 雾港往事 that is
        // opened from the 追剧 tab below and looked for on each screen.
        AppHost.addFromTmdb(main, 720102, "tv", R.id.tv_md_header_watching);
        // a TMDB title stored by opening its page, on none of my lists
        MovieDetailsActivity seen = AppHost.open(new Intent(main, MovieDetailsActivity.class).putExtra("tmdbId", 510301).putExtra("type", "movie"));
        AppHost.await(() -> "长街灯火".equals(AppHost.text(seen, R.id.tv_md_title)));
        // the series gets a schedule in its tracking page's dialog, opened from the 追剧 tab
        AppHost.click(AppHost.openFromTab(main, "雾港往事"), R.id.iv_wd_set_update);
        // Tapping arb_update in the schedule dialog and then confirming with 确认 gives the series a
        // schedule.
        ShadowDialog.getLatestDialog().findViewById(R.id.arb_update).performClick();
        AppHost.press("确认");
        MovieObj added = new MovieObj();
        added.setTitle("晚风");
        added.setIsAdd(true);
        // The picture is a 40 by 60 PNG made by AppHost and referenced by a file URI.
        added.setImagesLUrl(Uri.fromFile(AppHost.png(40, 60)).toString());
        // The owner is set to the current user; isAddMineTabWithNothingOfMineShowsNoRows saves the
        // same title without an owner to see the mine tab come up empty.
        added.put("owner", AVUser.getCurrentUser());
        AppHost.save(added);

        // The screen (an activity, or a fragment that no screen hosts), and a title that its list shows from the store.
        WatchTopFragment top = new WatchTopFragment(WatchType.HOT);
        // Each entry pairs a screen with a title it must show. HotMovieActivity, both top lists
        // and WatchListActivity look for the series, and IsAddMovieActivity looks for the
        // hand-added title.
        Object[][] screens = {
                {HotMovieActivity.class, "雾港往事"},
                {top, "雾港往事"},
                {new RecommendTopFragment(), "雾港往事"},
                {WatchListActivity.class, "雾港往事"},
                {IsAddMovieActivity.class, "晚风"},
        };
        List<Activity> opened = new ArrayList<>();
        for (Object[] screen : screens) {
            // A Fragment instance is hosted by AppHost; anything else is taken as an Activity
            // class and opened by Intent, so an entry of any other kind fails on the cast.
            Activity activity = screen[0] instanceof Fragment ? AppHost.host((Fragment) screen[0])
                    : AppHost.open(new Intent(RuntimeEnvironment.getApplication(), (Class<?>) screen[0]));
            View root = activity.getWindow().getDecorView();
            AppHost.await(() -> AppHost.shows(root, (String) screen[1]));
            // The picture is named after the screen's simple class name, taken from the Class
            // itself or from the fragment's runtime class.
            AppHost.picture(activity, (screen[0] instanceof Class ? (Class<?>) screen[0] : screen[0].getClass()).getSimpleName());
            opened.add(activity);
        }
        // A long press on a title that has no director or rating shows its preview and the menu that adds it.
        row(opened.get(1), "长街灯火").performLongClick();
        AppHost.settle();
        assertEquals("长街灯火", AppHost.text(top.getPopupMovie().getContentView(), R.id.tv_watch_title));
        // Each of the three list choices must appear as an item in the popup menu.
        for (String item : new String[]{"想看", "在看", "看过"}) assertNotNull(AppHost.find(top.getPopupMenu().getContentView(), item));
        top.getPopupMenu().dismiss();
        // A row's tap in WatchHotFragment and in WatchTopFragment opens the details of that title.
        for (Activity list : opened.subList(0, 2)) {
            row(list, "雾港往事").performClick();
            MovieDetailsActivity details = AppHost.expect(MovieDetailsActivity.class);
            AppHost.await(() -> "雾港往事".equals(AppHost.text(details, R.id.tv_md_title)));
        }
    }

    /** The row (its ll_add_view) of the screen's list that shows this title. */
    private static View row(Activity list, String title) {
        // find returns a view showing the title, and the loop climbs parents until it reaches
        // ll_add_view. A title outside such a row climbs past the decor view, and the cast to View
        // throws.
        View view = AppHost.find(list.getWindow().getDecorView(), title);
        while (view.getId() != R.id.ll_add_view) view = (View) view.getParent();
        return view;
    }

    /** The recycle bin and the watched list, left open while the user logs out and in again, show their rows again. */
    @Test
    public void binAndWatchedListShowTheirRowsAgainAfterLoggingOutAndIn() {
        AppHost.signedInPastTip();
        AppHost.putOnList("晚风", WatchType.GIVE_UP, false);
        AppHost.putOnList("长街灯火", WatchType.WATCHED, true);
        // Both screens are opened, and each has waited for its header and one row before the loop
        // logs out.
        for (Activity screen : new Activity[]{shown(RecycleBinActivity.class), shown(WatchedActivity.class)}) {
            AVUser.logOut();
            // The screen comes back once while no one is logged in, then again after logging in;
            // only the second return has its count checked.
            AppHost.backTo(screen);
            AppHost.logInAgain("viewer");
            AppHost.backTo(screen);
            // 2 is the header plus the one stored row, so the row is back after the user returns.
            assertEquals(2, ((ListView) screen.findViewById(R.id.lv_watch)).getAdapter().getCount());
        }
    }

    /** A title that left the recycle bin or the watched list is gone from it when the screen comes back. */
    @Test
    public void aTitleThatLeftTheBinOrTheWatchedListIsGoneOnReturn() {
        AppHost.signedInPastTip();
        WatchContentObj given = AppHost.putOnList("晚风", WatchType.GIVE_UP, false);
        WatchContentObj seen = AppHost.putOnList("长街灯火", WatchType.WATCHED, true);
        Activity[] screens = {shown(RecycleBinActivity.class), shown(WatchedActivity.class)};
        // Both changes are saved while the screens stay open, so only the return to each screen
        // can show them.
        given.setWatchType(WatchType.WATCHING);
        AppHost.save(given);
        seen.setWatched(false);
        AppHost.save(seen);
        for (Activity screen : screens) {
            AppHost.backTo(screen);
            // 1 is the header alone: each title has left its list.
            assertEquals(1, ((ListView) screen.findViewById(R.id.lv_watch)).getAdapter().getCount());
        }
    }

    /** Opens the list screen and waits until it shows its one row under the header. */
    private static Activity shown(Class<? extends Activity> screen) {
        Activity activity = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), screen));
        ListView list = activity.findViewById(R.id.lv_watch);
        // The adapter is checked for null first, because getCount on a missing adapter would
        // throw.
        AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return activity;
    }

    @Test
    public void watchFragmentCountsTodaysAirDayButNotPastTheTotal() {
        AppHost.signedInPastTip();
        // The second argument is the title's total episode count as a string, and the third is the
        // count already marked as updated.
        MovieUpdateSetObj airing = airing("晨间新闻", "10", 0);
        MovieUpdateSetObj complete = airing("完结剧", "2", 2);
        // newInstance is called on a throwaway fragment, and the fragment it returns is the one
        // that gets hosted.
        AppHost.host(new WatchFragment().newInstance(WatchType.WATCHING));
        AppHost.settle();
        // aired daily at 00:00, last updated a day ago after that hour: today's episode is new
        assertEquals(1, updatedCount(airing));
        // all of its 2 episodes are out already
        assertEquals(2, updatedCount(complete));
    }

    @Test
    public void watchFragmentLeftBeforeItsListArrivesStillSavesTheCounts() {
        AppHost.signedInPastTip();
        MovieUpdateSetObj airing = airing("晨间新闻", "10", 0);
        WatchFragment list = new WatchFragment().newInstance(WatchType.WATCHING);
        FragmentActivity host = (FragmentActivity) AppHost.host(list);
        // The fragment is removed right after being hosted, before its list arrives; the saved
        // count must still reach 1 after settle.
        host.getSupportFragmentManager().beginTransaction().remove(list).commitNow();
        AppHost.settle();
        // The value is read back from the store, so it checks what the fragment saved.
        assertEquals(1, updatedCount(airing));
    }

    @Test
    public void watchFragmentDropsTheRowOfTheLastTitleTakenOffItsList() {
        AppHost.signedInPastTip();
        WatchContentObj going = AppHost.putOnList("Going", WatchType.WATCHING, false);
        WatchFragment fragment = new WatchFragment().newInstance(WatchType.WATCHING);
        Activity host = AppHost.host(fragment);
        RecyclerView list = fragment.getView().findViewById(R.id.rv_watch);
        // The test waits for the one row before changing the stored list type.
        AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Moving the title to WATCH_PLAN takes it off the watching list; returning to the host
        // must leave the fragment with no rows.
        going.setWatchType(WatchType.WATCH_PLAN);
        AppHost.save(going);
        AppHost.backTo(host);
        assertEquals(0, list.getAdapter().getItemCount());
        // With no rows left, the empty-state view ll_content_null must be shown.
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.ll_content_null).getVisibility());
    }

    @Test
    public void watchFragmentShowsATitleWithAnEmptySeasonList() {
        AppHost.signedInPastTip();
        WatchContentObj going = AppHost.putOnList("Going", WatchType.WATCHING, false);
        WatchSeasonsModel seasons = new WatchSeasonsModel();
        // A season list that is empty but not null is the edge case here; the fragment must still
        // bind the row.
        seasons.setWatchSeasons(new ArrayList<>());
        going.setWatchSeasons(seasons);
        AppHost.save(going);
        WatchFragment fragment = new WatchFragment().newInstance(WatchType.WATCHING);
        AppHost.host(fragment);
        RecyclerView list = fragment.getView().findViewById(R.id.rv_watch);
        AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // laidOut gives the row at position 0 once it has been laid out, which is where the title
        // text is bound.
        assertEquals("Going", AppHost.text(AppHost.laidOut(list, 0), R.id.tv_watch_title));
    }

    @Test
    public void isAddMineTabWithNothingOfMineShowsNoRows() {
        AppHost.signedInPastTip();
        MovieObj added = new MovieObj();
        added.setTitle("晚风");
        added.setIsAdd(true);
        // Saved without an owner, so the title appears in the screen's first view but does not
        // belong to the user.
        AppHost.save(added);
        Activity screen = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), IsAddMovieActivity.class));
        ListView list = screen.findViewById(R.id.lv_watch);
        AppHost.await(() -> AppHost.shows(screen.getWindow().getDecorView(), "晚风"));
        AppHost.click(screen, R.id.btn_my);
        // Header rows are subtracted so only title rows are counted; 0 means the mine tab left the
        // title out.
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_content_null).getVisibility());
    }

    @Test
    public void recommendTopShowsItsListAgainWhenItsViewIsMadeAgain() throws IOException {
        // This test signs no one in; the fragment shows the stored title all the same.
        title("晨雾", 0, 0, 0);
        RecommendTopFragment top = new RecommendTopFragment();
        FragmentActivity host = (FragmentActivity) AppHost.host(top);
        AppHost.await(() -> AppHost.shows(host.getWindow().getDecorView(), "晨雾"));
        // Detaching and then attaching the same fragment instance destroys its view and makes it
        // again, so the list must be filled again from that instance.
        host.getSupportFragmentManager().beginTransaction().detach(top).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(top).commitNow();
        AppHost.settle();
        assertTrue(AppHost.shows(host.getWindow().getDecorView(), "晨雾"));
    }

    @Test
    public void topListRanksByItsThreeCountersAndIsMadeAgainOnRecreation() throws IOException {
        // The three counts are watching, watched and watchPlan, in that order.
        title("想看最多", 0, 0, 9);
        title("在看", 1, 0, 0);
        title("在看也看过", 1, 5, 0);
        // A plain FragmentActivity is built with an ActivityController, not through AppHost.host,
        // so that the test can call recreate on it.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WatchTopFragment(WatchType.HOT)).commitNow();
        ListView list = host.get().findViewById(R.id.lv_watch);
        AppHost.await(() -> list.getAdapter() != null);
        String[] titles = new String[3];
        // Title rows start at i + 1 because position 0 is the header.
        for (int i = 0; i < 3; i++) titles[i] = AppHost.text(list.getAdapter().getView(i + 1, null, list), R.id.tv_watch_title);
        // The order shows watched breaking the tie between two titles that each have 1 watching,
        // and 9 on watchPlan alone not lifting a title above either of them.
        assertArrayEquals(new String[]{"在看也看过", "在看", "想看最多"}, titles);

        // recreate rebuilds the activity together with its fragments, and the rebuilt list must
        // show the top title again.
        host.recreate();
        AppHost.await(() -> AppHost.shows(host.get().getWindow().getDecorView(), "在看也看过"));
    }

    @Test
    public void hotFragmentOfAnotherTypeLoadsNoHotTitles() throws IOException {
        title("热播", 3, 0, 0);
        // A WatchHotFragment made for the WATCHING type never sets an adapter on its list, even
        // though a hot title is stored.
        WatchHotFragment hot = new WatchHotFragment().newInstance(WatchType.WATCHING);
        AppHost.host(hot);
        AppHost.settle();
        assertEquals(null, ((ListView) hot.getView().findViewById(R.id.lv_watch)).getAdapter());
    }

    @Test
    public void hotFragmentPreviewsATitleWithNoRating() throws IOException {
        title("热播", 3, 0, 0);
        WatchHotFragment hot = new WatchHotFragment();
        Activity host = AppHost.host(hot);
        AppHost.await(() -> AppHost.shows(host.getWindow().getDecorView(), "热播"));
        // OpenMovieView is called directly, without a long press; the preview must show 热播, the
        // one stored title, which has no rating.
        hot.OpenMovieView();
        AppHost.settle();
        assertEquals("热播", AppHost.text(hot.getPopupMovie().getContentView(), R.id.tv_watch_title));
    }

    /** A stored title with a picture and these counts, rated by no one. */
    private static void title(String name, int watching, int watched, int watchPlan) throws IOException {
        MovieObj movie = new MovieObj();
        movie.setTitle(name);
        movie.setImagesLUrl(Uri.fromFile(AppHost.png(40, 60)).toString());
        // The counts are put by key as raw fields on the stored title.
        movie.put("watching", watching);
        movie.put("watched", watched);
        movie.put("watchPlan", watchPlan);
        AppHost.save(movie);
    }

    /** A title on the user's watching list that airs one episode daily at 00:00, its schedule last set a day ago. */
    private static MovieUpdateSetObj airing(String title, String count, int updatedCount) {
        WatchContentObj content = AppHost.putOnList(title, WatchType.WATCHING, false);
        MovieUpdateSetObj schedule = new MovieUpdateSetObj();
        schedule.setUpdating(true);
        schedule.setOneUpdate(1);
        schedule.setUpdatedCount(updatedCount);
        schedule.setUpdateTime("00:00");
        // Days 1 to 7 cover the whole week, so the title airs whatever day the test runs.
        schedule.setUpdateDays(new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7)));
        // 24 * 3600 * 1000L is 86,400,000 ms, so the schedule was set exactly one day before now.
        schedule.put("updateSetAt", new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
        content.setCount(count);
        content.setUpdateObj(schedule);
        AppHost.save(content);
        return schedule;
    }

    private static int updatedCount(MovieUpdateSetObj schedule) {
        // Reads the schedule back from the store by objectId, so the result is what the fragment
        // saved, not the local object.
        return AppHost.all(MovieUpdateSetObj.class, "objectId", schedule.getObjectId()).get(0).getUpdatedCount();
    }
}
