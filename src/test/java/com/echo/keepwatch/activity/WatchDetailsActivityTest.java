/*
 * Drives the tracking page WatchDetailsActivity under Robolectric and checks what the app stores
 * in the WatchContentObj record and its linked movie, update set, comments and folders. Each test
 * signs in, puts one title on the list, either from TMDB data, through the add menu or directly
 * through AppHost, and opens the page as a user would. The private helpers encode the user's path
 * (page menu, episode cells, tabs, recycle bin rows) and read back the single record each test
 * works on, so record() fails as soon as a step leaves zero or two records. Dialogs are answered
 * by button text through AppHost.press and ShadowDialog.
 */
package com.echo.keepwatch.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.R;
import com.echo.keepwatch.fragment.MenuFragment;
import com.echo.keepwatch.logic.WatchType;
import com.echo.keepwatch.model.WatchSeasonsModel;
import com.echo.keepwatch.object.ContentObj;
import com.echo.keepwatch.object.MovieObj;
import com.echo.keepwatch.object.MovieUpdateSetObj;
import com.echo.keepwatch.object.WatchContentObj;
import com.wx.wheelview.widget.WheelView;
import com.yinglan.scrolllayout.ScrollLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J24-J27: tracking a title on its tracking page (episodes, seasons, site, count, schedule,
 * finish, plan, give up), my comment and the review screen, the watched list and the recycle bin.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchDetailsActivityTest {

    /** J24 on a TMDB series with three seasons, and the page's menu (plan leaves the page). */
    @Test
    public void seriesEpisodesPerSeasonSiteAndTheMenuPlan() {
        NavMainActivity main = AppHost.signedInPastTip();
        AppHost.addFromTmdb(main, 720101, "tv", R.id.tv_md_header_watching);
        WatchDetailsActivity details = AppHost.openFromTab(main, "星海巡逻队");

        // Cell 0 is tapped once and cell 1 twice, so cell 1 toggles back off and season 1 ends
        // with episode 1 alone.
        episode(details, 0);
        episode(details, 1);
        episode(details, 1);
        ((TabLayout) details.findViewById(R.id.tab_seasons)).getTabAt(1).select();
        episode(details, 0);
        // Counts are stored per season: each bean's watch_count lists the 1-based episode numbers
        // checked in that season.
        List<WatchSeasonsModel.WatchSeasonsBean> seasons = record().getWatchSeasons().getWatchSeasons();
        assertEquals(Arrays.asList(1), seasons.get(0).getWatch_count());
        assertEquals(Arrays.asList(1), seasons.get(1).getWatch_count());
        // The count text names the latest season and episode checked, here season 2 episode 1.
        assertTrue(AppHost.text(details, R.id.tv_wd_count).startsWith("看到第2季1集"));

        // The site chosen while season 2 is selected is stored on season 2's bean, and choosing it
        // leaves that season's episodes as they were.
        AppHost.click(details, R.id.tv_wd_BP);
        Dialog sites = ShadowDialog.getLatestDialog();
        AppHost.press(sites, "哔哩哔哩");
        assertFalse(sites.isShowing());
        assertEquals("哔哩哔哩", record().getWatchSeasons().getWatchSeasons().get(1).getWatch_site().getSite());
        assertEquals(Arrays.asList(1), record().getWatchSeasons().getWatchSeasons().get(1).getWatch_count());
        // With a known site stored, the open-app button starts an activity in that site's package.
        AppHost.click(details, R.id.btn_wd_open_app_name);
        Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tv.danmaku.bili", app.getComponent().getPackageName());
        // The icon beside the site opens the choice list again; its custom entry leads to a text
        // dialog whose input replaces the stored site.
        AppHost.click(details, R.id.iv_wd_BP);
        AppHost.press("自定义");
        Dialog custom = ShadowDialog.getLatestDialog();
        AppHost.first(custom.getWindow().getDecorView(), EditText.class).setText("片库");
        AppHost.press(custom, "确定");
        assertEquals("片库", record().getWatchSeasons().getWatchSeasons().get(1).getWatch_site().getSite());

        // The count-edit entry is hidden for a TMDB series, while the own-series tests below use
        // it.
        View menu = menu(details);
        assertEquals(View.GONE, menu.findViewById(R.id.tv_pop_wd_edit).getVisibility());
        menu.findViewById(R.id.tv_pop_wd_plan).performClick();
        // Confirming plan sets watch type 1, moves the movie's tallies from watching to plan and
        // closes the page.
        AppHost.press("确定");
        assertEquals(1, record().getWatchType());
        MovieObj movie = record().getMovie();
        assertEquals(1, movie.getWatchPlan());
        assertEquals(0, movie.getWatching());
        assertTrue(details.isFinishing());
    }

    /** J24 on my own series: count correction, update schedule through the wheel, episodes, finish. */
    @Test
    public void ownSeriesCountScheduleEpisodesAndFinish() {
        NavMainActivity main = AppHost.signedInPastTip();
        WatchDetailsActivity details = AppHost.openFromTab(main, addOwnSeries(main, "灯下故事"));

        // The count dialog takes an episode total; 12 becomes the record's count and the total
        // shown later.
        menu(details).findViewById(R.id.tv_pop_wd_edit).performClick();
        Dialog count = ShadowDialog.getLatestDialog();
        AppHost.first(count.getWindow().getDecorView(), EditText.class).setText("12");
        AppHost.press(count, "确定");
        assertEquals(12, record().getCount());

        AppHost.click(details, R.id.iv_wd_set_update);
        Dialog schedule = ShadowDialog.getLatestDialog();
        View form = schedule.getWindow().getDecorView();
        // Update, over, update: the toggles end on updating, which is what isUpdating reads back.
        form.findViewById(R.id.arb_update).performClick();
        form.findViewById(R.id.arb_over).performClick();
        form.findViewById(R.id.arb_update).performClick();
        // Two day cells are tapped; the stored day list below holds one value for each, [2, 7].
        form.findViewById(R.id.tv6).performClick();
        form.findViewById(R.id.tv1).performClick();
        ((EditText) form.findViewById(R.id.et_yigengxin)).setText("5");
        ((EditText) form.findViewById(R.id.et_jiji)).setText("2");
        // Wheel position 20 is stored as 20:00 and shown again at position 20 when the dialog
        // reopens.
        AppHost.first(form, WheelView.class).setSelection(20);
        AppHost.press(schedule, "确认");
        MovieUpdateSetObj set = record().getUpdateObj();
        assertTrue(set.isUpdating());
        assertEquals(Arrays.asList(2, 7), set.getUpdateDays());
        assertEquals(5, set.getUpdatedCount());
        assertEquals(2, set.getOneUpdate());
        assertEquals("20:00", set.getUpdateTime());
        // Reopening the page makes the dialog fill itself from the stored set rather than from the
        // old page.
        details.finish();
        details = AppHost.openFromTab(main, "灯下故事");
        AppHost.click(details, R.id.iv_wd_set_update);
        Dialog again = ShadowDialog.getLatestDialog();
        EditText aired = again.getWindow().getDecorView().findViewById(R.id.et_yigengxin);
        assertEquals("5", aired.getText().toString());
        assertEquals(20, AppHost.first(again.getWindow().getDecorView(), WheelView.class).getCurrentPosition());
        // Changing only the aired field updates that one value of the existing set.
        aired.setText("6");
        AppHost.press(again, "确认");
        assertEquals(6, record().getUpdateObj().getUpdatedCount());

        // Read before the taps so the check below can show that checking episodes moves
        // lastWatchedAt forward.
        Date started = record().getDate("lastWatchedAt");
        episode(details, 0);
        episode(details, 1);
        assertEquals(Arrays.asList(1, 2), record().getWatchCounts());
        assertTrue(record().getDate("lastWatchedAt").after(started));
        // Two of 12 episodes watched, with the aired count 6 from the last schedule save.
        assertEquals("看到2集/共12集(更新到6集)", AppHost.text(details, R.id.tv_wd_count));

        // Without seasons the site goes into the record's watchSite field, and choosing it keeps
        // the checked episodes.
        AppHost.click(details, R.id.tv_wd_BP);
        Dialog sites = ShadowDialog.getLatestDialog();
        AppHost.press(sites, "优酷");
        assertFalse(sites.isShowing());
        assertEquals("优酷", record().getString("watchSite"));
        assertEquals(Arrays.asList(1, 2), record().getWatchCounts());

        // Finishing sets type 3, marks watched, counts one viewing and moves the movie's tallies
        // from watching to watched; the button then offers a rewatch.
        AppHost.click(details, R.id.btn_wd_set);
        AppHost.press("确定");
        WatchContentObj done = record();
        assertEquals(3, done.getWatchType());
        assertTrue(done.isWatched());
        assertEquals(1, done.getWatchTime());
        assertEquals(1, done.getMovie().getWatched());
        assertEquals(0, done.getMovie().getWatching());
        assertEquals("再看一遍", AppHost.text(details, R.id.btn_wd_set));
    }

    /** Dragging the sheet down uncovers the backdrop at full size; a tap on it opens the sheet again. */
    @Test
    public void closedSheetReopensFromTheBackdrop() {
        NavMainActivity main = AppHost.signedInPastTip();
        WatchDetailsActivity details = AppHost.openFromTab(main, addOwnSeries(main, "灯下故事"));
        ScrollLayout sheet = details.findViewById(R.id.scroll_down_layout);
        View backdrop = details.findViewById(R.id.view_wd_bg);
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y position; x stays 100 and the event time advances 100 ms
        // per event, dragging from 300 down to 3000.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_MOVE, 3000}, {MotionEvent.ACTION_UP, 3000}}) {
            sheet.dispatchTouchEvent(MotionEvent.obtain(t, t += 100, (int) e[0], 100, e[1], 0));
        }
        // Closed means the backdrop is fully transparent, the background layout is back at scale 1
        // and the backdrop accepts taps.
        assertEquals(ScrollLayout.Status.CLOSED, sheet.getCurrentStatus());
        assertEquals(0f, backdrop.getAlpha(), 0f);
        assertEquals(1f, details.findViewById(R.id.ll_wd_backgroud).getScaleX(), 0f);
        assertTrue(backdrop.isClickable());
        backdrop.performClick();
        // The sheet reopens over time, so the main looper is advanced a second before the status
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ScrollLayout.Status.OPENED, sheet.getCurrentStatus());
        assertEquals(1f, backdrop.getAlpha(), 0f);
        assertFalse(backdrop.isClickable());
    }

    /** The count and custom site sheets refuse empty input and store nothing. */
    @Test
    public void countAndCustomSiteRefuseEmptyInput() {
        NavMainActivity main = AppHost.signedInPastTip();
        WatchDetailsActivity details = AppHost.openFromTab(main, addOwnSeries(main, "空白之页"));

        // Confirming with the count left empty shows a toast and keeps the count at 1, the value
        // an own series starts with.
        menu(details).findViewById(R.id.tv_pop_wd_edit).performClick();
        AppHost.press("确定");
        assertEquals("请输入集数", ShadowToast.getTextOfLatestToast());
        assertEquals(1, record().getCount());

        // The menu's site entry opens the same choice list; an empty custom site stores nothing in
        // watchSite.
        menu(details).findViewById(R.id.tv_pop_wd_site).performClick();
        AppHost.press("自定义");
        AppHost.press("确定");
        assertEquals("请输入播放源", ShadowToast.getTextOfLatestToast());
        assertEquals(null, record().getString("watchSite"));
    }

    /** J25: my comment on a tracked title is saved as type 0 and shown again; the review screen's answers. */
    @Test
    public void myCommentIsSavedAndShownAndTheReviewScreenAnswers() {
        NavMainActivity main = AppHost.signedInPastTip();
        AppHost.addFromTmdb(main, 720102, "tv", R.id.tv_md_header_watching);
        WatchDetailsActivity details = AppHost.openFromTab(main, "雾港往事");

        ((ViewPager) details.findViewById(R.id.viewPager)).setCurrentItem(1);
        AppHost.settle();
        AppHost.click(details, R.id.tv_wd_more_add);
        // Peeked, not removed, so the same intent can be handed back to the page together with the
        // comment screen's result.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        AddCommentActivity comment = AppHost.expect(AddCommentActivity.class);
        assertEquals("雾港往事", AppHost.text(comment, R.id.tv_comment_movie_title));
        // The toolbar action at index 1 is tapped with empty text first, and no ContentObj may be
        // stored for it.
        comment.getToolbarImageView(1).performClick();
        AppHost.settle();
        assertEquals(0, contents().size());
        AppHost.type(comment, R.id.et_comment_content, "雾里看港，越看越清楚");
        comment.getToolbarImageView(1).performClick();
        AppHost.await(comment::isFinishing);
        ContentObj saved = contents().get(0);
        assertEquals(0, saved.getType());
        assertEquals("雾港往事", saved.getMovie().getTitle());
        // Robolectric does not pass results between activities by itself, so the comment screen's
        // result code is handed to the page directly.
        shadowOf(details).receiveResult(started, shadowOf(comment).getResultCode(), null);
        AppHost.await(() -> "雾里看港，越看越清楚".equals(AppHost.text(details, R.id.tv_wd_more_comment)));
        // Once a comment exists, the add link is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.tv_wd_more_add).getVisibility());

        // The menu's movie entry starts an activity; cancelling it sends RESULT_CANCELED back so
        // the page carries on unchanged.
        menu(details).findViewById(R.id.tv_pop_wd_movie).performClick();
        Intent movie = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(details).receiveResult(movie, Activity.RESULT_CANCELED, null);
        AppHost.click(details, R.id.iv_watch_details_watched);
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        AddReviewActivity review = AppHost.expect(AddReviewActivity.class);
        // The review screen starts with result code 1, and tapping tv_review_watched sets 0,
        // finishes it and marks the record watched.
        assertEquals(1, shadowOf(review).getResultCode());
        AppHost.click(review, R.id.tv_review_watched);
        assertTrue(review.isFinishing());
        assertEquals(0, shadowOf(review).getResultCode());
        assertTrue(record().isWatched());
        // The review's result intent goes back with code 0, after which the same icon offers to
        // mark the title unwatched.
        shadowOf(details).receiveResult(asked, 0, shadowOf(review).getResultIntent());
        AppHost.click(details, R.id.iv_watch_details_watched);
        AppHost.press("标为未看");
        assertFalse(record().isWatched());
    }

    /** The 更多 page lists the folders holding the title; deleting one lowers its count and reloads. */
    @Test
    public void favouriteDeletedFromTheTrackingPage() {
        NavMainActivity main = AppHost.signedInPastTip();
        AppHost.addFromTmdb(main, 720102, "tv", R.id.tv_md_header_watching);
        WatchDetailsActivity details = AppHost.openFromTab(main, "雾港往事");
        AppHost.click(details, R.id.iv_watch_details_collection);
        AddToFavoriteActivity add = AppHost.expect(AddToFavoriteActivity.class);
        ListView folders = add.findViewById(R.id.lv_addto_favorite_list);
        // The user's single folder is the only row; checking it and tapping the toolbar action
        // files the title there.
        AppHost.await(() -> folders.getChildCount() == 1);
        folders.getChildAt(0).findViewById(R.id.checkBox).performClick();
        add.getToolbarImageView(1).performClick();
        AppHost.await(add::isFinishing);
        details.finish();

        WatchDetailsActivity again = AppHost.openFromTab(main, "雾港往事");
        ListView list = again.findViewById(R.id.lv_wd_more_favorite);
        // Two rows: row 1 is the folder just filled, and one row remains after the deletion.
        AppHost.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("已收藏", AppHost.text(again, R.id.tv_more_header_favorite));
        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_more_del).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        AppHost.press(sheet, "确定");
        assertFalse(sheet.isShowing());
        // Deleting removes the FavoriteContent link and lowers the folder's contentSize from 1 to
        // 0.
        assertEquals(0, AppHost.results(new AVQuery<>("FavoriteContent")).size());
        assertEquals(0, AppHost.results(new AVQuery<>("Favorite")).get(0).getInt("contentSize"));
        assertEquals("未收藏", AppHost.text(again, R.id.tv_more_header_favorite));
        assertEquals(1, list.getAdapter().getCount());
    }

    /** A title without cast or crew: taking it out of 想看 refreshes its details page a second time. */
    @Test
    public void titleWithoutStaffIsWantedAndTakenOutAgain() {
        NavMainActivity main = AppHost.signedInPastTip();
        // Opened by TMDB id and type, without a stored movie object.
        Intent intent = new Intent(main, MovieDetailsActivity.class).putExtra("tmdbId", 510302).putExtra("type", "movie");
        MovieDetailsActivity details = AppHost.open(intent);
        AppHost.await(() -> "想看".equals(AppHost.text(details, R.id.tv_md_header_plan)));
        // The first pass adds the title to plan, so the header reads 已想看; the second takes it out
        // and the header reads 想看 again.
        for (String shown : new String[]{"已想看", "想看"}) {
            details.findViewById(R.id.ll_watch_plan).performClick();
            AppHost.settle();
            AppHost.press("确定");
            AppHost.await(() -> shown.equals(AppHost.text(details, R.id.tv_md_header_plan)));
        }
        // Taking it out keeps one record, now of type NOT, instead of deleting it.
        assertEquals(WatchType.NOT, record().getWatchType());
    }

    /** J26 and rewatch: a finished title is in the watched list, which opens its details to watch it again. */
    @Test
    public void watchedListOpensDetailsWhereTheTitleIsWatchedAgain() {
        NavMainActivity main = AppHost.signedInPastTip();
        AppHost.addFromTmdb(main, 510201, "movie", R.id.tv_md_header_watching);
        WatchDetailsActivity details = AppHost.openFromTab(main, "星海拾遗");
        AppHost.click(details, R.id.btn_wd_set);
        AppHost.press("确定");
        details.finish();

        WatchedActivity watched = openFromMenu(main, R.id.ll_menu_watched);
        ListView list = watched.findViewById(R.id.lv_watch);
        AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 1 holds the finished title.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("星海拾遗", AppHost.text(row, R.id.tv_watch_title));
        row.findViewById(R.id.cv_watch_view).performClick();
        MovieDetailsActivity movie = AppHost.expect(MovieDetailsActivity.class);
        // A finished title's details page offers to start watching again.
        AppHost.await(() -> "开始追剧".equals(AppHost.text(movie, R.id.tv_md_header_watching)));
        movie.findViewById(R.id.tv_md_header_watching).performClick();
        AppHost.settle();
        AppHost.press("确定");
        // Starting again sets type 2 while isWatched stays true from the first viewing.
        AppHost.await(() -> record().getWatchType() == 2);
        assertTrue(record().isWatched());
    }

    /** J27: what I gave up is in the recycle bin, which restores it to watching; giving up again there deletes. */
    @Test
    public void recycleBinListsGivenUpTitlesAndRestoresOne() {
        NavMainActivity main = AppHost.signedInPastTip();
        AppHost.addFromTmdb(main, 720102, "tv", R.id.tv_md_header_watching);
        WatchDetailsActivity details = AppHost.openFromTab(main, "雾港往事");
        // Giving up from the menu sends the title to the recycle bin.
        menu(details).findViewById(R.id.tv_pop_wd_giveup).performClick();
        AppHost.press("确定");
        details.finish();

        RecycleBinActivity bin = openFromMenu(main, R.id.ll_menu_giveup);
        WatchDetailsActivity given = openRow(bin, "雾港往事");
        // A given-up title's page offers to start watching; confirming sets type 2.
        assertEquals("开始追剧", AppHost.text(given, R.id.btn_wd_set));
        AppHost.click(given, R.id.btn_wd_set);
        AppHost.press("确定");
        assertEquals(2, record().getWatchType());
        given.finish();

        WatchDetailsActivity again = AppHost.openFromTab(main, "雾港往事");
        menu(again).findViewById(R.id.tv_pop_wd_giveup).performClick();
        AppHost.press("确定");
        again.finish();
        WatchDetailsActivity last = openRow(openFromMenu(main, R.id.ll_menu_giveup), "雾港往事");
        // Giving up a title opened from the recycle bin sets type 4 while record() still finds the
        // one row.
        menu(last).findViewById(R.id.tv_pop_wd_giveup).performClick();
        AppHost.press("确定");
        assertEquals(4, record().getWatchType());
        // The page finishes after a delay, so the looper is advanced one second first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(last.isFinishing());
    }

    // ---- the user's path through the app ----

    /** Adds my own series through the add menu, then starts watching it from its details page. */
    private static String addOwnSeries(NavMainActivity main, String title) {
        // Opens the add menu and chooses a series.
        AppHost.click(main, R.id.fl_add);
        AppHost.click(main, R.id.ll_add_tv);
        AddEditMovieActivity add = AppHost.expect(AddEditMovieActivity.class);
        AppHost.type(add, R.id.et_aem_title, title);
        // Saves the form and waits for the editor to close before looking the movie up by title.
        add.getToolbarImageView(1).performClick();
        AppHost.await(add::isFinishing);
        MovieObj movie = AppHost.all(MovieObj.class, "title", title).get(0);
        // Opens the title's details page by objectId and starts watching it there.
        Intent intent = new Intent(main, MovieDetailsActivity.class).putExtra("objectId", movie.getObjectId());
        AppHost.startWatching(AppHost.open(intent), R.id.tv_md_header_watching);
        return title;
    }

    private static <T extends Activity> T openFromMenu(NavMainActivity main, int row) {
        // Position 3 of the bottom bar is the menu tab; the tapped row's activity is returned.
        tab(main, 3, MenuFragment.class).getView().findViewById(row).performClick();
        return AppHost.next(main);
    }

    /** Back on the main screen, selects the bottom bar's tab and returns its fragment. */
    private static <T extends Fragment> T tab(NavMainActivity main, int position, Class<T> cls) {
        // Brings the main screen back to the front before switching tabs, as other activities may
        // still be open above it.
        AppHost.backTo(main);
        AppHost.tab(main, position);
        return AppHost.fragment(main, cls);
    }

    private static WatchDetailsActivity openRow(RecycleBinActivity bin, String title) {
        ListView list = bin.findViewById(R.id.lv_watch);
        AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(title, AppHost.text(row, R.id.tv_watch_title));
        row.findViewById(R.id.cv_watch_view).performClick();
        return AppHost.expect(WatchDetailsActivity.class);
    }

    /** Opens the page's menu and returns its content. */
    private static View menu(WatchDetailsActivity details) {
        AppHost.click(details, R.id.iv_watch_add_plan);
        // The menu is a popup, so its entries are found through its content view rather than the
        // activity's views.
        return details.getPopupWindow().getContentView();
    }

    /** Taps the episode cell at this position in the current season's grid. */
    private static void episode(WatchDetailsActivity details, int position) {
        RecyclerView grid = details.findViewById(R.id.rv_wd_count);
        // Settling after each tap lets the work the tap started run before the next step reads
        // what was stored.
        AppHost.bound(grid, position).findViewById(R.id.btn_wc_episode).performClick();
        AppHost.settle();
    }

    // ---- reading what the app stored and shows ----

    private static WatchContentObj record() {
        // Each test here works with exactly one watch record, so this fails at once if a step
        // creates a second one or removes it.
        List<WatchContentObj> all = records();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static List<WatchContentObj> records() {
        // Including the movie and updateSet pointers makes getMovie and getUpdateObj return filled
        // objects.
        return AppHost.results(AVQuery.getQuery(WatchContentObj.class).include("movie").include("updateSet"));
    }

    private static List<ContentObj> contents() {
        // Including the movie pointer lets the saved comment's title be read.
        return AppHost.results(AVQuery.getQuery(ContentObj.class).include("movie"));
    }

    /** A cancelled finish sheet stages nothing, and unchecking the last episode does not ask again. */
    @Test
    public void cancelledFinishLeavesNoTraceAndUncheckingTheLastEpisodeAsksNothing() {
        NavMainActivity main = AppHost.signedInPastTip();
        WatchDetailsActivity details = AppHost.openFromTab(main, addOwnSeries(main, "灯下故事"));
        // Checking the only episode of a new own series, whose count is 1, offers to finish it;
        // 点错了 cancels.
        episode(details, 0);
        AppHost.press("点错了");
        // Unchecking it afterwards must not show the finish dialog again.
        episode(details, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Finishing from the button afterwards counts one viewing, which shows the cancelled sheet
        // added none.
        AppHost.click(details, R.id.btn_wd_set);
        AppHost.press("确定");
        assertEquals(1, record().getWatchTime());
        assertEquals(1, record().getMovie().getWatched());
    }

    /** Unchecking the last episode of a TMDB series' only season does not offer to finish it. */
    @Test
    public void uncheckingTheLastEpisodeOfASeasonAsksNothing() {
        NavMainActivity main = AppHost.signedInPastTip();
        AppHost.addFromTmdb(main, 720109, "tv", R.id.tv_md_header_watching);
        WatchDetailsActivity details = AppHost.openFromTab(main, "山海之间");
        // Position 5 is the last episode of this series' only season, so checking it offers to
        // finish.
        episode(details, 5);
        AppHost.press("点错了");
        episode(details, 5);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Starting a planned title makes the episodes already shown tappable. */
    @Test
    public void startingAPlannedTitleMakesItsShownEpisodesTappable() {
        NavMainActivity main = AppHost.signedInPastTip();
        WatchDetailsActivity details = open(main, AppHost.putOnList("远山来信", WatchType.WATCH_PLAN, false));
        AppHost.click(details, R.id.btn_wd_set);
        AppHost.press("确定");
        // After confirming the start, the first cell already shown accepts a tap and records
        // episode 1.
        AppHost.row(details.findViewById(R.id.rv_wd_count), 0).findViewById(R.id.btn_wc_episode).performClick();
        assertEquals(Arrays.asList(1), record().getWatchCounts());
    }

    /** A schedule that is not updating disables no episode. */
    @Test
    public void scheduleNotUpdatingDisablesNoEpisode() {
        NavMainActivity main = AppHost.signedInPastTip();
        WatchContentObj content = AppHost.putOnList("远山来信", WatchType.WATCHING, false);
        // An empty MovieUpdateSetObj is saved with the record; it is not updating, so no cell may
        // be disabled.
        content.setUpdateObj(new MovieUpdateSetObj());
        AppHost.save(content);
        WatchDetailsActivity details = open(main, content);
        assertTrue(AppHost.bound(details.findViewById(R.id.rv_wd_count), 0).findViewById(R.id.btn_wc_episode).isEnabled());
    }

    /** The page's own folder-row delete handler: confirmed, the row leaves the list. */
    @Test
    public void favouriteRowDeletedByThePageHandlerLeavesTheList() {
        NavMainActivity main = AppHost.signedInPastTip();
        WatchContentObj content = AppHost.putOnList("远山来信", WatchType.WATCHING, false);
        // A folder and its FavoriteContent entry for this title are built and saved directly,
        // without the add screen.
        AVObject folder = new AVObject("Favorite");
        folder.put("name", "周末片单");
        AVObject entry = new AVObject("FavoriteContent");
        entry.put("owner", AVUser.getCurrentUser());
        entry.put("movie", content.getMovie());
        entry.put("favorite", folder);
        AppHost.save(entry);
        WatchDetailsActivity details = open(main, content);
        ListView list = details.findViewById(R.id.lv_wd_more_favorite);
        AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Calls the page's inner listener with the entry and folder, passing null as the clicked
        // view.
        details.new FavoriteDeleteClickListener(entry, folder).onClick(null);
        AppHost.press("确定");
        AppHost.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("未收藏", AppHost.text(details, R.id.tv_more_header_favorite));
    }

    /** Opens the tracking page of a title on my list as the lists do; the title gets a poster first. */
    private static WatchDetailsActivity open(Activity from, WatchContentObj content) {
        content.getMovie().setImagesLUrl("http://file.media-host.example/d5d0bf567995ac208093.png");
        return AppHost.open(new Intent(from, WatchDetailsActivity.class).putExtra("movie", content.getMovie()).putExtra("watchContent", content));
    }
}
